/*
 * Describes a pool holding one USB request and its buffer per endpoint: init sets them up, queue
 * resubmits a transfer, and the getters look them up by endpoint.
 */
package cn.zenmerel.ch34xuartdriver;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;

public interface IUsbRequestPool {

    void init(UsbDeviceConnection connection, UsbEndpoint usbEndpoint);

    void queue(UsbEndpoint entryKey);

    UsbRequest getUsbRequest(UsbEndpoint usbEndpoint);

    ByteBuffer getBuffer(UsbEndpoint usbEndpoint);

}
