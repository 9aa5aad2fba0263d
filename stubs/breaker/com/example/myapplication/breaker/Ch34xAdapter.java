// A plain stand-in for the CH34x USB adapter and the breaker behind it (a device, not rebuilt), for
// Robolectric: this is the adapter, a 1a86:7523 device on Robolectric's USB host. Its connections
// (ShadowAdapterConnection, ShadowAdapterRequest) carry the bytes to and from the breaker.
package com.example.myapplication.breaker;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

public class Ch34xAdapter {
    /** The adapter plugged in now; connections talk through it. */
    static volatile Ch34xAdapter current;
    public final Breaker breaker;
    public final UsbDevice device;
    /** Control transfers sent to the chip, each {request, value, index}. */
    public final List<int[]> control = Collections.synchronizedList(new ArrayList<>());
    /** Bulk OUT transfers, one chunk each. */
    public final List<byte[]> bulkOut = Collections.synchronizedList(new ArrayList<>());

    public Ch34xAdapter(Breaker breaker) {
        this.breaker = breaker;
        // Vendor interface 255/1/2 with bulk IN 0x82 and OUT 0x02 of 32 bytes, as a CH340 has.
        UsbInterface intf = new UsbInterface(0, 0, null, 255, 1, 2);
        intf.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 32, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 32, 0)});
        UsbConfiguration config = new UsbConfiguration(1, null, 0x80, 49);
        config.setInterfaces(new Parcelable[]{intf});
        device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1a86, 0x7523, 255, 0, 0, null,
                "USB Serial", "2.64", new UsbConfiguration[]{config}, null,
                false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    /** Attaches it with the USB permission granted. */
    public Ch34xAdapter plug() {
        current = this;
        shadowOf(usbManager()).addOrUpdateUsbDevice(device, true);
        return this;
    }

    /** Detaches it and sends ACTION_USB_DEVICE_DETACHED, as the system does. */
    public void unplug() {
        shadowOf(usbManager()).removeUsbDevice(device);
        current = null;
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    public boolean sentControl(int request, int value, int index) {
        synchronized (control) {
            for (int[] c : control) {
                if (c[0] == request && c[1] == value && c[2] == index) {
                    return true;
                }
            }
        }
        return false;
    }

    private static UsbManager usbManager() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }
}
