/*
 * Exercises three place screens that share one place search: the maps widget (app 4), the two My
 * Places entries (apps 10 and 11) and the world clock (app 8). HostGeocoder, installed as a
 * shadow, knows only the three places added before each test, so any other query finds nothing.
 * The search helper follows the intent a screen started, runs the search screen and hands its
 * result back with receiveResult. That hand-back is how a picked place reaches the caller's field
 * or slot. Watch messages are read from GarminConnectStandIn and cleared after each test.
 */
package com.jaldaren.r485.mapsr485companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;
import java.util.Map;

/** Maps Widget, My Places and World Clock, with the place search they share. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class PlacesTest {

    @Before
    public void places() {
        // Paris is added twice so that the query "paris" has two matches and the pick index
        // matters.
        HostGeocoder.add("Paris, France", 48.8566, 2.3522);
        HostGeocoder.add("Paris, Texas, USA", 33.6609, -95.5555);
        HostGeocoder.add("Liberty Island, New York, USA", 40.6892, -74.0445);
        // The clock is advanced before each test so that sends made right after a screen opens are
        // not held back.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
    }

    @After
    public void resetWatch() {
        GarminConnectStandIn.reset();
    }

    /** In the search screen that `caller` opened: types the query and taps match `pick`. */
    private static void search(Activity caller, String query, int pick) {
        // peek leaves the intent queued for followStarted and keeps a copy so the result can be
        // matched to its request.
        Intent asked = shadowOf(caller).peekNextStartedActivity();
        MapsActivity_SearchPlace search = (MapsActivity_SearchPlace) Screens.followStarted(caller);
        ((EditText) search.findViewById(R.id.txtSearchPlace)).setText(query);
        search.findViewById(R.id.btnSearchPlace).performClick();
        ListView matches = search.findViewById(R.id.lstSearchPlaceResults);
        // performItemClick needs a row view. getView builds one from the adapter, and pick serves
        // as both position and id.
        matches.performItemClick(matches.getAdapter().getView(pick, null, matches), pick, pick);
        // A tapped match ends the search screen, which makes its result code and intent ready to
        // hand back.
        assertTrue(search.isFinishing());
        shadowOf(caller).receiveResult(asked, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // idle runs any work the caller posted when it received the result.
        Screens.idle();
    }

    private static EditText field(Activity a) {
        return a.findViewById(R.id.txtLatitudeLongitude);
    }

    @Test
    public void mapsWidgetSendsTheSearchedPlaceAsDestination() {
        Activity widget = Screens.openApp(4);
        // Match 1 of "paris" is the Texas entry, so its coordinates fill the field as "lat,lon".
        search(widget, "paris", 1);
        assertEquals("33.6609,-95.5555", field(widget).getText().toString());
        ((Switch) widget.findViewById(R.id.switch1)).setChecked(true);
        widget.findViewById(R.id.btnSendMapsWidget).performClick();
        Map<Object, Object> sent = Screens.lastSent();
        // Coordinates are sent as floats, so they are compared with float literals.
        assertEquals(33.6609f, sent.get("Lat"));
        assertEquals(-95.5555f, sent.get("Lon"));
        assertEquals(1, sent.get("Des"));
        assertEquals(0, sent.get("m_Unlock"));
    }

    @Test
    public void mapsWidgetTakesTypedCoordinatesAndAddressesAndRejectsTheRest() {
        Activity widget = Screens.openApp(4);
        // Hemisphere letters and a semicolon separator are accepted: S33.9 becomes latitude -33.9.
        field(widget).setText("S33.9; E18.4");
        widget.findViewById(R.id.btnSendMapsWidget).performClick();
        assertEquals(-33.9f, Screens.lastSent().get("Lat"));
        assertEquals(-1, Screens.lastSent().get("Des"));

        Locale phone = Locale.getDefault();
        // Under a German locale the address still resolves through the geocoder. The phone's
        // locale is restored right after the click so later tests are unaffected.
        Locale.setDefault(Locale.GERMANY);
        field(widget).setText("Liberty Island");
        widget.findViewById(R.id.btnSendMapsWidget).performClick();
        Locale.setDefault(phone);
        assertEquals(40.6892f, Screens.lastSent().get("Lat"));
        assertEquals(-74.0445f, Screens.lastSent().get("Lon"));

        int sent = GarminConnectStandIn.getSentMessages().size();
        field(widget).setText("abc");
        widget.findViewById(R.id.btnSendMapsWidget).performClick();
        assertEquals("Invalid input", ShadowToast.getTextOfLatestToast());
        // "95,10" parses as a number pair, but a latitude of 95 lies outside -90..90, so it is
        // refused the same way as non-coordinate text.
        field(widget).setText("95,10");
        widget.findViewById(R.id.btnSendMapsWidget).performClick();
        assertEquals("Invalid input", ShadowToast.getTextOfLatestToast());
        field(widget).setText("Atlantis");
        widget.findViewById(R.id.btnSendMapsWidget).performClick();
        // "Atlantis" is unknown to the geocoder, giving "Not found". None of the three refused
        // inputs sends anything.
        assertEquals("Not found", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, GarminConnectStandIn.getSentMessages().size());
    }

    @Test
    public void searchWithoutMatchOrCancelledReturnsNothing() {
        Activity widget = Screens.openApp(4);
        // The search is driven by hand here because the shared helper expects a match to be
        // tapped.
        Intent asked = shadowOf(widget).peekNextStartedActivity();
        MapsActivity_SearchPlace search = (MapsActivity_SearchPlace) Screens.followStarted(widget);
        ((EditText) search.findViewById(R.id.txtSearchPlace)).setText("Atlantis");
        search.findViewById(R.id.btnSearchPlace).performClick();
        assertEquals("Not found", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) search.findViewById(R.id.lstSearchPlaceResults)).getAdapter().getCount());
        // With no match the search screen stays open. Only back ends it, with RESULT_CANCELED.
        assertFalse(search.isFinishing());

        search.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
        // A cancelled result with no intent leaves the caller's field empty.
        shadowOf(widget).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertEquals("", field(widget).getText().toString());
    }

    @Test
    public void myPlacesSendsToTheWatchAppOfEachEntry() {
        // Apps 10 and 11 share one layout. The label shows which entry is open by its name in
        // APP_NAME_ARRAY.
        for (int app : new int[] {10, 11}) {
            Activity places = Screens.openApp(app);
            assertEquals(MainActivity.APP_NAME_ARRAY[app], ((TextView) places.findViewById(R.id.lblWhichAppMapsWidget)).getText());
            // The advanced search button starts the search screen that the helper then follows.
            places.findViewById(R.id.btnMapsWidgetAdvancedSearch).performClick();
            search(places, "france", 0);
            places.findViewById(R.id.btnSendMapsWidget).performClick();
            assertEquals(48.8566f, Screens.lastSent().get("aLat"));
            assertEquals(2.3522f, Screens.lastSent().get("aLon"));
        }
        // Each entry sends to its own application id: message 0 comes from app 10 and message 1
        // from app 11.
        assertEquals("YOUR_MY_PLACES_WIDGET_ID", GarminConnectStandIn.getSentMessages().get(0).applicationId);
        assertEquals("YOUR_MY_PLACES_APP_ID", GarminConnectStandIn.getSentMessages().get(1).applicationId);
    }

    @Test
    public void worldClockStoresTheSearchedPlaceInTheChosenSlotAndSendsAllNine() {
        Activity clock = Screens.openApp(8);
        // btnAdd opens the search. After a match is picked, a slot dialog appears, and row 2 is
        // slot 3.
        clock.findViewById(R.id.btnAdd).performClick();
        search(clock, "liberty", 0);
        Screens.clickItem(Screens.dialog(), 2);
        assertTrue(((TextView) clock.findViewById(R.id.lblLocation3)).getText().toString().startsWith("3)  Liberty Island, New York, USA"));

        // A second opening still shows slot 3 with its coordinates, so the slot was stored, not
        // only drawn.
        Activity again = Screens.openApp(8);
        assertTrue(((TextView) again.findViewById(R.id.lblLocation3)).getText().toString().contains("Lat: 40.6892, Lon: -74.0445"));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        again.findViewById(R.id.btnSend).performClick();
        Map<Object, Object> sent = Screens.lastSent();
        // The message has 19 keys, covering the nine slots and the unlock flag. Slot 1 already
        // holds 50.837, a value that no search in this test supplied.
        assertEquals(19, sent.size());
        assertEquals(40.6892f, sent.get("m_Location_03_lat"));
        assertEquals(50.837f, sent.get("m_Location_01_lat"));
        assertEquals(0, sent.get("m_UNLOCKED"));
    }
}
