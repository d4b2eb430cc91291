/*
 * Runs the calendar screen and CalendarBuilder in Robolectric against a provider registered under
 * CalendarContract.AUTHORITY that serves the rows in the static Calendars.EVENTS list. phone()
 * runs before each test: it sets the default zone to UTC, moves the clock to NOW and empties the
 * list. Each test then adds rows through event(). reset() restores the zone and clears what
 * GarminConnectStandIn recorded.
 */
package com.jaldaren.r485.mapsr485companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** The calendar screen and CalendarBuilder, over a calendar provider that the test plays. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /** The phone's calendar: instances whose begin lies in the window the URI asks for. */
    public static class Calendars extends QueryOnlyProvider {
        /**
         * Static, so the provider instance Robolectric creates sees the test's rows. Each row must
         * match the app's projection in length, because MatrixCursor.addRow rejects a row of
         * another width.
         */
        static final List<Object[]> EVENTS = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            List<String> path = uri.getPathSegments();
            // In an instances URI (instances/when/begin/end), segments 2 and 3 are the window
            // bounds in milliseconds.
            long from = Long.parseLong(path.get(2)), to = Long.parseLong(path.get(3));
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] event : EVENTS)
                if ((Long) event[1] >= from && (Long) event[1] <= to) cursor.addRow(event);
            return cursor;
        }
    }

    /** 15:00 UTC on 17 Dec 2026, the phone's "now". */
    private static final ZonedDateTime NOW = ZonedDateTime.of(2026, 12, 17, 15, 0, 0, 0, ZoneOffset.UTC);
    /**
     * TimeZone.setDefault changes the zone for the whole JVM, so the old zone is kept here and
     * restored in reset().
     */
    private TimeZone zone;

    @Before
    public void phone() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Advances the shadow clock by the gap to NOW, so System.currentTimeMillis() reads NOW.
        ShadowSystemClock.advanceBy(Duration.ofMillis(NOW.toInstant().toEpochMilli() - ShadowSystem.currentTimeMillis()));
        // The list is static and outlives each test.
        Calendars.EVENTS.clear();
        Robolectric.setupContentProvider(Calendars.class, CalendarContract.AUTHORITY);
    }

    @After
    public void reset() {
        TimeZone.setDefault(zone);
        GarminConnectStandIn.reset();
    }

    private static void event(long id, ZonedDateTime begin, String title, String calendar, boolean allDay) {
        // Begin is an epoch instant, so the same row gives other local hours when a test changes
        // the default zone.
        Calendars.EVENTS.add(new Object[] {id, begin.toInstant().toEpochMilli(), title, calendar, allDay ? 1 : 0});
    }

    private static void twoCalendars() {
        event(1, NOW.plusDays(1).withHour(9), "Meeting", "Work", false);
        // 04:00 lies before NOW's 15:00.
        event(2, NOW.withHour(4), "Early run", "Home", false);
        event(3, NOW.withHour(18), "Dinner", "Home", false);
        // Same begin and calendar as Meeting.
        event(4, NOW.plusDays(1).withHour(9), "Meeting copy", "Work", false);
        event(5, NOW.plusDays(2).withHour(0), "Holiday", "Home", true);
    }

    private static String events(Activity calendar) {
        return ((TextView) calendar.findViewById(R.id.lblEvents)).getText().toString();
    }

    @Test
    public void eventsOfTheChosenCalendarsListAndReachTheWatchLocked() {
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.READ_CALENDAR);
        twoCalendars();
        Activity calendar = Screens.openApp(14);
        String shown = events(calendar);
        // Early run began before NOW.
        assertFalse(shown.contains("Early run"));
        // Listed by begin: Dinner 17 Dec 18:00, then Meeting 18 Dec 09:00, then Holiday 19 Dec.
        assertTrue(shown.indexOf("Dinner") < shown.indexOf("Meeting") && shown.indexOf("Meeting") < shown.indexOf("Holiday"));
        assertFalse(shown.contains("Meeting copy"));

        calendar.findViewById(R.id.btnSelectCalendar).performClick();
        AlertDialog choose = (AlertDialog) Screens.dialog();
        // Home comes first even though the Work event was added first.
        assertEquals("Home", choose.getListView().getAdapter().getItem(0));
        Screens.clickItem(choose, 0);
        choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertFalse(events(calendar).contains("Dinner"));
        // A freshly opened screen also lacks Dinner, so the choice outlives this activity.
        assertFalse(events(Screens.openApp(14)).contains("Dinner"));

        calendar.findViewById(R.id.btnSendCalendar).performClick();
        Map<Object, Object> sent = Screens.lastSent();
        // With only Work chosen, the message carries just Meeting, day 18 at hour 9 UTC. Its text
        // starts with placeholders instead of titles.
        assertEquals(8, sent.size());
        assertEquals(Arrays.asList(18), sent.get("m_AllEvents_D"));
        assertEquals(Arrays.asList(9), sent.get("m_AllEvents_HH"));
        assertTrue(((String) sent.get("m_AllEvents_TXT")).startsWith("Unlock to see details#Unlock to see details#"));

        // Nine taps on the debug label copy a dump to the clipboard; only its first two lines are
        // checked.
        for (int i = 0; i < 9; i++) calendar.findViewById(R.id.lblDebugCalendar).performClick();
        assertTrue(Screens.clipboard().startsWith("[18]\n[12]\n"));
    }

    @Test
    public void withoutPermissionNothingIsReadAndSendAsksAgain() {
        twoCalendars();
        Activity calendar = Screens.openApp(14);
        assertEquals(Manifest.permission.READ_CALENDAR, shadowOf(calendar).getLastRequestedPermission().requestedPermissions[0]);
        // Consumes the activity that the permission request started, so the later checks see only
        // what comes after.
        shadowOf(calendar).getNextStartedActivity();
        // the system's answer: the request is over, and it was denied
        ReflectionHelpers.setField(calendar, "mHasCurrentPermissionsRequest", false);
        // -1 is PackageManager.PERMISSION_DENIED.
        calendar.onRequestPermissionsResult(42, new String[] {Manifest.permission.READ_CALENDAR}, new int[] {-1});
        assertEquals("", events(calendar));
        // After the denial the list stays empty and nothing else is started.
        assertEquals(null, shadowOf(calendar).getNextStartedActivity());

        calendar.findViewById(R.id.btnSendCalendar).performClick();
        // Send asks for the permission again instead of sending.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(calendar).getNextStartedActivity().getAction());
        for (int i = 0; i < 9; i++) calendar.findViewById(R.id.lblDebugCalendar).performClick();
        // Without the permission, nothing reaches the watch.
        assertTrue(GarminConnectStandIn.getSentMessages().isEmpty());
    }

    private static CalendarBuilder build(List<String> calendars) {
        ZonedDateTime end = NOW.plusDays(365);
        // Months are zero-based here. NOW gives 2026, 11, 17 and the end, 365 days later, gives
        // 2027, 11, 17, both at 00:00. A null list takes every calendar.
        return new CalendarBuilder(Screens.app(), NOW.getYear(), NOW.getMonthValue() - 1, NOW.getDayOfMonth(), 0, 0,
                end.getYear(), end.getMonthValue() - 1, end.getDayOfMonth(), 0, 0, true, calendars);
    }

    @Test
    public void builderOrdersDropsDuplicatesAndKeepsAllDayDates() {
        // New York is UTC-5 in December, so timed events move back five hours.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        twoCalendars();
        String title = "An event title that runs well past the fifty characters that are kept";
        event(6, NOW.plusDays(3).withHour(10), title, "Home", false);
        event(7, NOW.plusDays(4).withHour(10), null, "Home", false);
        CalendarBuilder built = build(null);
        // Dinner (18:00 UTC) becomes 13:00 on the 17th, Meeting 04:00 on the 18th, and the two
        // 10:00 UTC events 05:00 on the 20th and 21st. The all-day Holiday keeps day 19, hour 0.
        // Early run falls at 23:00 on the 16th locally and is left out, and Meeting copy is
        // dropped.
        assertEquals(Arrays.asList(17, 18, 19, 20, 21), built.CalendarBuilder_HASMAP.get("m_AllEvents_D"));
        assertEquals(Arrays.asList(false, false, true, false, false), built.CalendarBuilder_HASMAP.get("m_AllEvents_IsAllDay"));
        assertEquals(Arrays.asList(13, 4, 0, 5, 5), built.CalendarBuilder_HASMAP.get("m_AllEvents_HH"));
        // Each title is cut to 50 characters and followed by '#'. The null title gives an empty
        // entry, hence the closing "##".
        assertEquals("Dinner#Meeting#Holiday#" + title.substring(0, 50) + "##", built.CalendarBuilder_HASMAP.get("m_AllEvents_TXT"));
        assertEquals(Arrays.asList("Home", "Work"), built.m_CalendarNames_ALL);
    }

    @Test
    public void builderCapsAtEightyEventsOfTheChosenCalendars() {
        // Each Work event starts 30 minutes after an Other event, so the two calendars interleave.
        for (int i = 0; i < 100; i++) {
            event(i, NOW.plusHours(i + 1), "Other " + i, "Other", false);
            event(1000 + i, NOW.plusHours(i + 1).plusMinutes(30), "Work " + i, "Work", false);
        }
        CalendarBuilder built = build(Arrays.asList("Work"));
        List<?> days = (List<?>) built.CalendarBuilder_HASMAP.get("m_AllEvents_D");
        // Of the 100 Work events, 80 are kept, starting with the earliest, Work 0 at 16:30.
        assertEquals(80, days.size());
        assertTrue(((String) built.CalendarBuilder_HASMAP.get("m_AllEvents_TXT")).startsWith("Work 0#"));
        // The name list still holds every calendar found, not only the chosen one.
        assertEquals(Arrays.asList("Other", "Work"), built.m_CalendarNames_ALL);
    }
}
