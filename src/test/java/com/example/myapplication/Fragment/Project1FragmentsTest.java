/*
 * Hosts each product 1 page fragment in a bare FragmentActivity and reads row text through the
 * fragment's list adapter, checking row counts and sample cells.
 */
package com.example.myapplication.Fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.example.myapplication.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * No screen of the app hosts the product 1 pages, so a plain activity hosts each here.
 */
@RunWith(RobolectricTestRunner.class)
public class Project1FragmentsTest {

    private static ListView host(Fragment fragment, int listId) {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // commitNow attaches the fragment synchronously, so getView() is already non-null on the
        // next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView().findViewById(listId);
    }

    private static String text(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void pagesListTheirRows() {
        ListView device = host(new Project1DeviceFragment(), R.id.list_device);
        // The device page lists 11 fixed labels; the value column of the last row shows the
        // software version label.
        assertEquals(11, device.getAdapter().getCount());
        assertEquals("生产商：", text(device, 0, R.id.tv_device_information));
        assertEquals("软件版本号：", text(device, 10, R.id.tv_device_information_parameter));

        ListView event = host(new Project1EventFragment(), R.id.list_event);
        // The event and service pages fill their rows from the position itself: row 42 shows "42",
        // and the last rows show "99" and "9".
        assertEquals(100, event.getAdapter().getCount());
        assertEquals("42", text(event, 42, R.id.tv_alarm_time));
        assertEquals("99", text(event, 99, R.id.tv_alarm_type));

        ListView service = host(new Project1MyServiceFragment(), R.id.list_service);
        assertEquals(10, service.getAdapter().getCount());
        assertEquals("9", text(service, 9, R.id.tv_myService_name));
    }
}
