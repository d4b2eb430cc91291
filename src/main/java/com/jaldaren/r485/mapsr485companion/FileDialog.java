/*
 * Builds an AlertDialog that browses one directory at a time and reports a chosen file or
 * directory to registered listeners. loadFileList sets currentPath and the sorted fileList, and
 * createFileDialog shows that list with a folder or file marker on each entry. Tapping a directory
 * reloads the list and opens a fresh dialog, while tapping a file or pressing a button fires the
 * matching listener event. Every constructor calls loadFileList, so both fields are set before a
 * dialog is built. In directory mode only directories are listed, and Save here reports
 * currentPath.
 */
package com.jaldaren.r485.mapsr485companion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileDialog {
    /**
     * A listed entry that getChosenFile maps to currentPath's parent.
     */
    private static final String PARENT_DIR = "..";
    /**
     * Bare names in display order; the dialog rows use the same indices, so a clicked position
     * maps straight back to this array.
     */
    private String[] fileList;
    private File currentPath;

    private final String TAG = this.getClass().getName();

    public interface FileSelectedListener {
        void fileSelected(File file);
    }

    public interface DirectorySelectedListener {
        void directorySelected(File directory);
    }

    private ListenerList<FileSelectedListener> fileListenerList = new ListenerList<FileDialog.FileSelectedListener>();
    private ListenerList<DirectorySelectedListener> dirListenerList = new ListenerList<FileDialog.DirectorySelectedListener>();
    private final Activity activity;
    private boolean selectDirectoryOption;
    private String fileEndsWith;
    private boolean m_IncludeAlternativeFileChooserOption = false;
    /**
     * Only the first constructor sets this text; the five-argument directory constructor keeps
     * this default.
     */
    private String m_AlternativeOptionText = "Open alternative file chooser";

    public FileDialog(Activity activity, File initialPath, String fileEndsWith, boolean p_IncludeAlternativeFileChooserOption, String p_AlternativeOptionText) {
        this.activity = activity;
        m_IncludeAlternativeFileChooserOption = p_IncludeAlternativeFileChooserOption;
        m_AlternativeOptionText = p_AlternativeOptionText;
        setFileEndsWith(fileEndsWith);
        if (!initialPath.exists())
            initialPath = Environment.getExternalStorageDirectory();

        loadFileList(initialPath);
    }

    public FileDialog(Activity activity, boolean selectDirectoryOption, File initialPath, String fileEndsWith, boolean p_IncludeAlternativeFileChooserOption) {
        this.activity = activity;
        this.selectDirectoryOption = selectDirectoryOption;
        m_IncludeAlternativeFileChooserOption = p_IncludeAlternativeFileChooserOption;
        setFileEndsWith(fileEndsWith);
        // A null or missing initialPath falls back to the external storage root.
        if ( null == initialPath || !initialPath.exists())
            initialPath = Environment.getExternalStorageDirectory();

        loadFileList(initialPath);
    }

    public FileDialog(Activity activity, boolean selectDirectoryOption, File initialPath) {
        this(activity, selectDirectoryOption, initialPath, null, false);
    }

    public FileDialog(Activity activity, boolean selectDirectoryOption, File initialPath, String fileEndsWith) {
        this(activity, selectDirectoryOption, initialPath, fileEndsWith, false);
    }

    public Dialog createFileDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // True when the external storage root itself is shown: the title is then a prompt rather
        // than the path, and Save here is not offered there.
        boolean bCurrentPathIsDir = currentPath.getPath().toString().equals(Environment.getExternalStorageDirectory().getPath().toString());
        String sTitle = "";
        if (bCurrentPathIsDir) {
            if (selectDirectoryOption) {
                sTitle = "Select a directory to save";
            } else {
                sTitle = "Select file";
            }

        } else {
            sTitle = currentPath.getPath().toString();
        }


        builder.setTitle(sTitle);

        if (selectDirectoryOption && !bCurrentPathIsDir) {
            builder.setPositiveButton("Save here", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d(TAG, currentPath.getPath());
                    fireDirectorySelectedEvent(currentPath);
                }
            });
        }


        // The prefixes go on a copy, so fileList keeps the bare names that getChosenFile needs.
        String[] fileList1 = fileList.clone();
        for(int k_i = 0; k_i < fileList1.length; k_i++){
            if(getChosenFile(fileList1[k_i]).isDirectory()) {
                fileList1[k_i] = "\uD83D\uDCC1 " + fileList1[k_i];
            }else{
                fileList1[k_i] = "\uD83D\uDCC4 " + fileList1[k_i];
            }
        }
        builder.setItems(fileList1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String fileChosen = fileList[which]; //no emoji added

                File chosenFile = getChosenFile(fileChosen);


                // A directory tap reloads fileList for that folder and shows a new dialog instead
                // of refreshing this one.
                if (chosenFile.isDirectory()) {
                    loadFileList(chosenFile);
                    dialog.cancel();
                    dialog.dismiss();
                    showDialog();
                } else fireFileSelectedEvent(chosenFile);
            }
        });

        //ADDITIONAL OPTION ALLOWED ON API 19 AND UP
        if(m_IncludeAlternativeFileChooserOption && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // AlertDialog.Builder keeps one positive button, so this replaces Save here when both
            // apply. Listeners receive a null file for this option and must handle it.
            builder.setPositiveButton(m_AlternativeOptionText, (dialog, which) -> {
                fireFileSelectedEvent(null); //flag to open a new file chooser
                dialog.dismiss();
            });
        }

        // builder.show() creates and displays the dialog before returning it.
        return builder.show();
    }


    public void addFileListener(FileDialog.FileSelectedListener listener) {
        fileListenerList.add(listener);
    }

    public void removeFileListener(FileDialog.FileSelectedListener listener) {
        fileListenerList.remove(listener);
    }

    public void addDirectoryListener(FileDialog.DirectorySelectedListener listener) {
        dirListenerList.add(listener);
    }

    public void removeDirectoryListener(FileDialog.DirectorySelectedListener listener) {
        dirListenerList.remove(listener);
    }

    /**
     * Show file dialog
     */
    public void showDialog() {
        createFileDialog().show();
    }

    /**
     * Wraps the call in a FireHandler and hands it to fileListenerList.fireEvent; the file is null
     * when it comes from the alternative option.
     */
    private void fireFileSelectedEvent(final File file) {
        fileListenerList.fireEvent(new ListenerList.FireHandler<FileDialog.FileSelectedListener>() {
            public void fireEvent(FileDialog.FileSelectedListener listener) {
                listener.fileSelected(file);
            }
        });
    }

    private void fireDirectorySelectedEvent(final File directory) {
        dirListenerList.fireEvent(new ListenerList.FireHandler<FileDialog.DirectorySelectedListener>() {
            public void fireEvent(FileDialog.DirectorySelectedListener listener) {
                listener.directorySelected(directory);
            }
        });
    }

    private void loadFileList(File path) {
        // currentPath is updated even when path does not exist, which leaves an empty list.
        this.currentPath = path;
        List<String> r = new ArrayList<String>();
        if (path.exists()) {
            // The '..' entry is left out at the filesystem root and at the external storage root,
            // so browsing upward stops there.
            if (path.getParentFile() != null && !path.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath()))
                r.add(PARENT_DIR);
            FilenameFilter filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    File sel = new File(dir, filename);
                    if (!sel.canRead())
                        return false;
                    if (selectDirectoryOption) {
                        return sel.isDirectory();
                    } else {
                        // Names are lowercased and fileEndsWith is stored lowercased, so
                        // 'Notes.TXT' passes a '.txt' filter. A null suffix accepts every readable
                        // file, and directories always pass so they can be opened.
                        boolean endsWith = fileEndsWith != null ? filename.toLowerCase().endsWith(fileEndsWith) : true;
                        return endsWith || sel.isDirectory();
                    }
                }
            };
            String[] fileList1 = path.list(filter);
            // File.list returns null when the path cannot be listed, which leaves at most the '..'
            // entry.
            if(fileList1 != null)
                if(fileList1.length > 0) {
                    for (String file : fileList1) {
                        r.add(file);
                    }
                }
        }
        // Case-insensitive ordering puts '..' ahead of names that start with letters or digits.
        Collections.sort(r, String.CASE_INSENSITIVE_ORDER);
        fileList = r.toArray(new String[]{});
    }

    private File getChosenFile(String fileChosen) {
        // Every name other than '..' is resolved relative to currentPath.
        if (fileChosen.equals(PARENT_DIR)) return currentPath.getParentFile();
        else return new File(currentPath, fileChosen);
    }

    private void setFileEndsWith(String fileEndsWith) {
        if (fileEndsWith == "")
            fileEndsWith = null;
        // A null suffix stays null, which turns extension filtering off.
        this.fileEndsWith = fileEndsWith != null ? fileEndsWith.toLowerCase() : fileEndsWith;
    }
}
