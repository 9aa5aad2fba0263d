/*
 * Drives a USB serial adapter through Android's USB host API. It scans attached devices for listed
 * vendor:product pairs, asks for permission through a broadcast, claims a vendor-specific
 * interface and picks its 32-byte bulk endpoints. Once a device is open, a background reader waits
 * on USB requests from UsbRequestPool and copies each completed transfer into a 640 KiB ring
 * buffer, which ReadData drains under a fair lock, waking waiting callers through a monitor.
 * WriteData splits output into packet-sized bulk transfers, and UartInit, SetConfig and
 * Uart_Tiocmset send vendor control transfers. CloseDevice stops the reader, closes the connection
 * and unregisters the receiver.
 */
package cn.zenmerel.ch34xuartdriver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.util.Log;
import android.widget.Toast;

import cn.zenmerel.ch34xuartdriver.utils.FormatUtil;
import cn.zenmerel.ch34xuartdriver.utils.LogUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

/**
 * One instance tracks one open device at a time: mUsbDevice, mInterface and mDeviceConnection are
 * set together when a device opens, and isConnected checks all three.
 */
public class CH34xUARTDriver {

	private static final String TAG = "CH34xAndroidDriver";
	private UsbManager mUsbmanager;
	private PendingIntent mPendingIntent;
	private UsbDevice mUsbDevice;
	public UsbDeviceConnection mDeviceConnection;
	private UsbInterface mInterface;
	private UsbEndpoint mCtrlPoint;
	private UsbEndpoint mBulkInPoint;
	private UsbEndpoint mBulkOutPoint;
	/**
	 * The current reader. A reader keeps looping only while it is still this field's value, so
	 * assigning a new reader retires the old one.
	 */
	private read_thread readThread;

	/**
	 * Serializes WriteData calls, so the chunks of two concurrent writes are not interleaved on
	 * the bulk endpoint.
	 */
	private Object WriteLock = new Object();

	private Context mContext;
	private String mPermissionAction;
	private int WriteTimeOutMillis;
	private int ReadTimeOutMillis;
	private int mBulkPacketSize;
	/**
	 * Records whether mUsbReceiver is registered, so it is registered once and CloseDevice
	 * unregisters it only when registered.
	 */
	private boolean BroadcastFlag = false;
	/**
	 * Cleared by CloseDevice and by getUsbInterface when it drops a connection; OpenUsbDevice
	 * starts a reader only while it is false.
	 */
	private boolean READ_ENABLE = false;

	/**
	 * Entries are compared with String.format("%04x:%04x", vid, pid), so each must be four
	 * lowercase hex digits, a colon, then four more.
	 */
	private ArrayList<String> DeviceNum = new ArrayList<>();
	private int DeviceCount;

	/**
	 * Only stores the arguments and fills the device list; paction is the action of the permission
	 * broadcast that mUsbReceiver matches. Both timeouts start at 10000 ms.
	 */
	public CH34xUARTDriver(UsbManager pmanager, Context pcontext, String paction) {
		mUsbmanager = pmanager;
		mContext = pcontext;
		mPermissionAction = paction;
		WriteTimeOutMillis = 1000 * 10;
		ReadTimeOutMillis = 1000 * 10;
		ArrayAddDevice("1a86:7523");
		ArrayAddDevice("1a86:5523");
		ArrayAddDevice("1a86:5512");
		ArrayAddDevice("1a86:e010");
		ArrayAddDevice("1a86:7522");
		ArrayAddDevice("9986:7523");
	}

	/**
	 * Keeps DeviceCount equal to the list size, which the scanning loops use as their bound.
	 */
	private void ArrayAddDevice(String strDevice) {
		DeviceNum.add(strDevice);
		DeviceCount = DeviceNum.size();
	}

	/**
	 * Takes the values as given, with no range check, and returns true in every case.
	 */
	public boolean SetTimeOut(int writeTimeoutMillis, int readTimeoutMillis) {
		WriteTimeOutMillis = writeTimeoutMillis;
		ReadTimeOutMillis = readTimeoutMillis;
		return true;
	}

	/**
	 * This class registers it with a filter holding the permission action and
	 * ACTION_USB_DEVICE_DETACHED. An attach broadcast, if delivered, is handled by rescanning
	 * through ResumeUsbList.
	 */
	public final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
				Log.e(TAG, "Step1!\n");
				ResumeUsbList();
			} else if (mPermissionAction.equals(action)) {// 该广播由自己建立
				Log.e(TAG, "Step2!\n");
				// The class monitor is held while opening, so permission replies handled by any
				// instance of this driver open devices one at a time.
				synchronized (CH34xUARTDriver.class) {
					UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					// A reply without the granted extra counts as a denial, because the default is
					// false.
					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						OpenUsbDevice(device);
					} else {
						if (showToast) {
							Toast.makeText(mContext, "Deny USB Permission", Toast.LENGTH_SHORT).show();
						}
						Log.d(TAG, "permission denied");
					}
				}
			} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				Log.e(TAG, "Step3!\n");
				UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				Log.e(TAG, device.getDeviceName());
				// The detached device is matched only by its vendor:product pair, not against
				// mUsbDevice, so detaching any listed adapter closes the current connection. The
				// finish event is posted only while toasts are enabled.
				for (int i = 0; i < DeviceCount; i++) {
					int vid = device.getVendorId();
					int pid = device.getProductId();
					String temp = String.format("%04x:%04x", vid, pid);
					if (temp.equals(DeviceNum.get(i))) {
						if (showToast) {
							Toast.makeText(mContext, "设备断开！", Toast.LENGTH_SHORT).show();
							EventBus.getDefault().post(new MessageEvent("HOME_ACTIVITY_FINISH"));
						}
						CloseDevice();
					}
				}
			} else {
				Log.e(TAG, "......");
			}
		}
	};

	/**
	 * A reader bound to one endpoint and connection. It runs at maximum thread priority and is the
	 * only writer of the ring buffer's writeIndex.
	 */
	private class read_thread extends Thread {

		UsbEndpoint endpoint;
		UsbDeviceConnection mConn;

		read_thread(UsbEndpoint endpoint, UsbDeviceConnection connection) {
			this.endpoint = endpoint;
			mConn = connection;
			this.setPriority(Thread.MAX_PRIORITY);
		}

		public void run() {
			READ_ENABLE = true;
			// Sets up the pool's request for this endpoint on this connection before the first
			// requestWait; the pool's getBuffer, queue and stop calls below rely on it.
			UsbRequestPool.getInstance().init(mConn, this.endpoint);
			// A reopen hands reading to a new reader, and this one then ends.
			while (READ_ENABLE && readThread == this) {
				// Backpressure: while fewer than 255 bytes are free (totalBytes above 655105), the
				// reader polls every 5 ms until ReadData drains the buffer.
				while (totalBytes > maxnumbytes - 255) {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (endpoint != null) {
					// Blocks until any queued request on the connection completes. A null result
					// is skipped, and the loop condition is checked again.
					UsbRequest response = mConn.requestWait();
					if (response == null) {
					    continue;
                    }
					LogUtil.d("本串口属于端点:" + endpoint.getEndpointNumber());
					// A mismatch is only logged; the completed request's own endpoint is used for
					// the buffer and the requeue below.
					if (!response.equals(UsbRequestPool.getInstance().getUsbRequest(endpoint))) {
						LogUtil.d("该request属于其他端点");
					}
					final UsbEndpoint ep = response.getEndpoint();
					LogUtil.d("该request属于端点:" + response.getEndpoint().getEndpointNumber());
					ByteBuffer buffer = UsbRequestPool.getInstance().getBuffer(ep);
					if (buffer == null) {
						LogUtil.d("该request的缓冲区不存在");
						continue;
					}
					// The buffer's position is taken as the number of bytes the transfer received.
					int readCount = buffer.position();
					LogUtil.d("readCount " + readCount);
					byte[] data = buffer.array();
					if (readCount > 0) {
						LogUtil.d("read usb value: " + FormatUtil.bytesToHexString(data, readCount));
						try {
							bufferLock.lock();
							LogUtil.d("save to buffer");
							totalBytes += readCount;
							for (int i = 0; i < readCount; i++) {
							    readBuffer[writeIndex] = data[i];
								writeIndex++;
								writeIndex %= maxnumbytes;
                            }
                            // totalBytes is recomputed from the two indices, which accounts for
                            // wrap. For example, readIndex 655300 and writeIndex 40 after wrapping
                            // give 655360 − 655300 + 40 = 100.
                            if (writeIndex >= readIndex) {
							    totalBytes = writeIndex - readIndex;
                            } else {
							    totalBytes = maxnumbytes - readIndex + writeIndex;
                            }
							// Wakes one ReadData caller blocked in lock.wait; the notify must be
							// sent while holding that same monitor.
							synchronized (lock) {
								LogUtil.d("notify");
								lock.notify();
							}
						} finally {
							bufferLock.unlock();
						}
					} else if (readCount < 0) {
						LogUtil.d("read error: " + readCount);
					}
					// Requeues the request, so the next requestWait can return this endpoint's
					// next transfer. This also happens when nothing or an error was read.
					UsbRequestPool.getInstance().queue(ep);
				}
			}
			// Reached after CloseDevice clears READ_ENABLE, or a reopen replaces this reader, once the
			// pending requestWait returns. A replaced reader leaves the request of an endpoint that
			// the new reader reads too.
			if (readThread == this || endpoint != mBulkInPoint) {
				UsbRequestPool.getInstance().stop(endpoint);
			}
		}
	}

	/**
	 * Gates the toasts and the EventBus finish event on detach.
	 */
	private boolean showToast = true;
	public void setToast(boolean bool){
		showToast = bool;
	}
	/**
	 * getUsbInterface first closes any previous connection. claimInterface is called with force
	 * true. If the claim fails, the new connection is closed and the fields keep their cleared
	 * state.
	 */
	private void OpenUsbDevice(UsbDevice device) {
		if (device == null) {
			return;
		}
		UsbInterface mIntf = getUsbInterface(device);
		if (device != null && mIntf != null) {
			UsbDeviceConnection connection = mUsbmanager.openDevice(device);
			if (connection != null && connection.claimInterface(mIntf, true)) {
				mUsbDevice = device;
				mDeviceConnection = connection;
				mInterface = mIntf;
				boolean flags = enumerateEndPoint(mIntf);
				if (!flags) {
					return;
				}
				// After a reopen, getUsbInterface has cleared READ_ENABLE, so a fresh reader is
				// started on the new connection and replaces readThread.
				if (!READ_ENABLE) {
					READ_ENABLE = true;
					readThread = new read_thread(mBulkInPoint, mDeviceConnection);
					readThread.start();
				}
			} else if (connection != null) {
				connection.close();
			}
		}
	}

	/**
	 * Clearing READ_ENABLE ends the reader once its pending requestWait returns. mDeviceConnection
	 * keeps its closed reference, and isConnected reports false because mUsbDevice and mInterface
	 * are cleared.
	 */
	public void CloseDevice() {
		if (READ_ENABLE) {
			READ_ENABLE = false;
		}
		if (mDeviceConnection != null) {
			if (mInterface != null) {
				mDeviceConnection.releaseInterface(mInterface);
				mInterface = null;
			}
			mDeviceConnection.close();
		}
		if (mUsbDevice != null) {
			mUsbDevice = null;
		}
		// mUsbmanager is dropped here; ResumeUsbList, ResumeUsbPermission and EnumerateDevice
		// fetch it again before use.
		if (mUsbmanager != null) {
			mUsbmanager = null;
		}
		if (BroadcastFlag) {
			mContext.unregisterReceiver(mUsbReceiver);
			BroadcastFlag = false;
		}
	}

	public boolean UsbFeatureSupported() {
		return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
	}

	/**
	 * Returns 0 once the first listed device is found, in the map's iteration order: it is opened
	 * now if permission is held, or later when the permission reply arrives. Returns -1 when
	 * nothing is attached or nothing matches.
	 */
	public int ResumeUsbList() {
		mUsbmanager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
		// The system adds EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED to this broadcast, and
		// mUsbReceiver reads both.
		mPendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(mPermissionAction), 0);
		HashMap<String, UsbDevice> deviceList = mUsbmanager.getDeviceList();
		if (deviceList.isEmpty()) {
		    if (showToast) {
		        Toast.makeText(mContext, "没有搜索到串口设备！", Toast.LENGTH_SHORT).show();
            }
			return -1;
		}
		UsbDevice device;
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		while (deviceIterator.hasNext()) {
			device = deviceIterator.next();
			for (int i = 0; i < DeviceCount; i++) {
				int vid = device.getVendorId();
				int pid = device.getProductId();
				String temp = String.format("%04x:%04x", vid, pid);
				if (temp.equals(DeviceNum.get(i))) {
					IntentFilter filter = new IntentFilter(mPermissionAction);
					filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
					// The receiver is registered before permission is requested, so the reply
					// broadcast is caught.
					if (!BroadcastFlag) {
						mContext.registerReceiver(mUsbReceiver, filter);
					}
					BroadcastFlag = true;
					if (mUsbmanager.hasPermission(device)) {
						OpenUsbDevice(device);
					} else {
						synchronized (mUsbReceiver) {
							mUsbmanager.requestPermission(device, mPendingIntent);
						}
					}
					return 0;
				} else {
					Log.d(TAG, "String.format not match");
				}
			}
		}
		return -1;
	}

	/**
	 * Only checks or requests permission for the first listed device. It returns 0 if permission
	 * is held, -2 after requesting it and -1 if none matches. It registers no receiver, so the
	 * reply is handled only if mUsbReceiver is already registered.
	 */
	public int ResumeUsbPermission() {
		mUsbmanager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
		mPendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(mPermissionAction), 0);
		HashMap<String, UsbDevice> deviceList = mUsbmanager.getDeviceList();
		if (deviceList.isEmpty()) {
			if (showToast) {
				Toast.makeText(mContext, "没有搜索到串口设备！", Toast.LENGTH_SHORT).show();
			}
			return -1;
		}
		UsbDevice device;
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		while (deviceIterator.hasNext()) {
			device = deviceIterator.next();
			for (int i = 0; i < DeviceCount; i++) {
				int vid = device.getVendorId();
				int pid = device.getProductId();
				String temp = String.format("%04x:%04x", vid, pid);
				if (temp.equals(DeviceNum.get(i))) {
					if (!mUsbmanager.hasPermission(device)) {
						synchronized (mUsbReceiver) {
							mUsbmanager.requestPermission(device, mPendingIntent);
						}
						return -2;//有deviceList并且没有权限，去请求权限
					} else {
						return 0;//已有权限
					}
				} else {
					Log.d(TAG, "String.format not match");
				}
			}
		}
		return -1;
	}

	/**
	 * Returns the first listed device and registers the receiver, without opening the device or
	 * asking for permission. Returns null when none matches.
	 */
	public UsbDevice EnumerateDevice() {
		mUsbmanager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
		mPendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(mPermissionAction), 0);
		HashMap<String, UsbDevice> deviceList = mUsbmanager.getDeviceList();
		if (deviceList.isEmpty()) {
		    if (showToast) {
		        Toast.makeText(mContext, "没有搜索到串口设备！", Toast.LENGTH_SHORT).show();
            }
			return null;
		}
		UsbDevice device;
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		while (deviceIterator.hasNext()) {
			device = deviceIterator.next();
			for (int i = 0; i < DeviceCount; i++) {
				int vid = device.getVendorId();
				int pid = device.getProductId();
				String temp = String.format("%04x:%04x", vid, pid);
				if (temp.equals(DeviceNum.get(i))) {
					IntentFilter filter = new IntentFilter(mPermissionAction);
					filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
					if (!BroadcastFlag) {
						mContext.registerReceiver(mUsbReceiver, filter);
					}
					BroadcastFlag = true;
					return device;
				} else {
					Log.d(TAG, "String.format not match");
				}
			}
		}
		return null;
	}

	/**
	 * Reflects the fields only and performs no USB I/O.
	 */
	public boolean isConnected() { 
		if (mUsbDevice == null || mInterface == null || mDeviceConnection == null) {
			return false;
		}
		return true;
	}

	protected UsbDevice getUsbDevice() {
		return mUsbDevice; 
	}

	/**
	 * Carries the "HOME_ACTIVITY_FINISH" text that the detach branch posts on EventBus.
	 */
	public static class MessageEvent {
		public String message;

		public MessageEvent(String message) {
			this.message = message;
		}
	}

	/**
	 * Ring buffer capacity. Both indices wrap modulo this value: the reader advances writeIndex
	 * and ReadData advances readIndex.
	 */
	private final int maxnumbytes = 655360;
	private byte[] readBuffer = new byte[maxnumbytes];
	private byte[] usbdata = new byte[8092];

	private int writeIndex = 0;
	private int readIndex = 0;
	private int totalBytes = 0;

	/**
	 * The fair lock guards the indices and totalBytes; the lock monitor is used only for wait and
	 * notify.
	 */
	private Lock bufferLock = new ReentrantLock(true);
	private final Object lock = new Object();

	/**
	 * Returns up to readLength bytes. If none are buffered, it first waits up to time ms (0 waits
	 * until notified), then returns 0 if still empty or if readLength is below 1. readData must
	 * hold readLength bytes.
	 */
	public int ReadData(byte[] readData, int readLength, long time) {
		if (readLength < 1 || totalBytes == 0) {
			synchronized (lock) {
				try {
					LogUtil.d("wait start");
					// Checked again under lock, so a notify sent since the check above is not missed.
					if (readLength < 1 || totalBytes == 0) {
						lock.wait(time);
					}
					LogUtil.d("wait end");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (readLength < 1 || totalBytes == 0) {
				LogUtil.d("no data to be read");
				return 0;
			}
		}
		try {
			bufferLock.lock();
			LogUtil.d("read buffer data");
			// Clamps the request to what is buffered: with 10 bytes buffered and readLength 64, it
			// copies and returns 10.
			int currentreadcout = totalBytes;
			if (readLength > currentreadcout) {
				readLength = currentreadcout;
			}
			totalBytes -= readLength;
			for (int i = 0; i < readLength; i++) {
				readData[i] = readBuffer[readIndex];
				readIndex++;
				readIndex %= maxnumbytes;
			}
			return readLength;
		} finally {
			bufferLock.unlock();
		}
	}

	public int WriteData(byte[] writeBytes, int numBytes) {
		// Uses the timeout from the constructor or SetTimeOut.
		return WriteData(writeBytes, numBytes, WriteTimeOutMillis);
	}

	/**
	 * Returns the bytes sent, -1 when no bulk OUT endpoint is known, or -2 when a transfer fails;
	 * bytes already sent are not reported on failure. With a 32-byte packet size, 70 bytes go out
	 * as 32, 32 and 6.
	 */
	public int WriteData(byte[] writeBytes, int numBytes, int timeOutMillis) {
		int len = 0;
		int remainder = 0;
		synchronized (WriteLock) {
			if (mBulkOutPoint == null) {
				return -1;// 无法写入
			}
			remainder = numBytes;
			while (len < numBytes) {
				int MaxBlockLen = mBulkPacketSize;
				byte[] writeData1 = new byte[MaxBlockLen < remainder ? MaxBlockLen : remainder];
				if (len == 0) {
					System.arraycopy(writeBytes, 0, writeData1, 0, writeData1.length);
				} else {
					System.arraycopy(writeBytes, len, writeData1, 0, writeData1.length);
				}
				int length = mDeviceConnection.bulkTransfer(mBulkOutPoint, writeData1, writeData1.length, timeOutMillis);
				if (length < 0) {
					return -2;// 写入错误
				}
				// A short transfer advances len only by the bytes actually sent, so the next chunk
				// starts at the first unsent byte.
				len += length;
				remainder -= length;
			}
			return len;
		}
	}

	/**
	 * Accepts only bulk endpoints whose max packet size is 32, and the last match in each
	 * direction wins. Returns true for any non-null interface, even when no bulk endpoint matched.
	 */
	private boolean enumerateEndPoint(UsbInterface mIntf) {
		if (mIntf == null) {
			return false;
		}
		for (int i = 0; i < mIntf.getEndpointCount(); i++) {
			UsbEndpoint ep = mIntf.getEndpoint(i);
			if ((ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) && (ep.getMaxPacketSize() == 32)) {
				if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
					mBulkInPoint = ep;
				} else {
					mBulkOutPoint = ep;
				}
				mBulkPacketSize = ep.getMaxPacketSize();
			} else if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_CONTROL) {// 控制端点
				mCtrlPoint = ep;
			}
		}
		return true;
	}

	/**
	 * Any open connection is closed and cleared first, even when no matching interface is then
	 * found. Its reader is flagged to stop, so opening again starts one for the new connection.
	 */
	private UsbInterface getUsbInterface(UsbDevice device) {
		if (mDeviceConnection != null) {
			READ_ENABLE = false;
			if (mInterface != null) {
				mDeviceConnection.releaseInterface(mInterface);
				mInterface = null;
			}
			mDeviceConnection.close();
			mUsbDevice = null;
			mInterface = null;
		}
		if (device == null) {
			return null;
		}
		for (int i = 0; i < device.getInterfaceCount(); i++) {
			UsbInterface intf = device.getInterface(i);
			// The first vendor-specific interface matching subclass and protocol is used.
			if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_VENDOR_SPEC && intf.getInterfaceSubclass() == 1 && intf.getInterfaceProtocol() == 2) {
				return intf;
			}
		}
		return null;
	}

	/**
	 * Timeout in ms for every control transfer below.
	 */
	private int DEFAULT_TIMEOUT = 500; 

	/**
	 * bmRequestType bits: USB_TYPE_VENDOR is 2 << 5 = 0x40.
	 */
	private final class UsbType {
		public static final int USB_TYPE_VENDOR = (0x02 << 5);
		public static final int USB_RECIP_DEVICE = 0x00;
		public static final int USB_DIR_OUT = 0;
		public static final int USB_DIR_IN = 0x80;
	}

	/**
	 * Vendor request codes. VENDOR_WRITE_TYPE 0x40 is vendor, device, host-to-device, and
	 * VENDOR_READ_TYPE 0xc0 adds the IN direction bit 0x80.
	 */
	private final class UartCmd {
		public static final int VENDOR_SERIAL_INIT = 0xa1;
		public static final int VENDOR_VERSION = 0x5f;
		public static final int VENDOR_WRITE = 0x9a;
		public static final int VENDOR_READ = 0x95;
		public static final int VENDOR_MODEM_OUT = 0xa4;

		public static final int VENDOR_WRITE_TYPE = 0x40;
		public static final int VENDOR_READ_TYPE = 0xc0;
	}

	private final class UartState {
		public final static int UART_STATE = 0;
		public final static int UART_STATE_TRANSIENT_MASK = 7;
		public final static int UART_RECV_ERROR = 2;
		public final static int UART_PARITY_ERROR = 2;
		public final static int UART_FRAME_ERROR = 6;
		public final static int UART_OVERRUN_ERROR = 1;
	}

	/**
	 * Positions of RTS and DTR in the byte handed to Uart_Set_Handshake.
	 */
	private final class UartIoBits {
		public final static int UART_BIT_RTS = (1 << 6);
		public final static int UART_BIT_DTR = (1 << 5);
	}

	/**
	 * Caller-facing modem flags; Uart_Tiocmset reads only TIOCM_RTS and TIOCM_DTR from them.
	 */
	private final class UartModem {
		public final static int TIOCM_LE = (0x001);
		public final static int TIOCM_DTR = (0x002);
		public final static int TIOCM_RTS = (0x004);
		public final static int TIOCM_ST = (0x008);
		public final static int TIOCM_SR = (0x010);
		public final static int TIOCM_CTS = (0x020);
		public final static int TIOCM_CAR = (0x040);
		public final static int TIOCM_CD = TIOCM_CAR;
		public final static int TIOCM_RNG = (0x080);
		public final static int TIOCM_RI = TIOCM_RNG;
		public final static int TIOCM_DSR = (0x100);
		public final static int TIOCM_OUT1 = (0x2000);
		public final static int TIOCM_OUT2 = (0x4000);
		public final static int TIOCM_LOOP = (0x8000);
	}

	/**
	 * Standard host-to-device request with no data stage.
	 */
	private int Uart_Control_Out_Std(int request, int value, int index) {
		return mDeviceConnection.controlTransfer(UsbType.USB_RECIP_DEVICE | UsbType.USB_DIR_OUT, request, value, index,
				null, 0, DEFAULT_TIMEOUT);
	}

	private int Uart_Control_Out(int request, int value, int index) {
		return mDeviceConnection.controlTransfer(UartCmd.VENDOR_WRITE_TYPE, request, value, index, null, 0,
				DEFAULT_TIMEOUT);
	}

	/**
	 * Returns the bytes received into bytes, or a negative value on failure.
	 */
	private int Uart_Control_In(int request, int value, int index, byte[] bytes, int size) {
		return mDeviceConnection.controlTransfer(UartCmd.VENDOR_READ_TYPE, request, value, index, bytes, size, DEFAULT_TIMEOUT);
	}

	private int Uart_Set_Handshake(int flow_Control) {
		// The lines are sent inverted: with RTS and DTR both set, control is 0x60 and the value
		// sent is ~0x60.
		return Uart_Control_Out(UartCmd.VENDOR_MODEM_OUT, ~flow_Control, 0);
	}

	public int Uart_Tiocmset(int Set, int Clear) {
		// Starts from 0, so a line not named in Set ends up off whatever its current state. Clear
		// overrides Set for the same line.
		int control = 0;
		if ((Set & UartModem.TIOCM_RTS) == UartModem.TIOCM_RTS) {
			control |= UartIoBits.UART_BIT_RTS;
		}
		if ((Set & UartModem.TIOCM_DTR) == UartModem.TIOCM_DTR) {
			control |= UartIoBits.UART_BIT_DTR;
		}
		if ((Clear & UartModem.TIOCM_RTS) == UartModem.TIOCM_RTS) {
			control &= ~UartIoBits.UART_BIT_RTS;
		}
		if ((Clear & UartModem.TIOCM_DTR) == UartModem.TIOCM_DTR) {
			control &= ~UartIoBits.UART_BIT_DTR;
		}
		return Uart_Set_Handshake(control);
	}

	/**
	 * Requires an open connection. Only the two IN transfers are checked for failure; results of
	 * the OUT transfers are ignored.
	 */
	public boolean UartInit() {
		char c = 0x00;
		byte[] bytes = new byte[8];
		int length = 0;
		length = Uart_Control_Out(UartCmd.VENDOR_SERIAL_INIT, 0, 0);
		length = Uart_Control_In(UartCmd.VENDOR_VERSION, 0, 0, bytes, 2);
		if (length < 0) {
			return false;
		}
		c = 0x1312;
		length = Uart_Control_Out(UartCmd.VENDOR_WRITE, c, 0xd982);
		c = 0x0f2c;
		length = Uart_Control_Out(UartCmd.VENDOR_WRITE, c, 0x0004);
		length = Uart_Control_In(UartCmd.VENDOR_READ, 0x2518, 0, bytes, 2);
		if (length < 0) {
			return false;
		}
		length = Uart_Control_Out(UartCmd.VENDOR_WRITE, 0x2727, 0);
		Uart_Control_Out(UartCmd.VENDOR_MODEM_OUT, 0xff, 0);
		return true;
	}

	/**
	 * Builds a line-control byte c. Parity 1 to 4 sets one of four bit patterns, and other values
	 * leave parity clear. stopBit 2 sets 0x04, and data bits 5 to 7 map to 0 to 2, with anything
	 * else giving 3.
	 */
	public boolean SetConfig(int baudRate, byte dataBit, byte stopBit, byte parity,
							 byte flowControl) {
		char c = 0x00;

		// 校验位
		switch (parity) {
		case 1:
			c |= 0x08;
			break;
		case 2:
			c |= 0x18;
			break;
		case 3:
			c |= 0x28;
			break;
		case 4:
			c |= 0x38;
			break;
		}

		if (stopBit == 2) {
			c |= 0x04;
		}

		// 数据位
		switch (dataBit) {
		case 5:
			c |= 0x00;
			break;
		case 6:
			c |= 0x01;
			break;
		case 7:
			c |= 0x02;
			break;
		default:
			c |= 0x03;
			break;
		}

		// For 8 data bits, no parity and one stop bit, c is 0x03, so value = (0xC3 << 8) | 0x9C =
		// 0xC39C.
		int value = ((char) (c | 0xc0) << 8) | 0x9c;

		char c3 = (char) ch34x_get_indexLow(baudRate);
		// For 9600 baud, c3 is 2 and the high byte is 0xB2. Casting a negative byte to char
		// sign-extends, so the int is 0xFFB28A, and its low 16 bits hold 0xB2 and 0x8A.
		int index = ((char) ch34x_get_indexHigh(baudRate) << 8) | (c3 | 0x88);

		int rt = Uart_Control_Out(UartCmd.VENDOR_SERIAL_INIT, value, index);

		// Only a flowControl of 1 raises DTR and RTS; otherwise the modem lines are left
		// unchanged.
		if (flowControl == 1) {
			Uart_Tiocmset(UartModem.TIOCM_DTR | UartModem.TIOCM_RTS, 0);
		}
		return rt >= 0;
	}

	/**
	 * Picks the clock range from the baud. Just above each threshold the quotient is 254, e.g.
	 * 6000000 / 23530, so it fits an unsigned byte. 115200 gives range 3, and a baud so high that
	 * the quotient truncates to 0 gives 0.
	 */
	byte ch34x_get_indexLow(int baudRate) {
		long clockIn = 0L;
		byte unIndex = 0, Index = 0x00;

		if ((baudRate == 921600) || (baudRate == 307200)) {
			return 0x07;
		}
		if (baudRate > 23529) {
			unIndex = 3;
			clockIn = 6000000L;
		} else if (baudRate > 2941) {
			unIndex = 2;
			clockIn = 750000L;
		} else if (baudRate > 367) {
			unIndex = 1;
			clockIn = 93750L;
		} else {
			unIndex = 0;
			clockIn = 11719L;
		}

		Index = (byte) (clockIn / baudRate);
		if (Index == 0 || Index == 0xff) {
			return 0;
		}
		return unIndex;

	}

	byte ch34x_get_indexHigh(int baudRate) {
		long clockIn = 0L;
		byte Index = 0x00;
		if (baudRate == 307200) {

			// 307200 and 921600 use fixed divisors, matching the fixed 0x07 returned by
			// ch34x_get_indexLow.
			return (byte) 0xd9;
		} else if (baudRate == 921600) {

			return (byte) 0xf3;
		} else {
			if (baudRate > 23529) {

				clockIn = 6000000L;
			} else if (baudRate > 2941) {

				clockIn = 750000L;
			} else if (baudRate > 367) {

				clockIn = 93750L;
			} else {

				clockIn = 11719L;
			}

			Index = (byte) (clockIn / baudRate);

			if (Index == 0 || Index == 0xff) {
				return 0;
			}
			// 取与目标波特率更接近的分频值
			long upperDiff = (clockIn / (Index & 0xff)) - baudRate;
			long lowerDiff = baudRate - clockIn / ((Index & 0xff) + 1);
			// Rounds to the nearer divisor. For 115200: 6000000/52 − 115200 = 184 is less than
			// 115200 − 6000000/53 = 1993, so 52 is kept and 256 − 52 = 204 (0xCC) is returned.
			if (upperDiff > lowerDiff) {
				Index = (byte) (Index + 1);
			}
			// Returns the two's-complement divisor that the chip counts up from. Example for 9600
			// baud: 750000 / 9600 = 78; 750000/78 − 9600 = 15 is less than 9600 − 750000/79 = 107,
			// so 78 is kept and 256 − 78 = 178 (0xB2) is returned.
			return (byte) (256 - (Index & 0xff));
		}

	}
}
