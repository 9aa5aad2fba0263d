// A plain stand-in for the CH34x USB adapter and the breaker behind it (a device, not rebuilt), for
// Robolectric: the adapter's side of a UsbDeviceConnection. Bulk OUT bytes go to the breaker; each
// reply completes one queued read, and requestWait blocks until one has (null once closed).
package com.example.myapplication.breaker;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.util.ArrayDeque;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(UsbDeviceConnection.class)
public class ShadowAdapterConnection {
    private final ArrayDeque<byte[]> replies = new ArrayDeque<>();
    private UsbRequest pending;
    private boolean closed;

    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        return true;
    }

    @Implementation
    protected boolean releaseInterface(UsbInterface intf) {
        return true;
    }

    @Implementation
    protected synchronized void close() {
        closed = true;
        notifyAll();
    }

    /** Recorded as wValue and wIndex go on the bus (16 bits); OUT gives 0, IN the length asked. */
    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer,
                                  int length, int timeout) {
        Ch34xAdapter adapter = Ch34xAdapter.current;
        if (adapter == null || isClosed()) {
            return -1;
        }
        adapter.control.add(new int[]{request, value & 0xffff, index & 0xffff});
        return (requestType & 0x80) != 0 ? length : 0;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        Ch34xAdapter adapter = Ch34xAdapter.current;
        if (adapter == null || isClosed()) {
            return -1;
        }
        byte[] chunk = Arrays.copyOf(buffer, length);
        adapter.bulkOut.add(chunk);
        byte[] reply = adapter.breaker.receive(chunk);
        if (reply != null) {
            synchronized (this) {
                replies.add(reply);
                notifyAll();
            }
        }
        return length;
    }

    @Implementation
    protected synchronized UsbRequest requestWait() {
        while (!closed && (pending == null || replies.isEmpty())) {
            try {
                wait();
            } catch (InterruptedException e) {
                return null;
            }
        }
        if (closed) {
            return null;
        }
        UsbRequest done = pending;
        pending = null;
        ShadowAdapterRequest request = Shadow.extract(done);
        byte[] reply = replies.poll();
        int n = Math.min(reply.length, Math.min(request.length, request.buffer.remaining()));
        request.buffer.put(reply, 0, n);
        if (n < reply.length) {
            replies.addFirst(Arrays.copyOfRange(reply, n, reply.length));
        }
        return done;
    }

    synchronized void queue(UsbRequest request) {
        pending = request;
        notifyAll();
    }

    synchronized void cancel(UsbRequest request) {
        if (pending == request) {
            pending = null;
        }
    }

    private synchronized boolean isClosed() {
        return closed;
    }
}
