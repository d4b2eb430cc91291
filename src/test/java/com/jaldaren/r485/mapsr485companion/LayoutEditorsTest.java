/*
 * Drives the Nine and Data Field Builder editors through their controls and checks the codes they
 * produce. select() sets a spinner and idles the main looper. editField() picks an item and sets
 * its display, x and label controls, and encode() presses the encode button and reads the
 * clipboard. Codes are ';'-terminated sections of '#'-terminated values, and GarminConnectStandIn
 * is reset after each test.
 */
package com.jaldaren.r485.mapsr485companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.garmin.android.connectiq.IQDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

/** Nine (app 16) and the Data Field Builder (app 17). */
@RunWith(RobolectricTestRunner.class)
public class LayoutEditorsTest {

    @Before
    public void clock() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
    }

    @After
    public void resetWatch() {
        GarminConnectStandIn.reset();
    }

    /**
     * Idling lets the editor react to the new selection before the next control is read or
     * changed.
     */
    private static void select(Activity editor, int spinnerId, int position) {
        ((Spinner) editor.findViewById(spinnerId)).setSelection(position);
        Screens.idle();
    }

    /** Shows field `item` at x, with or without its label. */
    private static void editField(Activity editor, int item, int x, boolean label) {
        // The item is chosen first because the checkboxes and seek bar below then act on that
        // item.
        select(editor, R.id.spnEditItem, item);
        CheckBox display = editor.findViewById(R.id.chkDisplayItem);
        // performClick toggles a checkbox, so each one is clicked only when its state differs from
        // the wanted one.
        if (!display.isChecked()) display.performClick();
        ((SeekBar) editor.findViewById(R.id.seekBarX)).setProgress(x);
        CheckBox showLabel = editor.findViewById(R.id.chkShowLabel);
        if (showLabel.isChecked() != label) showLabel.performClick();
    }

    private static String encode(Activity editor) {
        editor.findViewById(R.id.btnEncode).performClick();
        return Screens.clipboard();
    }

    @Test
    public void nineEncodesTheFieldsToTheClipboardAndKeepsThem() {
        Activity nine = Screens.openApp(16);
        editField(nine, 2, 30, false);
        String code = encode(nine);
        // Spinner item 2 lands in the second slot of each section: x 30 in the first, 3 in the
        // third, and 1 in the fourth with the label off. The last number is 7 + 2 × (8 × 50 + 30)
        // = 867, the same rule checked for the builder below.
        assertEquals("50#30#50#50#50#50#50#50#50#;50#50#50#50#50#50#50#50#50#;-1#3#-1#-1#-1#-1#-1#-1#-1#;"
                + "0#1#0#0#0#0#0#0#0#;867;", code);
        assertEquals("Configuration copied to your clipboard!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Opening the editor again shows that the edited slot was saved and is loaded back into
        // the controls.
        Activity again = Screens.openApp(16);
        select(again, R.id.spnEditItem, 2);
        assertEquals(30, ((SeekBar) again.findViewById(R.id.seekBarX)).getProgress());
        assertTrue(((CheckBox) again.findViewById(R.id.chkDisplayItem)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.chkShowLabel)).isChecked());

        again.findViewById(R.id.btnClear).performClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // After clear, every slot has -1 and 0 in the last two value sections, and 907 = 7 + 2 ×
        // (9 × 50) shows every x back at 50.
        assertTrue(encode(again).endsWith(";-1#-1#-1#-1#-1#-1#-1#-1#-1#;0#0#0#0#0#0#0#0#0#;907;"));
    }

    /**
     * With the ROUTEMAKERFOR extra the encode button reads Send, and the layout goes to the watch
     * app with that id instead of the clipboard.
     */
    private static Activity nineForOutdoorMaster() {
        Screens.launch();
        return Screens.start(MainActivityNine.class, new Intent(Screens.app(), MainActivityNine.class)
                .putExtra("ROUTEMAKERFOR", "YOUR_OUTDOORMASTER_APP_ID"));
    }

    @Test
    public void nineForTheRouteMakerSendsTheLayoutToTheWatch() {
        Activity nine = nineForOutdoorMaster();
        assertEquals("Send", ((Button) nine.findViewById(R.id.btnEncode)).getText().toString());
        editField(nine, 1, 10, true);
        nine.findViewById(R.id.btnEncode).performClick();
        assertEquals("YOUR_OUTDOORMASTER_APP_ID", GarminConnectStandIn.getSentMessages().get(0).applicationId);
        // Item 1 at x 10 fills the first slot, so the layout starts with 10.
        assertTrue(((String) Screens.lastSent().get("m_NineLayout")).startsWith("10#50#"));
        assertEquals(0, Screens.lastSent().get("m_Unlock"));
        assertEquals("Sending data screen configuration", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nineSaysNothingIsSentWithoutAWatch() {
        GarminConnectStandIn.setKnownDevices(Collections.<IQDevice>emptyList());
        Activity nine = nineForOutdoorMaster();
        nine.findViewById(R.id.btnEncode).performClick();
        assertTrue(GarminConnectStandIn.getSentMessages().isEmpty());
        assertEquals("Message not sent: FAILURE_INVALID_DEVICE", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dataFieldBuilderEncodesItsNineteenFields() {
        Activity dfb = Screens.openApp(17);
        select(dfb, R.id.spnWatchModel, 3);
        editField(dfb, 19, 70, true);
        String[] sections = encode(dfb).split(";");
        // split drops the trailing empty string after the final ';', leaving four value sections
        // and the number.
        assertEquals(5, sections.length);
        assertEquals(19, sections[0].split("#").length);
        assertTrue(sections[0].endsWith("#70#"));
        assertTrue(sections[2].endsWith("-1#3#"));
        assertTrue(sections[3].endsWith("#0#"));
        // Eighteen fields at 50 and the last at 70 give 7 + 2 × 970 = 1947.
        assertEquals(String.valueOf(7 + 2 * (18 * 50 + 70)), sections[4]);
        assertEquals(AlertDialog.class, ShadowAlertDialog.getLatestAlertDialog().getClass());
        // Reopening the builder shows that the chosen watch model was kept.
        assertEquals(3, ((Spinner) Screens.openApp(17).findViewById(R.id.spnWatchModel)).getSelectedItemPosition());
    }
}
