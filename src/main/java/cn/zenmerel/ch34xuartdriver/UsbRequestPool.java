/*
 * Pools one UsbRequest and one ByteBuffer per USB endpoint in two maps, endpoint to request and
 * request to buffer. init creates both and queues the first asynchronous transfer. After a request
 * completes, the caller reads getBuffer and calls queue to clear and resubmit the same buffer.
 * stop cancels and closes the endpoint's request and removes both map entries, so queue does
 * nothing and the getters return null until init runs again. A shared instance is available
 * through getInstance.
 */
package cn.zenmerel.ch34xuartdriver;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;
import java.util.HashMap;

public class UsbRequestPool implements IUsbRequestPool {

    private HashMap<UsbEndpoint, UsbRequest> requestHashMap;
    private HashMap<UsbRequest, ByteBuffer> bufferHashMap;
    private static volatile UsbRequestPool usbRequestPool;

    public UsbRequestPool() {
        requestHashMap = new HashMap<>();
        bufferHashMap = new HashMap<>();
    }

    public static UsbRequestPool getInstance(){
        if (usbRequestPool == null) {
            synchronized (UsbRequestPool.class) {
                if (usbRequestPool == null) {
                    usbRequestPool = new UsbRequestPool();
                }
            }
        }
        return usbRequestPool;
    }

    @Override
    public void init(UsbDeviceConnection connection, UsbEndpoint usbEndpoint) {
        // The buffer size equals the endpoint's max packet size, so a 64-byte endpoint gets a
        // 64-byte buffer and each queued request transfers at most one packet.
        ByteBuffer byteBuffer = ByteBuffer.allocate(usbEndpoint.getMaxPacketSize());
        UsbRequest usbRequest = new UsbRequest();
        usbRequest.initialize(connection, usbEndpoint);
        requestHashMap.put(usbEndpoint, usbRequest);
        bufferHashMap.put(usbRequest, byteBuffer);
        queue(usbEndpoint);
    }

    @Override
    public void queue(UsbEndpoint usbEndpoint) {
        UsbRequest usbRequest = getUsbRequest(usbEndpoint);
        // An endpoint that was never initialised, or has been stopped, is skipped without error.
        if (usbRequest == null) {
            return;
        }
        ByteBuffer byteBuffer = bufferHashMap.get(usbRequest);
        if (byteBuffer == null) {
            return;
        }
        // clear resets the position to 0 and the limit to the capacity so the whole buffer is
        // offered again; the old bytes are not zeroed.
        byteBuffer.clear();
        usbRequest.queue(byteBuffer, byteBuffer.capacity());
    }

    @Override
    public UsbRequest getUsbRequest(UsbEndpoint usbEndpoint) {
        return requestHashMap.get(usbEndpoint);
    }

    @Override
    public ByteBuffer getBuffer(UsbEndpoint usbEndpoint) {
        UsbRequest usbRequest = getUsbRequest(usbEndpoint);
        if (usbRequest == null) {
            return null;
        }
        return bufferHashMap.get(usbRequest);
    }

    public void stop(UsbEndpoint usbEndpoint){
        UsbRequest usbRequest = getUsbRequest(usbEndpoint);
        if (usbRequest == null){
            return;
        }
        usbRequest.cancel();
        // Cancel first, then free the request; clear only drops the map entries.
        usbRequest.close();
        clear(usbEndpoint);
    }

    private void clear(UsbEndpoint usbEndpoint){
        // The request is looked up before the endpoint entry is removed, because the buffer map is
        // keyed by the request and could not be reached afterwards.
        UsbRequest usbRequest = getUsbRequest(usbEndpoint);
        if (usbRequest != null) {
            bufferHashMap.remove(usbRequest);
        }
        requestHashMap.remove(usbEndpoint);
    }
}
