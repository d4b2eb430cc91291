package com.jaldaren.r485.mapsr485companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Button;

import com.garmin.android.connectiq.IQDevice;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Tests the phone book page of app 21 against a contacts provider registered in the test. pick()
 * taps a slot, answers the contact picker with a data URI and checks that the app closed the
 * cursor. Tests cover the READ_CONTACTS permission flow and the message synced to the watch. They
 * also cover copying that message to the clipboard, removing a slot, contacts without a number, a
 * missing watch and a watch app that is not installed.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityPhoneBookTest {

    /** The phone's contacts: content://com.android.contacts/data/<number of the row>. */
    public static class Contacts extends QueryOnlyProvider {
        /**
         * Rows follow the cursor columns: id, name, has-number flag and number. Ann has a number,
         * Bob's flag is 0 and Cy's flag is not a digit; both of these leave a slot empty.
         */
        static final Object[][] ROWS = {{"1", "Ann", "1", "+43 555 0101"}, {"2", "Bob", "0", null}, {"3", "Cy", "?", null}};
        /**
         * The last cursor returned, kept so pick() can check that the app closed it; being static,
         * it outlives a single test.
         */
        static Cursor last;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            // The URI's last segment is a 1-based row, so data/1 gives Ann; projection, selection
            // and sort are ignored. A segment of 0 or above 3 throws
            // ArrayIndexOutOfBoundsException.
            cursor.addRow(ROWS[Integer.parseInt(uri.getLastPathSegment()) - 1]);
            return last = cursor;
        }
    }

    @After
    public void resetWatch() {
        GarminConnectStandIn.reset();
    }

    private static Activity openWithContacts() {
        // The provider is registered for the contacts authority before the page opens, so the
        // app's contact queries reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        return Screens.openApp(21);
    }

    /** Taps a slot and answers the contact picker with contact `row`. */
    private static void pick(Activity book, int slotId, int row) {
        book.findViewById(slotId).performClick();
        Intent picker = shadowOf(book).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // The result reaches the page as if the picker had returned the chosen row's data URI.
        shadowOf(book).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/" + row)));
        assertTrue(Contacts.last.isClosed());
    }

    private static String slot(Activity book, int id) {
        return ((Button) book.findViewById(id)).getText().toString();
    }

    @Test
    public void pickedContactsReachTheWatchAndRemovedSlotsEmpty() {
        // The permission is granted first; otherwise a slot tap requests it instead of opening the
        // picker, as the next test shows.
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity book = openWithContacts();
        pick(book, R.id.btnContact2, 1);
        pick(book, R.id.btnContact5, 1);
        assertEquals("Ann - +43 555 0101", slot(book, R.id.btnContact2));

        book.findViewById(R.id.btnSyncPhoneBook).performClick();
        // The message is read straight after the click, and the toast only after idling the main
        // looper.
        String msg = (String) Screens.lastSent().get("m_PhoneData_msg");
        Screens.idle();
        assertEquals("Message sent", ShadowToast.getTextOfLatestToast());
        String[] entries = msg.split("\\|");
        // The message holds twenty '|'-separated slot entries. Slot 1 is EMPTY with a dashed
        // number, slot 2 holds Ann's number, and slot 5 holds Ann with Unlock! in place of the
        // number.
        assertEquals(20, entries.length);
        assertEquals("EMPTY}----------}#0#1#0#-1#-1#-1#-1#-1#", entries[0]);
        assertEquals("Ann}+43 555 0101}#0#1#0#-1#-1#-1#-1#-1#", entries[1]);
        assertEquals("Ann}Unlock!}#0#1#0#-1#-1#-1#-1#-1#", entries[4]);

        // Nine taps on the debug label copy the same message to the clipboard.
        for (int i = 0; i < 9; i++) book.findViewById(R.id.lblDebugPhoneBook).performClick();
        assertEquals(msg, Screens.clipboard());

        book.findViewById(R.id.btnRemovePhoneBook).performClick();
        // Item 1 of the removal list empties slot 2, whose button returns to its prompt.
        Screens.clickItem(Screens.dialog(), 1);
        assertEquals("Click to select a contact", slot(book, R.id.btnContact2));
    }

    @Test
    public void withoutPermissionThePickerWaitsForIt() {
        Activity book = openWithContacts();
        book.findViewById(R.id.btnContact1).performClick();
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(book).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the permission request as a started activity, which is popped here
        // so the next check sees the picker.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(book).getNextStartedActivity().getAction());

        shadowOf(Screens.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The permission is granted before the result arrives; 0 is
        // PackageManager.PERMISSION_GRANTED.
        book.onRequestPermissionsResult(42, new String[] {Manifest.permission.READ_CONTACTS}, new int[] {0});
        assertEquals(Intent.ACTION_PICK, shadowOf(book).getNextStartedActivity().getAction());
    }

    @Test
    public void aContactWithoutNumberLeavesTheSlotEmpty() {
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity book = openWithContacts();
        pick(book, R.id.btnContact1, 2);
        assertEquals("Error selecting contact.", ShadowToast.getTextOfLatestToast());
        assertEquals("Click to select a contact", slot(book, R.id.btnContact1));
        // Cy's flag leaves the slot empty too.
        pick(book, R.id.btnContact1, 3);
        assertEquals("Click to select a contact", slot(book, R.id.btnContact1));
    }

    @Test
    public void withoutAWatchSyncIsNotReportedAsSent() {
        GarminConnectStandIn.setKnownDevices(new ArrayList<IQDevice>());
        Activity book = Screens.openApp(21);
        book.findViewById(R.id.btnSyncPhoneBook).performClick();
        Screens.idle();
        assertFalse(ShadowToast.showedToast("Message sent"));
        assertEquals("Message not sent: FAILURE_INVALID_DEVICE", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingWatchAppOffersItsPageAndStoreButtonsOpenTheirPages() {
        // With the watch app marked missing, opening the page shows the not-installed dialog,
        // whose positive button opens the watch app's store page.
        GarminConnectStandIn.setAppMissing("YOUR_JALDAREN_APP_ID", true);
        Activity book = Screens.openApp(21);
        AlertDialog notInstalled = (AlertDialog) Screens.dialog();
        assertTrue(shadowOf(notInstalled).getMessage().toString().startsWith("Phone book is not installed"));
        notInstalled.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals("https://apps.garmin.com/en-US/apps/16da825e-f6d2-4f73-b238-b57f9a47bd6b", Screens.lastStarted(book));
        book.findViewById(R.id.btnUnlockPhoneBook).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.jaldaren.r485.mapsr485companion2", Screens.lastStarted(book));
    }
}
