/*
 * Checks the to-do widget screen, app number 24. Edited tasks persist between openings, a sync
 * sends all tasks to the watch at most once per second, and with two known devices the screen
 * first asks which one to use. Sent messages are collected by GarminConnectStandIn, whose state is
 * cleared after each test.
 */
package com.jaldaren.r485.mapsr485companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.garmin.android.connectiq.IQDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityToDoWidgetTest {

    @After
    public void resetWatch() {
        // The known devices and sent messages are held statically, so without this reset they
        // would carry into the next test.
        GarminConnectStandIn.reset();
    }

    /**
     * Task numbers start at 1 while dialog rows start at 0, so task 2 is row 1.
     */
    private static void editTask(Activity todo, int task, String text) {
        todo.findViewById(R.id.btnEditTaskToDoWidget).performClick();
        Screens.clickItem(Screens.dialog(), task - 1);
        Screens.typeInDialog(text);
    }

    @Test
    public void editedTasksAreKeptAndSyncedOncePerSecond() {
        Activity todo = Screens.openApp(24);
        editTask(todo, 2, "Buy bread");
        // Reopening app 24 builds a fresh screen, so the text it shows must come from storage
        // rather than from the first screen's memory.
        assertTrue(((TextView) Screens.openApp(24).findViewById(R.id.lblAllTasksToDoWidget)).getText().toString()
                .contains("Task 2:\nBuy bread"));

        // The clock moves well past start-up so that the first sync is sent at once.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        todo.findViewById(R.id.btnSyncToDoWidget).performClick();
        Map<Object, Object> sent = Screens.lastSent();
        // The message has 16 keys: the task texts plus m_Unlock. Slots that were never edited,
        // such as 15, hold a dot.
        assertEquals(16, sent.size());
        assertEquals("Buy bread", sent.get("m_ToDo_02_txt"));
        assertEquals(".", sent.get("m_ToDo_15_txt"));
        assertEquals(0, sent.get("m_Unlock"));

        int count = GarminConnectStandIn.getSentMessages().size();
        // Only 500 ms after the last send, the click sends nothing. Another 600 ms brings the gap
        // to 1.1 s, and the next click sends exactly one message.
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        todo.findViewById(R.id.btnSyncToDoWidget).performClick();
        assertEquals(count, GarminConnectStandIn.getSentMessages().size());
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        todo.findViewById(R.id.btnSyncToDoWidget).performClick();
        assertEquals(count + 1, GarminConnectStandIn.getSentMessages().size());
    }

    @Test
    public void twoWatchesGiveTheChooserAndTheChosenOneGetsTheTasks() {
        GarminConnectStandIn.setKnownDevices(Arrays.asList(new IQDevice(1, "fenix 6"), new IQDevice(2, "Venu 2")));
        Activity todo = Screens.openApp(24);
        // Row 1 of the device chooser is the second known device, and that device then receives
        // the sync.
        Screens.clickItem(Screens.dialog(), 1);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        todo.findViewById(R.id.btnSyncToDoWidget).performClick();
        assertEquals("Venu 2", GarminConnectStandIn.getSentMessages().get(0).device.getFriendlyName());
        todo.findViewById(R.id.btnDownloadToDoWidget).performClick();
        // The download button starts an activity whose address is compared as a string.
        assertEquals("https://apps.garmin.com/en-US/apps/bd57da88-6530-4360-a07a-c43cd8f89643", Screens.lastStarted(todo));
    }
}
