/*
 * Drives the app's entry screens under Robolectric: the app list, the share target and the
 * shortcut creator. Each test starts an activity through the Screens helpers or Robolectric's
 * builder. It then follows control to the next screen by reading the next started intent or the
 * latest alert dialog from the shadows. Each step therefore works only after the one before it has
 * started that intent or shown that dialog.
 */
package com.jaldaren.r485.mapsr485companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsTheAppsWithIconsAndOpensTheTappedOne() {
        // The list adapter is read directly, so rows are built on demand by getView rather than
        // taken from the laid-out list.
        MainActivity main = Screens.launch();
        ListView list = main.findViewById(R.id.lstApps);
        ListAdapter adapter = list.getAdapter();
        // The list has 43 entries. The row at index 9 is checked below, and openApp takes the same
        // index, so list position and app number line up.
        assertEquals(43, adapter.getCount());
        TextView row = (TextView) adapter.getView(9, null, list);
        assertEquals("Address Widget", row.getText().toString());
        // Index 0 of the relative compound drawables is the start drawable, so the icon sits
        // before the text.
        assertNotNull(row.getCompoundDrawablesRelative()[0]);

        // Opening app 9 lands in the basic-unlock page, which takes the app's name as its title.
        Activity page = Screens.openApp(9);
        assertTrue(page instanceof MainActivityBasicUnlock);
        assertEquals("Address Widget", page.getTitle().toString());
    }

    @Test
    public void sharedTextOffersTheNoteAppsAndHandsTheTextOn() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "buy milk");
        // setup runs create, start and resume, so the share screen has already forwarded the text
        // by the time get returns.
        IntentActivity share = Robolectric.buildActivity(IntentActivity.class, send).setup().get();
        // getNextStartedActivity takes the intent off the shadow's queue, so it can be read only
        // once.
        Intent toMain = shadowOf(share).getNextStartedActivity();
        assertEquals("buy milk", toMain.getStringExtra("TEXT_PLAIN_INTENT"));

        // Starting the main screen with the forwarded extra makes it show a list dialog of three
        // note apps, which is picked up as the latest dialog.
        MainActivity main = Screens.start(MainActivity.class, toMain);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter notes = choice.getListView().getAdapter();
        assertEquals(3, notes.getCount());
        assertEquals("Colornotes", notes.getItem(0));
        assertEquals("Notepad", notes.getItem(2));
        // Tapping row 1 puts the text on the clipboard and starts the page for app number 19.
        shadowOf(choice).clickOnItem(1);
        assertEquals("buy milk", Screens.clipboard());
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(19, page.getIntExtra("INTENT_APP_NUMBER", -1));
    }

    @Test
    public void shortcutNamesTheAppAndOpensItThroughMainActivity() {
        // A create-shortcut intent first shows a dialog whose positive button leads to a second,
        // list dialog. idle lets that second dialog appear before it is read.
        ShortcutActivity shortcut = Screens.start(ShortcutActivity.class, new Intent(Intent.ACTION_CREATE_SHORTCUT));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // Item 30 is chosen, so the result carries that app's name, its icon and a nested intent
        // that reopens it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(30);

        Intent result = shadowOf(shortcut).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(shortcut).getResultCode());
        assertEquals("Elevation", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        // The icon is compared by resource name, since a shortcut icon resource holds the name
        // rather than the id.
        assertEquals(Screens.app().getResources().getResourceName(R.drawable.ic_elevation), icon.resourceName);

        // Feeding the nested shortcut intent back to the main screen forwards to the unlock page,
        // with the app number as an extra.
        MainActivity main = Screens.start(MainActivity.class, result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivityBasicUnlock.class.getName(), page.getComponent().getClassName());
        assertEquals(30, page.getIntExtra("INTENT_APP_NUMBER", -1));
    }
}
