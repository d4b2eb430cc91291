package com.jaldaren.r485.mapsr485companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Spinner;


import com.garmin.android.connectiq.IQDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

/**
 * Tests the data field page of app 5. A chosen field is sent to the watch and shown again on
 * reopening. Without a watch, Send reports the failure instead of success. The clock is advanced
 * before each Send.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityMapsActTest {

    @After
    public void resetWatch() {
        GarminConnectStandIn.reset();
    }

    @Test
    public void chosenFieldsAreSentAndKept() {
        Activity lite = Screens.openApp(5);
        Spinner first = lite.findViewById(R.id.spnDataScreen_01_Field_01);
        // Field 1 starts at Timer; position 3 is Average HR, as the reopened page shows.
        assertEquals("Timer", first.getSelectedItem());
        first.setSelection(3);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        lite.findViewById(R.id.btnSend).performClick();
        // Sixteen ';'-terminated field positions, the first being the 3 just chosen.
        assertEquals("3;16;17;8;14;11;15;13;27;25;0;10;26;18;24;7;", Screens.lastSent().get("m_ChosenFields_str"));
        assertEquals(0, Screens.lastSent().get("m_Unlock"));

        Activity again = Screens.openApp(5);
        assertEquals("Average HR", ((Spinner) again.findViewById(R.id.spnDataScreen_01_Field_01)).getSelectedItem());
        // Back on the reopened page leaves its scroller visible.
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, again.findViewById(R.id.scroller_id).getVisibility());
        again.findViewById(R.id.btnUnlockMapsActivity).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.jaldaren.r485.mapsr485companion2", Screens.lastStarted(again));
    }

    @Test
    public void withoutAWatchSendIsNotReportedAsSent() {
        // With no known watch nothing is sent, and the failure toast replaces the success one.
        GarminConnectStandIn.setKnownDevices(Collections.<IQDevice>emptyList());
        Activity lite = Screens.openApp(5);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        lite.findViewById(R.id.btnSend).performClick();
        // Idling runs anything queued on the main looper before the sent messages and toasts are
        // read.
        Screens.idle();
        assertTrue(GarminConnectStandIn.getSentMessages().isEmpty());
        assertFalse(ShadowToast.showedToast("Data sent to watch"));
        assertEquals("Message not sent: FAILURE_INVALID_DEVICE", ShadowToast.getTextOfLatestToast());
    }
}
