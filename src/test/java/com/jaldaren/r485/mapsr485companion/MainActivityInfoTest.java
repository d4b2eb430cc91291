package com.jaldaren.r485.mapsr485companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Tests the tour screen opened from the main screen's info button, reading its title to see which
 * app or image is shown. Next, Previous, horizontal swipes and the app chooser move through the
 * tour. The second test checks the wrap from the first app back to the last one, and that Previous
 * stays on the welcome page.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityInfoTest {

    private static MainActivityInfo openTour() {
        MainActivity main = Screens.launch();
        main.findViewById(R.id.btnInfo).performClick();
        return (MainActivityInfo) Screens.followStarted(main);
    }

    private static String title(MainActivityInfo info) {
        return ((TextView) info.findViewById(R.id.lblTitle)).getText().toString();
    }

    /**
     * Builds a drag at y 150: a down event, five moves at sixths of the way 10 ms apart, and an up
     * at toX 60 ms after the start. For a drag from 300 to 20 the moves pass x 253.3, 206.7, 160,
     * 113.3 and 66.7.
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 150, 0));
        for (int i = 1; i <= 5; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 6, 150, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 150, 0));
    }

    @Test
    public void stepsThroughImagesAndAppsBySwipeButtonsAndChoice() {
        MainActivityInfo info = openTour();
        assertEquals("Welcome!", title(info));

        info.findViewById(R.id.btnNext).performClick();
        // One Next leaves the welcome page, and three more reach Outdoor Master.
        assertEquals("Maps r.485", title(info));
        for (int i = 0; i < 3; i++) info.findViewById(R.id.btnNext).performClick();
        assertEquals("Outdoor Master", title(info));

        View layout = info.findViewById(R.id.mainRelativeLayoutInfo);
        // Two right-to-left swipes stay within Outdoor Master, while three left-to-right swipes go
        // back to Maps r.485.
        swipe(layout, 300, 20);
        swipe(layout, 300, 20);
        assertEquals("Outdoor Master", title(info));
        swipe(layout, 20, 300);
        swipe(layout, 20, 300);
        swipe(layout, 20, 300);
        assertEquals("Maps r.485", title(info));

        // on image 5 of Outdoor Master, choosing a one-image app starts at its first image
        for (int i = 0; i < 5; i++) info.findViewById(R.id.btnNext).performClick();
        info.findViewById(R.id.btnChooseApp).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals("Route planner", title(info));

        info.findViewById(R.id.btnDownloadApp).performClick();
        Intent store = shadowOf(info).getNextStartedActivity();
        assertEquals("https://apps.garmin.com/en-US/apps/YOUR_ROUTEPLANNER_STORE_ID", store.getDataString());
        // The store button opens the page without showing a toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void backFromTheFirstAppWrapsToTheLastAppsLastImage() {
        MainActivityInfo info = openTour();
        info.findViewById(R.id.btnNext).performClick();
        // Previous from the first app, Maps r.485, goes to Forecast, and Next from there returns
        // to the welcome page.
        info.findViewById(R.id.btnPrevious).performClick();
        assertEquals("Forecast", title(info));
        assertNull(ShadowToast.getLatestToast());
        info.findViewById(R.id.btnNext).performClick();
        assertEquals("Welcome!", title(info));
        info.findViewById(R.id.btnPrevious).performClick();
        assertEquals("Welcome!", title(info));
    }
}
