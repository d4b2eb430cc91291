package com.jaldaren.r485.mapsr485companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.garmin.android.connectiq.IQDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/**
 * Tests the pages of apps 30 and 33: their store and unlock buttons, and how a watch is chosen and
 * remembered in the default shared preferences. It also covers the dialog for a watch app that is
 * not installed, and watch messages shown as toasts until the page is destroyed.
 * GarminConnectStandIn is reset after each test because tests change its devices and missing apps.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityBasicUnlockTest {

    @After
    public void resetWatch() {
        GarminConnectStandIn.reset();
    }

    private static String savedDevice() {
        // Null when no device name has been saved.
        return PreferenceManager.getDefaultSharedPreferences(Screens.app()).getString("SHARED_PREF_DEVICE_NAME", null);
    }

    @Test
    public void storeButtonsOpenThePaidEditionAndTheAppsOwnPage() {
        // getNextStartedActivity removes the intent it returns, so each check reads the one
        // started by the click just before it.
        Activity page = Screens.openApp(30);
        page.findViewById(R.id.btnBuyActivityBasic).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.jaldaren.r485.mapsr485companion2",
                shadowOf(page).getNextStartedActivity().getDataString());
        page.findViewById(R.id.btnDownload).performClick();
        assertEquals("https://apps.garmin.com/en-US/apps/YOUR_ELEVATION_STORE_ID",
                shadowOf(page).getNextStartedActivity().getDataString());
        page.findViewById(R.id.btnUnlockActivityBasic).performClick();
        // The unlock button starts no activity at all.
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void oneWatchIsUsedAtOnceAndRemembered() {
        // Without setKnownDevices, opening the page alone saves fenix 6 and shows no chooser.
        Screens.openApp(33);
        assertEquals("fenix 6", savedDevice());
    }

    @Test
    public void severalWatchesGiveTheChooserAndTheChoiceIsRemembered() {
        GarminConnectStandIn.setKnownDevices(Arrays.asList(new IQDevice(1, "fenix 6"), new IQDevice(2, "Venu 2")));
        Screens.openApp(33);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // The chooser lists the watches in the order they were given.
        assertEquals("Venu 2", chooser.getListView().getAdapter().getItem(1));
        shadowOf(chooser).clickOnItem(1);
        assertEquals("Venu 2", savedDevice());
    }

    @Test
    public void missingWatchAppOffersItsStorePageAndWatchMessagesShow() {
        GarminConnectStandIn.setAppMissing("YOUR_SONOS_APP_ID", true);
        Activity page = Screens.openApp(33);
        AlertDialog notInstalled = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("\"Sonos\" is not installed on your Garmin.", shadowOf(notInstalled).getTitle().toString());
        notInstalled.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets anything the click queued on the main looper run before the started intent
        // is read.
        Screens.idle();
        Intent store = shadowOf(page).getNextStartedActivity();
        assertEquals("https://apps.garmin.com/en-US/apps/YOUR_SONOS_STORE_ID", store.getDataString());

        // A message from the watch returns true while the page listens, and it is shown as a toast
        // with CR LF added.
        assertTrue(GarminConnectStandIn.deliverFromWatch(new IQDevice(1, "fenix 6"), "YOUR_SONOS_APP_ID",
                Collections.<Object>singletonList("volume up")));
        assertEquals("volume up\r\n", ShadowToast.getTextOfLatestToast());

        // Once the page is destroyed, delivery returns false.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(page);
        assertFalse(GarminConnectStandIn.deliverFromWatch(new IQDevice(1, "fenix 6"), "YOUR_SONOS_APP_ID",
                Collections.<Object>singletonList("volume down")));
    }
}
