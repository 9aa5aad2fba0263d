// A plain stand-in for the CH34x USB adapter and the breaker behind it (a device, not rebuilt), for
// Robolectric: a UsbRequest on the adapter's bulk IN endpoint, completed by ShadowAdapterConnection
// with one reply, so that buffer.position() is the reply's length as on a real adapter.
package com.example.myapplication.breaker;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

@Implements(UsbRequest.class)
public class ShadowAdapterRequest {
    @RealObject
    private UsbRequest real;
    private ShadowAdapterConnection connection;
    private UsbEndpoint endpoint;
    ByteBuffer buffer;
    int length;

    @Implementation
    protected boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint) {
        this.connection = Shadow.extract(connection);
        this.endpoint = endpoint;
        return true;
    }

    @Implementation
    protected UsbEndpoint getEndpoint() {
        return endpoint;
    }

    @Implementation
    protected boolean queue(ByteBuffer buffer, int length) {
        this.buffer = buffer;
        this.length = length;
        connection.queue(real);
        return true;
    }

    @Implementation
    protected boolean cancel() {
        connection.cancel(real);
        return true;
    }

    @Implementation
    protected void close() {
    }
}
