// A plain stand-in for the CH34x USB adapter and the breaker behind it (a device, not rebuilt), for
// Robolectric: this runner starts the app from its launcher with the stand-in plugged in and prints
// what the home, device and fault pages show. It is no test (surefire skips it unless named):
//   mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package com.example.myapplication.breaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.myapplication.Activity.HomeActivity;
import com.example.myapplication.Activity.OpenDeviceActivity;
import com.example.myapplication.Activity.ProjectSelectActivity;
import com.example.myapplication.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAdapterConnection.class, ShadowAdapterRequest.class})
public class StartApp {
    private Activity screen;

    @Test
    public void run() throws InterruptedException {
        // TGM1NE 100 A, frame 250, communication type; Ir 80 A, tr 12 s, Isd 4, Ii 10, IrN 0.5
        Breaker breaker = new Breaker()
                .set(0x0001, 250, 0x0103, 0, 1, 0x0120).set32(0x0008, 20240611).set(0x000a, 5)
                .set(0x000d, 2024, 611, 1, 2).set32(0x0011, 10000).set(0x0013, 1)
                .set(0x006d, 80).set(0x0081, 80)
                .set32(0x00c9, 5250).set32(0x00cb, 6125).set32(0x00cd, 7000).set32(0x00cf, 1230)
                .set(0x01b1, 3, 9600)
                .set(0x01f6, 3).set32(0x01f7, 123456).set32(0x01f9, 5000).set32(0x01fb, 4875)
                .set32(0x01fd, 0).set32(0x01ff, 0xffffffffL);
        for (int block : new int[]{0x0064, 0x0078}) {
            breaker.set32(block, 8000).set(block + 2, 1200, 400, 20, 1000, 110, 50);
        }
        new Ch34xAdapter(breaker).plug();

        Activity open = Robolectric.setupActivity(OpenDeviceActivity.class);
        ActivityController<ProjectSelectActivity> select =
                Robolectric.buildActivity(ProjectSelectActivity.class, shadowOf(open).getNextStartedActivity()).setup();
        select.get().findViewById(R.id.iv_tem5).performClick();
        Intent next = shadowOf(select.get()).getNextStartedActivity();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next).setup();
        screen = home.get();
        screen.findViewById(R.id.ll_event).performClick();    // device page; the fault page is made beside it
        // three rounds of polling, 2.5 s apart
        for (long end = System.currentTimeMillis() + 7500; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        show("== 首页 ", R.id.tv_protect_parameter1, R.id.tv_protect_parameter2);
        show("Ia: ", R.id.tv_Ia_value, "  Ib: ", R.id.tv_Ib_value, "  Ic: ", R.id.tv_Ic_value, "  In: ", R.id.tv_In_value);
        show(R.id.tv_home_ir, "  ", R.id.tv_home_tr, "  ", R.id.tv_home_isd, "  ", R.id.tv_home_ii, "  ",
                R.id.tv_home_irn, "  ", R.id.tv_home_ig);
        show("过载: ", R.id.iv_light_overload, "  报警: ", R.id.iv_light_alarm, "  Ir: ", R.id.iv_dial_ir,
                "  tr: ", R.id.iv_dial_tr);
        System.out.println("== 设备");
        ListView rows = screen.findViewById(R.id.list_device_tgm);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            System.out.println(((TextView) row.findViewById(R.id.tv_device_item)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.tv_device_value)).getText());
        }
        show("== 故障\n故障原因: ", R.id.tv_fault_value);
        show("A相 ", R.id.tv_current_phase_a, "  B相 ", R.id.tv_current_phase_b, "  C相 ", R.id.tv_current_phase_c,
                "  N相 ", R.id.tv_current_phase_n, "  接地 ", R.id.tv_current_ground);
        System.out.println("frames read by the breaker: " + breaker.frames.size() + ", bad CRC: " + breaker.badCrc);
        home.pause().stop().destroy();
        select.pause().stop().destroy();
    }

    /** One line of labels and the views' texts, or an image's drawable name. */
    private void show(Object... parts) {
        StringBuilder line = new StringBuilder();
        for (Object part : parts) {
            View view = part instanceof Integer ? screen.findViewById((Integer) part) : null;
            if (view instanceof ImageView) {
                int res = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
                line.append(screen.getResources().getResourceEntryName(res));
            } else {
                line.append(view != null ? ((TextView) view).getText() : part);
            }
        }
        System.out.println(line);
    }
}
