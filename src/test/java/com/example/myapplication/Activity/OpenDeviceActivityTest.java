/*
 * Runs OpenDeviceActivity under Robolectric with and without a Ch34xAdapter plugged in. Session
 * resets and launches before each test and is closed after it. With an adapter, the test checks
 * that the port opens and the line-setup control request goes out. In both cases it checks that
 * the project select screen starts next.
 */
package com.example.myapplication.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.example.myapplication.breaker.Breaker;
import com.example.myapplication.breaker.Ch34xAdapter;
import com.example.myapplication.breaker.ShadowAdapterConnection;
import com.example.myapplication.breaker.ShadowAdapterRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAdapterConnection.class, ShadowAdapterRequest.class})
public class OpenDeviceActivityTest {

    @Before
    public void reset() {
        Session.reset();
    }

    @After
    public void close() throws InterruptedException {
        Session.close();
    }

    @Test
    public void launcherOpensTheAdapterAt9600ThenTheSelectScreen() throws InterruptedException {
        // Plugged before launch, so ResumeUsbList connects at once and the permission receiver
        // path is not taken.
        Ch34xAdapter adapter = new Ch34xAdapter(new Breaker()).plug();
        OpenDeviceActivity activity = Session.launch();

        // isOpen is only set on the connected branch of openDevice.
        assertTrue(OpenDeviceActivity.isOpen);
        assertTrue(MyApp.driver.isConnected());
        // SetConfig(9600, 8, 1, 0, 0): line bits 0xc39c, divisor 0xb2 at clock tier 2
        assertTrue(adapter.sentControl(0xa1, 0xc39c, 0xb28a));
        // The select screen starts whether or not the adapter opened.
        assertEquals(ProjectSelectActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The launcher finishes itself after starting the select screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAdapterTheSelectScreenStillOpens() throws InterruptedException {
        // Nothing is plugged in, so the driver finds no adapter.
        OpenDeviceActivity activity = Session.launch();

        assertFalse(OpenDeviceActivity.isOpen);
        // This toast is raised by the driver, not by the launcher's own code.
        assertEquals("没有搜索到串口设备！", ShadowToast.getTextOfLatestToast());
        assertEquals(ProjectSelectActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
