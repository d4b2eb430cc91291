/*
 * Drives FileDialog over a small tree: a maps folder in the app's files directory holding
 * notes.txt and routes/alps.gpx. After each tap, the tests read the rows of the latest
 * AlertDialog. One test steps into routes, back out, and picks a file. The other works in folder
 * mode and confirms a folder with the positive button.
 */
package com.jaldaren.r485.mapsr485companion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileDialogTest {

    /**
     * Returns the text of each row in the most recently shown AlertDialog, in adapter order.
     */
    private static String[] rows() {
        ListAdapter adapter = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        String[] rows = new String[adapter.getCount()];
        for (int i = 0; i < rows.length; i++) rows[i] = adapter.getItem(i).toString();
        return rows;
    }

    /**
     * mkdirs and createNewFile leave existing entries alone, so each test can build the tree
     * again.
     */
    private static File folders() throws Exception {
        File root = new File(Screens.app().getFilesDir(), "maps");
        new File(root, "routes").mkdirs();
        new File(root, "notes.txt").createNewFile();
        new File(root, "routes/alps.gpx").createNewFile();
        return root;
    }

    @Test
    public void stepsIntoFoldersAndBackAndHandsThePickedFileOn() throws Exception {
        File root = folders();
        final List<File> picked = new ArrayList<>();
        FileDialog dialog = new FileDialog(Screens.launch(), false, root);
        dialog.addFileListener(picked::add);
        dialog.showDialog();
        // ".." comes first. Then notes.txt precedes routes, so files and folders are not grouped
        // apart.
        assertArrayEquals(new String[] {"\uD83D\uDCC1 ..", "\uD83D\uDCC4 notes.txt", "\uD83D\uDCC1 routes"}, rows());

        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertArrayEquals(new String[] {"\uD83D\uDCC1 ..", "\uD83D\uDCC4 alps.gpx"}, rows());
        // Row 0, "..", climbs back to maps and shows its three rows again.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(3, rows().length);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(new File(root, "notes.txt"), picked.get(0));
    }

    @Test
    public void folderModeListsFoldersOnlyAndSavesHere() throws Exception {
        File root = folders();
        final List<File> chosen = new ArrayList<>();
        FileDialog dialog = new FileDialog(Screens.launch(), true, root);
        dialog.addDirectoryListener(chosen::add);
        dialog.showDialog();
        assertArrayEquals(new String[] {"\uD83D\uDCC1 ..", "\uD83D\uDCC1 routes"}, rows());
        // Row 1 opens routes. The positive button then hands the folder being shown to the
        // directory listener.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(new File(root, "routes"), chosen.get(0));
    }
}
