/*
 * Taps each product image on the selection screen and checks the selection number it stores in
 * Cache and the screen it starts next.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.example.myapplication.Activity.HomeActivity;
import com.example.myapplication.Activity.Project1SearchActivity;
import com.example.myapplication.Activity.ProjectSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProjectSelectActivityTest {

    @Test
    public void productImagesRecordTheChoiceAndOpenItsFirstScreen() {
        ProjectSelectActivity activity = Robolectric.setupActivity(ProjectSelectActivity.class);

        // The tew5 image stores 1 and opens the BLE search screen.
        activity.findViewById(R.id.iv_tew5).performClick();
        assertEquals(1, Cache.getSelected());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Project1SearchActivity.class.getName(), next.getComponent().getClassName());

        // The tem5 image stores 2 and opens HomeActivity. The first intent was already taken off
        // the queue, so this call reads the second one.
        activity.findViewById(R.id.iv_tem5).performClick();
        assertEquals(2, Cache.getSelected());
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
