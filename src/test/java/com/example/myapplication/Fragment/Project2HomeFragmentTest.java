/*
 * Checks how Project2HomeFragment draws its alarm lights, Ir text and Ir pointer from values
 * written straight into Cache2. Before each test, Cache2 is cleared, marked virgin and given ip
 * 1.1, and a new fragment is attached to a bare FragmentActivity. Each test then changes Cache2
 * and calls refresh() itself, so nothing depends on device traffic. Lights are compared by the
 * drawable resource each ImageView was loaded from.
 */
package com.example.myapplication.Fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.example.myapplication.Cache2;
import com.example.myapplication.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The home page's rules for the lights and the Ir pointer, on values set straight in Cache2.
 */
@RunWith(RobolectricTestRunner.class)
public class Project2HomeFragmentTest {
    /**
     * JUnit makes a new test instance for each test, so each test hosts its own fragment.
     */
    private final Project2HomeFragment home = new Project2HomeFragment();

    @Before
    public void host() {
        // Cache2 is static and keeps values between tests, so it is reset before the fragment is
        // attached.
        Cache2.clear_cache();
        Cache2.setVirgin(true);
        Cache2.setProtection_parameters_ip("1.1");
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
    }

    private int light(int id) {
        ImageView view = home.getView().findViewById(id);
        // getCreatedFromResId returns the resource id the drawable came from, which lets the
        // lights be compared with R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) home.getView().findViewById(id)).getText().toString();
    }

    /** Four-pole knob type, Ir 100 A, ip 1.1: the neutral lights weigh In alone, against IrN. */
    @Test
    public void neutralLightsFollowTheNeutralCurrentAndIrN() {
        Cache2.setKnob_quantity(4);
        Cache2.setRated_current(100);
        Cache2.setProtection_parameters_ir("100");
        Cache2.setProtection_parameters_irn("0.5");
        Cache2.setRunning_current_ia("60");    // over 0.5 × 110 A, yet an ordinary phase current
        Cache2.setRunning_current_in("10");
        home.refresh();
        // In and IrN stay below the neutral limit here, so both lights stay off even though phase
        // A carries 60 A.
        assertEquals(R.drawable.alarm_light_off, light(R.id.iv_light_overload));
        assertEquals(R.drawable.alarm_light_off, light(R.id.iv_light_alarm));

        Cache2.setRunning_current_in("60");    // over 55 A and 52.5 A
        home.refresh();
        assertEquals(R.drawable.alarm_light_on, light(R.id.iv_light_overload));
        assertEquals(R.drawable.alarm_light_on, light(R.id.iv_light_alarm));

        Cache2.setProtection_parameters_irn("0");    // neutral protection off
        home.refresh();
        // An IrN of "0" is shown as "off" and turns both neutral lights off, even though In is
        // still 60 A.
        assertEquals("IrN: off", text(R.id.tv_home_irn));
        assertEquals(R.drawable.alarm_light_off, light(R.id.iv_light_overload));
        assertEquals(R.drawable.alarm_light_off, light(R.id.iv_light_alarm));
    }

    @Test
    public void refreshTakesDecimalOrMissingIrAndRatingsOutsideTheTable() {
        Cache2.setKnob_quantity(3);    // 通讯型, Ir between the steps 40 and 45 of 100 A
        Cache2.setRated_current(100);
        Cache2.setProtection_parameters_ir("42.5");
        home.refresh();
        assertEquals("Ir: 42.5 A", text(R.id.tv_home_ir));
        // The rotation must match exactly, with a tolerance of 0, for an Ir that lies between two
        // table steps.
        assertEquals(216f, home.getView().findViewById(R.id.iv_pointer_ir).getRotation(), 0f);

        Cache2.setRated_current(0);    // neither the rating nor Ir read yet
        Cache2.setProtection_parameters_ir("");
        home.refresh();
        // With no rating and no Ir, the label still follows the knob quantity: 3 gives the
        // communicating type and 2 the knob type.
        assertEquals("(通讯型)", text(R.id.tv_protect_parameter2));
        Cache2.setKnob_quantity(2);
        home.refresh();
        assertEquals("(旋钮型)", text(R.id.tv_protect_parameter2));
    }
}
