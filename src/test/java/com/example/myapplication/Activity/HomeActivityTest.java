/*
 * Runs HomeActivity end to end under Robolectric against a test Breaker behind a Ch34xAdapter,
 * which answers the Modbus frames the polling sends. start plugs the adapter, runs the launcher
 * and builds HomeActivity. Every activity built through setup is recorded, so close can tear it
 * down before Session.close. breaker.frames keeps the received frames in order, so the tests check
 * the poll order by index, and breaker.registers shows what a write changed. The tests cover the
 * home, device and fault pages, tab highlighting, knob type refusal, the dial dialog, stop and
 * restart, unplugging, the 10 s timeout, and the settings round trip.
 */
package com.example.myapplication.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.example.myapplication.Cache2;
import com.example.myapplication.R;
import com.example.myapplication.breaker.Breaker;
import com.example.myapplication.breaker.Ch34xAdapter;
import com.example.myapplication.breaker.ShadowAdapterConnection;
import com.example.myapplication.breaker.ShadowAdapterRequest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAdapterConnection.class, ShadowAdapterRequest.class})
public class HomeActivityTest {
    // Only activities built by setup land here. The launcher from Session.launch does not.
    private final List<ActivityController<?>> started = new ArrayList<>();
    private Ch34xAdapter adapter;
    private HomeActivity home;

    @Before
    public void reset() {
        Session.reset();
    }

    @After
    public void close() throws InterruptedException {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        Session.close();
    }

    /** Rated 100 A, frame 250, Ir 80 A, Ic over 105 % of Ir, fault A相过载; knob odd = 通讯型. */
    private static Breaker table(int knob) {
        // Worked values: register 0x0004 is the knob, 0x0011 holds 10000 for rated 100 A, and
        // currents are in hundredths, so 5250 shows as 52.5 A and 8500 as 85 A. Ir 8000 is 80 A,
        // and 1200, 400, 20, 1000, 110, 50 read as tr 12, Isd 4, tsd 0.2, Ii 10, ip 1.1 and IrN
        // 0.5.
        Breaker b = new Breaker()
                .set(0x0001, 250, 0x0103, 0, knob, 0x0120).set32(0x0008, 20240611).set(0x000a, 5)
                .set(0x000d, 2024, 611, 1, 2).set32(0x0011, 10000).set(0x0013, 1)
                .set(0x006d, 80).set(0x0081, 80)
                .set32(0x00c9, 5250).set32(0x00cb, 6125).set32(0x00cd, 8500).set32(0x00cf, 1230)
                .set(0x01b1, 3, 9600)
                .set(0x01f6, 3).set32(0x01f7, 123456).set32(0x01f9, 5000).set32(0x01ff, 0xffffffffL);
        // Both blocks get the same values: the knob type polls 0x0064 and the communication type
        // polls 0x0078, so either type shows the same settings.
        for (int block : new int[]{0x0064, 0x0078}) {
            b.set32(block, 8000).set(block + 2, 1200, 400, 20, 1000, 110, 50);
        }
        return b;
    }

    /** Plugs the breaker in, runs the launcher, then HomeActivity (TEM5 on the select screen). */
    private Breaker start(Breaker breaker) throws InterruptedException {
        // Plugged before the launcher runs, so the driver opens it without waiting for permission.
        adapter = new Ch34xAdapter(breaker).plug();
        // Takes the launcher's started intent off Robolectric's queue, so later
        // getNextStartedActivity calls return what HomeActivity starts.
        shadowOf(Session.launch()).getNextStartedActivity();
        home = setup(HomeActivity.class, new Intent());
        return breaker;
    }

    private <T extends android.app.Activity> T setup(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Until the second refresh closes 加载中。。, after a full round and a short one. */
    private Dialog polled() throws InterruptedException {
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("加载中。。", shadowOf(loading).getMessage());
        assertTrue(loading.isShowing());
        // Waits up to 10000 ms for the dialog to close.
        Session.await(() -> !loading.isShowing(), 10000);
        return loading;
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private int image(int id) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so a test can
        // compare it with R.drawable ids.
        return shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pollingShowsTheBreakerOnHomeDeviceAndFaultPages() throws InterruptedException {
        Breaker breaker = start(table(1));
        home.findViewById(R.id.ll_event).performClick();    // device page; the fault page is made beside it
        polled();

        // No frame the breaker received failed its CRC check.
        assertEquals(0, breaker.badCrc);
        assertEquals(100, Cache2.getRated_current());
        assertEquals(250, Cache2.getFrame());
        // tsd 20 and ip 110 hundredths come from the 0x0078 block as 0.2 and 1.1.
        assertEquals("0.2", Cache2.getProtection_parameters_tsd());
        assertEquals("1.1", Cache2.getProtection_parameters_ip());
        // the second round reads the communication-type list
        assertTrue(breaker.frames.get(7).startsWith("0a0300810001"));
        assertTrue(breaker.frames.get(8).startsWith("0a0300780008"));
        assertTrue(breaker.frames.get(9).startsWith("0a0300c90009"));
        assertTrue(breaker.frames.get(10).startsWith("0a0301f6000b"));

        assertEquals("52.5 A", text(R.id.tv_Ia_value));
        assertEquals("61.25 A", text(R.id.tv_Ib_value));
        assertEquals("85 A", text(R.id.tv_Ic_value));
        assertEquals(" - A", text(R.id.tv_In_value));
        assertEquals("Ir: 80 A", text(R.id.tv_home_ir));
        assertEquals("tr: 12 s", text(R.id.tv_home_tr));
        assertEquals("Isd: 4 xIr", text(R.id.tv_home_isd));
        assertEquals("Ii: 10 xIr", text(R.id.tv_home_ii));
        assertEquals("IrN: 0.5 xIr", text(R.id.tv_home_irn));
        assertEquals("Ig: 0.8 xIn", text(R.id.tv_home_ig));
        assertEquals("(通讯型)", text(R.id.tv_protect_parameter2));
        assertEquals(R.drawable.alarm_light_off, image(R.id.iv_light_overload));   // 85 A < 1.1 × 80 A
        assertEquals(R.drawable.alarm_light_on, image(R.id.iv_light_alarm));      // 85 A > 1.05 × 80 A
        // The dial drawables are picked from the rated current, the frame and Ir in the table.
        assertEquals(R.drawable.ir_125_100_100, image(R.id.iv_dial_ir));
        assertEquals(R.drawable.tr_125_250, image(R.id.iv_dial_tr));

        ListView rows = home.findViewById(R.id.list_device_tgm);
        // "20240611" comes from set32(0x0008), and "3" and "9600" from set(0x01b1, 3, 9600). The
        // rated current shows as "100".
        String[] device = {"TGM1NE", "20240611", "通讯", "100", "3", "9600"};
        for (int i = 0; i < device.length; i++) {
            // A null convertView makes the adapter build a fresh row for each position.
            TextView value = rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv_device_value);
            assertEquals(device[i], value.getText().toString());
        }

        assertEquals("A相过载", text(R.id.tv_fault_value));
        // 0x01f7 holds 123456 hundredths. The fault page keeps two decimals, unlike the home
        // page's 52.5 and 85.
        assertEquals("1234.56", text(R.id.tv_current_phase_a));
        assertEquals("50.00", text(R.id.tv_current_phase_b));
        assertEquals("0.00", text(R.id.tv_current_phase_n));
        assertEquals("--", text(R.id.tv_current_ground));    // ffffffff: no reading
    }

    @Test
    public void tabsSwitchPagesAndHighlightOnlyTheChosenOne() throws InterruptedException {
        start(table(1));
        ViewPager pages = home.findViewById(R.id.vp_content);
        int[] tabs = {R.id.ll_home, R.id.ll_event, R.id.ll_device, R.id.ll_service};
        int[] icons = {R.id.iv_home, R.id.iv_event, R.id.iv_device, R.id.iv_service};
        int[] labels = {R.id.tv_home, R.id.tv_alarm_name, R.id.tv_device, R.id.tv_service};
        int[] selected = {R.drawable.project2_home_selected, R.drawable.project2_device_selected,
                R.drawable.project2_fault_selected, R.drawable.project2_service_selected};
        // Order 2, 3, 0 moves away from the first page and then back to it.
        for (int tab : new int[]{2, 3, 0}) {
            home.findViewById(tabs[tab]).performClick();
            // Runs the main-thread work the click queued, so the page change is done before
            // checking.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tab, pages.getCurrentItem());
            for (int i = 0; i < tabs.length; i++) {
                // Compares both ways, so a tab left highlighted also fails.
                assertEquals(i == tab, image(icons[i]) == selected[i]);
                assertEquals(i == tab, ((TextView) home.findViewById(labels[i])).getCurrentTextColor()
                        == home.getColor(R.color.tengen_TGM1N));
            }
        }
    }

    @Test
    public void knobTypeRefusesSettingsAndPollsTheKnobList() throws InterruptedException {
        // An even knob value gives the knob type.
        Breaker breaker = start(table(2));
        polled();

        assertEquals("(旋钮型)", text(R.id.tv_protect_parameter2));
        // The knob list polls 0x006d and the 0x0064 block where the communication type polls
        // 0x0081 and 0x0078. The last two frames are the same for both types.
        assertTrue(breaker.frames.get(7).startsWith("0a03006d0001"));
        assertTrue(breaker.frames.get(8).startsWith("0a0300640008"));
        assertTrue(breaker.frames.get(9).startsWith("0a0300c90009"));
        assertTrue(breaker.frames.get(10).startsWith("0a0301f6000b"));
        home.findViewById(R.id.btn_parameter_protect_set).performClick();
        assertEquals("该型号暂不支持设置!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactRowConfirmsThenOpensTheDialer() throws InterruptedException {
        start(table(1));
        home.findViewById(R.id.ll_service).performClick();
        // The service page's views may not exist yet, so the test waits up to 1000 ms for the row.
        Session.await(() -> home.findViewById(R.id.ll_contact_us) != null, 1000);

        home.findViewById(R.id.ll_contact_us).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定拨打电话：400-555-0100吗？", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number shown with dashes is dialled as bare digits. ACTION_DIAL only opens the
        // dialer and needs no call permission.
        assertEquals(Uri.parse("tel:4005550100"), dial.getData());
    }

    @Test
    public void stopAndStartKeepOneReadThreadAndPollAgain() throws InterruptedException {
        Breaker breaker = start(table(1));
        polled();
        // Index 0 is HomeActivity, the first activity built through setup.
        ActivityController<?> controller = started.get(0);
        controller.pause().stop();
        // Frames counted at stop. Only new frames after the restart pass the wait below.
        int frames = breaker.frames.size();
        controller.restart().resume();
        Session.await(() -> breaker.frames.size() > frames, 5000);
        // One live thread of that class, so a restart does not leave an old reader running beside
        // the new one.
        assertEquals(1, Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().endsWith("HomeActivity$readThread")).count());
    }

    @Test
    public void unpluggingTheAdapterFinishesHome() throws InterruptedException {
        start(table(1));
        adapter.unplug();
        // Waits up to 2000 ms after the unplug for HomeActivity to finish.
        Session.await(home::isFinishing, 2000);
        assertFalse(MyApp.driver.isConnected());
    }

    @Test
    public void silentBreakerTimesOutAfter10s() throws InterruptedException {
        start(table(1)).silent = true;
        // idleFor advances the paused main looper's clock by 10 s, so the timeout fires without a
        // real 10 s wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("获取数据超时！", ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
    }

    @Test
    public void settingsWriteIrAndIsdToTheBreakerAndHomeShowsThem() throws InterruptedException {
        Breaker breaker = start(table(1));
        // The same dialog object is checked again after the write.
        Dialog loading = polled();
        home.findViewById(R.id.btn_parameter_protect_set).performClick();
        Project2ParameterSetActivity set = setup(Project2ParameterSetActivity.class,
                shadowOf(home).getNextStartedActivity());

        ((Spinner) set.findViewById(R.id.sp_ir)).setSelection(8);     // 90 A
        ((Spinner) set.findViewById(R.id.sp_isd)).setSelection(5);    // 6 xIr
        // send builds the frame from both changed spinners plus the untouched tr, Ii and IrN and
        // the cached tsd and ip.
        set.findViewById(R.id.btn_parameter_send).performClick();
        // Ir 90 A low word first, tr, Isd 6, tsd, Ii, ip, IrN in hundredths
        assertArrayEquals(new int[]{9000, 0, 1200, 600, 20, 1000, 110, 50},
                Arrays.copyOfRange(breaker.registers, 0x78, 0x80));
        // The "show" event from send brings the loading dialog back up.
        assertTrue(loading.isShowing());
        // Passes only once a later poll has read the new block back and closed the dialog.
        Session.await(() -> !loading.isShowing() && text(R.id.tv_home_ir).equals("Ir: 90 A"), 10000);
        assertEquals("Isd: 6 xIr", text(R.id.tv_home_isd));
    }
}
