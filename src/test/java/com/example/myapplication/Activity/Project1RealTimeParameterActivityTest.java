/*
 * Tests the real-time parameter screen, which builds its grid from the parameter list held in
 * Cache. open() seeds 15 rows of hex text into Cache and then runs the activity through setup().
 * The first test reads rows back from the grid's adapter to check decimal conversion and the unit
 * chosen by each row's position. The second test checks both ways the screen closes: its close
 * image and a HOME_ACTIVITY_FINISH event on the default EventBus. Each activity is taken to
 * destroy before the next one is opened.
 */
package com.example.myapplication.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.zenmerel.ch34xuartdriver.CH34xUARTDriver;

import com.example.myapplication.Beans.ParameterBean;
import com.example.myapplication.Cache;
import com.example.myapplication.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Project1RealTimeParameterActivityTest {

    private ActivityController<Project1RealTimeParameterActivity> open() {
        List<ParameterBean> beans = new ArrayList<>();
        // Row 0 "01f4", row 3 "0000", row 13 "0062", the rest "000a".
        for (int i = 0; i < 15; i++) {
            ParameterBean bean = new ParameterBean();
            bean.setParameter_name("参数" + i);
            bean.setParameter_value(i == 0 ? "01f4" : i == 3 ? "0000" : i == 13 ? "0062" : "000a");
            beans.add(bean);
        }
        // The list is stored before setup(), so the rows are already in place when the activity is
        // created.
        Cache.setParameterBeans(beans);
        return Robolectric.buildActivity(Project1RealTimeParameterActivity.class).setup();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void gridShowsDecimalValuesWithUnitsByPosition() {
        ActivityController<Project1RealTimeParameterActivity> controller = open();
        GridView grid = controller.get().findViewById(R.id.grid_parameter);
        assertEquals(15, grid.getAdapter().getCount());
        // Each row is {position, name, value, unit}. 0x01f4 shows as "500" with "A". Row 13's 98
        // shows as "0.98" with no unit. Row 3's zero shows "-" with an empty unit.
        String[][] expected = {{"0", "参数0", "500", "A"}, {"3", "参数3", "-", ""}, {"4", "参数4", "10", "V"},
                {"7", "参数7", "10", "℃"}, {"12", "参数12", "10", "kvar"}, {"13", "参数13", "0.98", ""},
                {"14", "参数14", "10", "Hz"}};
        for (String[] row : expected) {
            // A null convertView makes the adapter inflate a fresh row, so each check reads a
            // newly bound view.
            View view = grid.getAdapter().getView(Integer.parseInt(row[0]), null, grid);
            assertEquals(row[1], text(view, R.id.tv_parameter_name));
            assertEquals(row[2], text(view, R.id.tv_paramerter_value));
            assertEquals(row[3], text(view, R.id.tv_paramerter_unit));
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void closesOnItsImageAndOnHomeActivityFinish() throws InterruptedException {
        ActivityController<Project1RealTimeParameterActivity> controller = open();
        controller.get().findViewById(R.id.iv_activity_real_time_close).performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();

        // A second, fresh activity checks the event path separately from the click path.
        controller = open();
        EventBus.getDefault().post(new CH34xUARTDriver.MessageEvent("HOME_ACTIVITY_FINISH"));
        // Delivered on an EventBus worker thread.
        for (int i = 0; i < 100 && !controller.get().isFinishing(); i++) {
            Thread.sleep(20);
        }
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }
}
