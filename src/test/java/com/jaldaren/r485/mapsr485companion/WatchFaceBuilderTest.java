package com.jaldaren.r485.mapsr485companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The watch face builder (app 23) and its item editor. */
@RunWith(RobolectricTestRunner.class)
public class WatchFaceBuilderTest {
    /**
     * Item positions within each 65-entry vector. As the calendar test shows, index 13 is the
     * calendar, and 14 and 15 are its border and background.
     */
    private static final int MOON = 19, HOURS = 60;

    @Before
    public void clock() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
    }

    @After
    public void resetWatch() {
        GarminConnectStandIn.reset();
    }

    private static String current() {
        // Empty until something is kept. After a successful edit, quick edit, load or import, the
        // tests read the new string here.
        return PreferenceManager.getDefaultSharedPreferences(Screens.app()).getString("SHARED_PREF_CURRENT_CONFIGURATION_STR", "");
    }

    private static ArrayList<String> colors(String configuration) {
        // Parse vector 3 is the colour column. m_VectorToConfigString_allVectors takes the vectors
        // in the order 4, 0, 1, 2, 3 of this parse, as the round-trip test shows, so its fifth
        // argument lands here.
        return MainActivityWFB.m_StringToVectors(configuration).get(3);
    }

    private static void tap(Activity wfb, int id) {
        // The shadow clock moves two seconds before every click, so no two taps share a clock
        // time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        wfb.findViewById(id).performClick();
        Screens.idle();
    }

    /** In the editor that `wfb` opened: gives each listed item its colour choice, then OK. */
    private static void editItems(Activity wfb, String[] names, int[] choices) {
        // Peeks rather than takes the editor intent. followStarted takes it next, and
        // receiveResult below still needs it to match the request that was sent.
        Intent asked = shadowOf(wfb).peekNextStartedActivity();
        // Spinner position 4, chosen by each test before editing, reaches the editor as Fenix 3.
        assertEquals("Fenix 3", asked.getStringExtra(MainActivityWFB.WFB_EDITOR_SELECTED_DEVICE_IN));
        Activity editor = Screens.followStarted(wfb);
        ListView items = editor.findViewById(R.id.lstItemsWFBEditor);
        for (int n = 0; n < names.length; n++) {
            // Rows are matched on the name plus a colon, so Calendar never picks Calendar border.
            // A name with no row is skipped without failing.
            for (int row = 0; row < items.getAdapter().getCount(); row++)
                if (items.getAdapter().getItem(row).toString().startsWith(names[n] + ":")) {
                    items.performItemClick(items.getAdapter().getView(row, null, items), row, row);
                    // Picks choice n in the colour dialog that the row opened. Choice 0 is kept as
                    // 15. Choices 5 and 11 are drawn as colors_rgb[4] and colors_rgb[10], one
                    // below the choice.
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choices[n]);
                    break;
                }
        }
        editor.findViewById(R.id.btnOKWFBEditor).performClick();
        // Hands the editor's result code and intent back to the builder as the answer to the
        // peeked request.
        shadowOf(wfb).receiveResult(asked, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        Screens.idle();
    }

    private static int previewItems(Activity wfb) {
        // Each shown item is one child button of the rect view, so this counts the items in the
        // preview.
        return ((ViewGroup) wfb.findViewById(R.id.rect)).getChildCount();
    }

    @Test
    public void editorAddsColouredItemsThatThePreviewShows() {
        Activity wfb = Screens.openApp(23);
        ((Spinner) wfb.findViewById(R.id.spnWatchModel)).setSelection(4);
        Screens.idle();
        // A fresh start shows no items.
        assertEquals(0, previewItems(wfb));

        tap(wfb, R.id.btnEditWFB);
        editItems(wfb, new String[] {"Moon", "Hours"}, new int[] {5, 1});
        assertEquals("5", colors(current()).get(MOON));
        assertEquals("1", colors(current()).get(HOURS));
        assertEquals(2, previewItems(wfb));

        tap(wfb, R.id.btnEditWFB);
        editItems(wfb, new String[] {"Hours"}, new int[] {0});
        // Choice 0 stores 15 rather than 0, and the hours then drop out of the preview, leaving
        // only the moon.
        assertEquals("15", colors(current()).get(HOURS));
        assertEquals(1, previewItems(wfb));
    }

    private static boolean previewShows(Activity wfb, int color) {
        // Reads the drawn background bitmap. Under NATIVE graphics mode it holds real pixels,
        // which the scan compares by exact colour value.
        Bitmap preview = ((BitmapDrawable) wfb.findViewById(R.id.rect).getBackground()).getBitmap();
        for (int x = 0; x < preview.getWidth(); x++)
            for (int y = 0; y < preview.getHeight(); y++)
                if (preview.getPixel(x, y) == color) return true;
        return false;
    }

    /** A calendar with five rows of days, whose border and background are then chosen. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCalendarsPartsAreListedUnderItAndPreviewedInTheirColours() {
        Activity wfb = Screens.openApp(23);
        ((Spinner) wfb.findViewById(R.id.spnWatchModel)).setSelection(4);
        Screens.idle();
        tap(wfb, R.id.btnEditWFB);
        ListView items = Screens.followStarted(wfb).findViewById(R.id.lstItemsWFBEditor);
        String[] rows = {"Calendar", "Calendar border", "Calendar background", "Calendar day names", "Calendar day numbers", "Calendar today circle", "Moon"};
        int calendar = 0;
        while (!items.getAdapter().getItem(calendar).toString().startsWith("Calendar:")) calendar++;
        for (int n = 0; n < rows.length; n++)
            assertTrue(items.getAdapter().getItem(calendar + n).toString().startsWith(rows[n] + ":"));

        // The imported code puts the five rows of days at index 13 of the first argument, which
        // parses as vector 4. Its colours are 9 for the calendar and 15 for every other index
        // except 0, which is 2.
        ArrayList<String> zeros = new ArrayList<>(Collections.nCopies(65, "0")), rowsOfDays = new ArrayList<>(zeros);
        rowsOfDays.set(13, "5");
        ArrayList<String> cs = new ArrayList<>(Collections.nCopies(65, "15"));
        cs.set(0, "2");
        cs.set(13, "9");
        importCode(wfb, MainActivityWFB.m_VectorToConfigString_allVectors(rowsOfDays, zeros, zeros, zeros, cs));
        tap(wfb, R.id.btnEditWFB);
        editItems(wfb, new String[] {"Calendar border", "Calendar background"}, new int[] {5, 11});
        assertEquals(Arrays.asList("9", "5", "11"), colors(current()).subList(13, 16));
        assertTrue(previewShows(wfb, MainActivityWFB_editor.colors_rgb[4]));
        assertTrue(previewShows(wfb, MainActivityWFB_editor.colors_rgb[10]));
    }

    /** The bar's button covers the bar that the preview draws. */
    private static ViewGroup.MarginLayoutParams bar(Activity wfb, String name) {
        ViewGroup preview = wfb.findViewById(R.id.rect);
        for (int i = 0; i < preview.getChildCount(); i++)
            if (((Button) preview.getChildAt(i)).getText().toString().equals(name))
                return (ViewGroup.MarginLayoutParams) preview.getChildAt(i).getLayoutParams();
        throw new AssertionError(name + " is not in the preview");
    }

    @Test
    public void barsSpanTheWatchFromEdgeToEdge() {
        Activity wfb = Screens.openApp(23);
        ((Spinner) wfb.findViewById(R.id.spnWatchModel)).setSelection(4);
        Screens.idle();
        tap(wfb, R.id.btnEditWFB);
        editItems(wfb, new String[] {"Horizontal bar 1", "Vertical bar 1"}, new int[] {5, 11});
        View preview = wfb.findViewById(R.id.rect);
        // The preview is wider than tall, so the watch is a square of the shorter side, centred
        // across. With width 300 and height 200, the horizontal bar starts at 50 and is 200 wide.
        int size = Math.min(preview.getWidth(), preview.getHeight());
        assertTrue(preview.getWidth() > size);
        ViewGroup.MarginLayoutParams horizontal = bar(wfb, "Horizontal bar 1");
        assertEquals((preview.getWidth() - size) / 2, horizontal.leftMargin);
        assertEquals(size, horizontal.width);

        ((Spinner) wfb.findViewById(R.id.spnWatchModel)).setSelection(10);
        Screens.idle();
        ViewGroup.MarginLayoutParams vertical = bar(wfb, "Vertical bar 1");
        assertTrue(vertical.topMargin > 0);
        assertEquals(size - vertical.topMargin, vertical.topMargin + vertical.height, 1);
    }

    @Test
    public void quickEditSaveLoadEncodeAndSend() {
        Activity wfb = Screens.openApp(23);
        ((Spinner) wfb.findViewById(R.id.spnWatchModel)).setSelection(4);
        Screens.idle();
        tap(wfb, R.id.btnEditWFB);
        editItems(wfb, new String[] {"Moon"}, new int[] {5});

        ((ViewGroup) wfb.findViewById(R.id.rect)).getChildAt(0).performClick();
        View quick = wfb.findViewById(R.id.ll_QuickFixView_WFB);
        assertEquals(View.VISIBLE, quick.getVisibility());
        assertEquals("QUICK EDITOR: MOON", ((TextView) wfb.findViewById(R.id.lblQuickFixWFB)).getText().toString());
        Screens.find(quick, SeekBar.class).setProgress(40);
        wfb.findViewById(R.id.btnQuickFixWFB_OK).performClick();
        // The slider's value goes into parse vector 0 at the moon's index.
        assertEquals("40", MainActivityWFB.m_StringToVectors(current()).get(0).get(MOON));
        String moon = current();

        tap(wfb, R.id.btnSaveWFB);
        // Save list entry 2 opens a name prompt. The name then shows as entry 2 of the load list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        Screens.find(name.getWindow().getDecorView(), EditText.class).setText("Red moon");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();

        tap(wfb, R.id.btnEditWFB);
        // Removes the moon again, so the load can be seen to bring back the saved string exactly.
        editItems(wfb, new String[] {"Moon"}, new int[] {0});
        tap(wfb, R.id.btnLoadWFB);
        AlertDialog load = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Red moon", load.getListView().getAdapter().getItem(2));
        shadowOf(load).clickOnItem(2);
        assertEquals(moon, current());

        tap(wfb, R.id.btnEncodeWFB);
        assertEquals(moon, Screens.clipboard());
        // Encode copies the string to the clipboard and shows a dialog whose neutral button sends
        // it to the watch under the key m_Configuration_str.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Screens.idle();
        assertEquals(moon, Screens.lastSent().get("m_Configuration_str"));

        tap(wfb, R.id.btnHelpWFB);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Click on EDIT to add items"));
    }

    private static void importCode(Activity wfb, String code) {
        tap(wfb, R.id.btnLoadWFB);
        // Load list entry 10 opens the prompt for pasting a configuration code.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(10);
        AlertDialog paste = ShadowAlertDialog.getLatestAlertDialog();
        Screens.find(paste.getWindow().getDecorView(), EditText.class).setText(code);
        paste.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    private static String code(String y) {
        // Builds a code in which only the moon is shown, in colour 9, with y in parse vector 1 at
        // the moon's index. "30" is accepted and "abc" is refused.
        ArrayList<String> zeros = new ArrayList<>(Collections.nCopies(65, "0"));
        ArrayList<String> ys = new ArrayList<>(zeros);
        ys.set(MOON, y);
        ArrayList<String> cs = new ArrayList<>(Collections.nCopies(65, "15"));
        cs.set(0, "2");
        cs.set(MOON, "9");
        return MainActivityWFB.m_VectorToConfigString_allVectors(zeros, zeros, ys, zeros, cs);
    }

    @Test
    public void importedCodesAreCheckedBeforeTheyAreKept() {
        Activity wfb = Screens.openApp(23);
        importCode(wfb, code("30"));
        assertEquals("Configuration code is succesfully imported.", ShadowToast.getTextOfLatestToast());
        assertEquals("9", colors(current()).get(MOON));
        String imported = current();

        // A non-number value and a string of the wrong shape are both refused with the same toast,
        // and the kept configuration stays the imported one.
        importCode(wfb, code("abc"));
        assertEquals("Invalid code", ShadowToast.getTextOfLatestToast());
        importCode(wfb, "1#2#;3#4#;");
        assertEquals("Invalid code", ShadowToast.getTextOfLatestToast());
        assertEquals(imported, current());
        // A newly opened builder reads the kept configuration back and shows the single moon.
        assertEquals(1, previewItems(Screens.openApp(23)));
    }

    @Test
    public void configurationFormatRoundTripsWithItsCheckValue() {
        String configuration = code("30");
        ArrayList<ArrayList<String>> vectors = MainActivityWFB.m_StringToVectors(configuration);
        // Passing parse vectors 4, 0, 1, 2, 3 back in that order rebuilds the same string, check
        // field included.
        assertEquals(configuration, MainActivityWFB.m_VectorToConfigString_allVectors(
                vectors.get(4), vectors.get(0), vectors.get(1), vectors.get(2), vectors.get(3)));
        // With parse vector 0 replaced by 65 tens, which sum to 650, the last field for this input
        // becomes 1307, written here as 2 × 650 + 7.
        assertTrue(MainActivityWFB.m_VectorToConfigString_allVectors(
                vectors.get(4), new ArrayList<>(Collections.nCopies(65, "10")), vectors.get(1), vectors.get(2), vectors.get(3))
                .endsWith(";" + (2 * 650 + 7) + ";"));
    }
}
