/*
 * Tests CH34xUARTDriver under Robolectric against a Ch34xAdapter wrapping a test Breaker, with
 * shadow classes in place of the platform USB connection and request. Before each test the adapter
 * is plugged in and the driver is opened, connected, and its reader is waiting on the bulk-in
 * endpoint. After each test the device is closed. The tests check the control values SetConfig
 * sends, the 32-byte packets of WriteData, the wrap and timeout of the receive ring, and that
 * listing again keeps one receiver.
 */
package cn.zenmerel.ch34xuartdriver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbManager;

import com.example.myapplication.breaker.Breaker;
import com.example.myapplication.breaker.Ch34xAdapter;
import com.example.myapplication.breaker.ShadowAdapterConnection;
import com.example.myapplication.breaker.ShadowAdapterRequest;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAdapterConnection.class, ShadowAdapterRequest.class})
public class CH34xUARTDriverTest {
    private final Breaker breaker = new Breaker();
    // The adapter passes bulk writes to this breaker, and the breaker's replies come back as
    // bulk-in data.
    private final Ch34xAdapter adapter = new Ch34xAdapter(breaker);
    private CH34xUARTDriver driver;

    @Before
    public void open() throws InterruptedException {
        // Plugged before the driver lists devices, so ResumeUsbList finds the adapter and opens it
        // without a permission round.
        adapter.plug();
        Application app = RuntimeEnvironment.getApplication();
        driver = new CH34xUARTDriver((UsbManager) app.getSystemService(Context.USB_SERVICE), app, "perm");
        assertEquals(0, driver.ResumeUsbList());
        assertTrue(driver.isConnected());
        // the reader sets READ_ENABLE as it starts: a close before that would leave it spinning
        UsbEndpoint in = ReflectionHelpers.getField(driver, "mBulkInPoint");
        while (UsbRequestPool.getInstance().getUsbRequest(in) == null) {
            Thread.sleep(5);
        }
    }

    // JUnit runs this after a failed assertion too, so every test's device gets closed.
    @After
    public void close() {
        driver.CloseDevice();
    }

    @Test
    public void setConfigSendsBaudDivisorAndLineBits() {
        // In both cases the value's low byte 0x9c and the index's 0x88 flag stay the same. Only
        // the line bits, the divisor and the tier change.
        assertTrue(driver.SetConfig(9600, (byte) 8, (byte) 1, (byte) 0, (byte) 0));
        assertTrue(adapter.sentControl(0xa1, 0xc39c, 0xb28a));
        // 115200 7E2: 6 MHz / 115200 ≈ 52, 256 − 52 = 0xcc, tier 3 | 0x88; bits 0x18 | 0x04 | 0x02
        assertTrue(driver.SetConfig(115200, (byte) 7, (byte) 2, (byte) 2, (byte) 0));
        assertTrue(adapter.sentControl(0xa1, 0xde9c, 0xcc8b));
    }

    @Test
    public void writeDataSendsPacketsOf32Bytes() {
        byte[] data = new byte[70];
        Arrays.fill(data, (byte) 0x55);

        // The full count is returned even though the data left in several packets.
        assertEquals(70, driver.WriteData(data, 70));
        // 70 bytes go out as 32 + 32 + 6.
        assertEquals(3, adapter.bulkOut.size());
        assertEquals(32, adapter.bulkOut.get(0).length);
        assertEquals(32, adapter.bulkOut.get(1).length);
        assertEquals(6, adapter.bulkOut.get(2).length);
    }

    @Test
    public void readDataWrapsAroundTheRingAndTimesOutEmpty() {
        // Both indices start 10 bytes short of the ring's end, so the reply has to wrap. 655350 +
        // 25 − 15 = 655360 gives the ring length that the writeIndex check at the end implies.
        ReflectionHelpers.setField(driver, "writeIndex", 655350);
        ReflectionHelpers.setField(driver, "readIndex", 655350);
        // Register values from 0x0001 up. The request below reads ten of them.
        breaker.set(0x0001, 250, 0x0103, 0, 1, 0x0120, 0, 0, 0xd6e3, 0x0134, 5);
        byte[] read = Breaker.withCrc(new byte[]{0x0a, 3, 0, 1, 0, 10});
        driver.WriteData(read, read.length);

        byte[] got = new byte[64];
        // The reply to ten registers is 3 header bytes + 20 data bytes + 2 CRC bytes = 25.
        assertEquals(25, driver.ReadData(got, 64, 2000));
        assertArrayEquals(breaker.readReply(1, 10), Arrays.copyOf(got, 25));
        assertEquals(15, (int) ReflectionHelpers.getField(driver, "writeIndex"));
        long start = System.currentTimeMillis();
        // With nothing left in the ring, ReadData waits out its timeout and returns 0. The bound
        // of 250 leaves slack under the 300 ms asked for.
        assertEquals(0, driver.ReadData(got, 64, 300));
        assertTrue(System.currentTimeMillis() - start >= 250);
    }

    @Test
    public void listingAgainKeepsOneReceiverAndReadsOnTheNewConnection() {
        // The driver is already open here, so this lists a second time.
        assertEquals(0, driver.ResumeUsbList());
        // Exactly one registration of the driver's own receiver, not one per listing.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.getBroadcastReceiver() == driver.mUsbReceiver).count());

        byte[] read = Breaker.withCrc(new byte[]{0x0a, 3, 0, 1, 0, 1});
        driver.WriteData(read, read.length);
        byte[] got = new byte[64];
        // One register gives 3 + 2 + 2 = 7 bytes, which proves reads still arrive after listing
        // again.
        assertEquals(7, driver.ReadData(got, 64, 2000));
    }
}
