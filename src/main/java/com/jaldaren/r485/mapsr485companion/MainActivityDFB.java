/*
 * Lets the user place activity data fields on a scaled preview of a chosen watch screen, then
 * encodes the layout into a text code copied to the clipboard. Per-field settings live in parallel
 * integer lists indexed by the position of the field in spnEditItem. Each control edit goes
 * through m_EditCurrentItem, which writes one list entry and then calls m_LoadSavedPreferences to
 * push the lists back into the controls and redraw the preview bitmap. The lists are read from and
 * written to the default SharedPreferences, and m_CheckArrays must run after loading and before
 * any list is indexed. A separate set of ConnectIQ SDK methods initialises the SDK, picks a
 * device, registers for its events and offers a download page when the companion app is missing.
 */
package com.jaldaren.r485.mapsr485companion;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garmin.android.connectiq.ConnectIQ;
import com.garmin.android.connectiq.IQApp;
import com.garmin.android.connectiq.IQDevice;
import com.garmin.android.connectiq.exception.InvalidStateException;
import com.garmin.android.connectiq.exception.ServiceUnavailableException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One instance receives the spinner selections and every ConnectIQ callback: SDK lifecycle, device
 * status, application info and application messages.
 */
public class MainActivityDFB extends AppCompatActivity
        implements ConnectIQ.ConnectIQListener,
        ConnectIQ.IQApplicationInfoListener, ConnectIQ.IQDeviceEventListener,
        ConnectIQ.IQApplicationEventListener, AdapterView.OnItemSelectedListener {

    /**
     * The same id builds mMyApp and is passed to getApplicationInfo, so both refer to one
     * companion app.
     */
    private String myAppID = "";

    private ConnectIQ mConnectIQ;
    private IQDevice mDevice;
    private IQApp mMyApp;
    private List<IQDevice> mDevices;
    /**
     * Set true only in onSdkReady and false on an initialisation error or shutdown;
     * registerWithDevice and unregisterWithDevice do nothing while it is false.
     */
    private boolean mSdkReady;

    /**
     * The elapsedRealtime of the last completed export, used by btnAdd_onClick to drop clicks that
     * come within one second of it.
     */
    private long mLastClickTime = 0;

    private Handler handler = new Handler();

    // Reschedules itself every 5 seconds
    private Runnable runnableCode = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(runnableCode, 5000);
        }
    };

    /**
     * The row of the device table for the selected model: seven text heights, then screen width,
     * height and shape. It stays empty until m_ProcessChange_WatchModel runs, and the drawing
     * methods read it by index and by offset from its end.
     */
    private ArrayList<Integer> MyDeviceDimensions = new ArrayList<Integer>();
    /**
     * The preview area in bitmap pixels, set by m_DrawBackGround for the current shape and read by
     * m_DrawItem to place and scale each field box.
     */
    private float m_PreviewImage_X = 0;
    private float m_PreviewImage_Y = 0;
    private float m_PreviewImage_W = 0;
    private float m_PreviewImage_H = 0;


    /**
     * The field names shown in spnEditItem. Index 0 is a placeholder, and the size of this list
     * (20) is the length that every per-field list must have.
     */
    private ArrayList<String> m_FieldList = new ArrayList<String>();
    /**
     * Holds a single entry: the position of the selected watch model in spnWatchModel.
     */
    private ArrayList<Integer> m_Device = new ArrayList<Integer>();
    /**
     * Each of the per-field lists has one entry per field name. m_Ds and m_Ls hold 1 or 0 for
     * shown and labelled, m_Ss holds a size step, and m_Xs and m_Ys hold positions from 0 to 100
     * percent.
     */
    private ArrayList<Integer> m_Ds = new ArrayList<Integer>();
    private ArrayList<Integer> m_Ls = new ArrayList<Integer>();
    private ArrayList<Integer> m_Ss = new ArrayList<Integer>();
    private ArrayList<Integer> m_Xs = new ArrayList<Integer>();
    private ArrayList<Integer> m_Ys = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_dfb);


        // The order of these names is the index used by the stored lists and by the export string.
        // Adding or removing a name changes the list size, so m_CheckArrays then discards the
        // saved layout.
        m_FieldList = new ArrayList<String>();
        m_FieldList.add("Choose an item..."); //0
        m_FieldList.add("Altitude");
        m_FieldList.add("Average cadence");
        m_FieldList.add("Average HR");
        m_FieldList.add("Average pace");
        m_FieldList.add("Average power");
        m_FieldList.add("Average speed");
        m_FieldList.add("Calories");
        m_FieldList.add("Current cadence");
        m_FieldList.add("Current HR");
        m_FieldList.add("Current pace");
        m_FieldList.add("Current power");
        m_FieldList.add("Current speed");
        m_FieldList.add("Elapsed distance");
        m_FieldList.add("Timer");
        m_FieldList.add("Total ascent");
        m_FieldList.add("Total descent");
        m_FieldList.add("Time of day");
        m_FieldList.add("Battery");
        m_FieldList.add("Notification count");

        // The adapter is backed by m_FieldList, and m_DrawItems later reads each name back from
        // the spinner by the same index.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(MainActivityDFB.this, android.R.layout.simple_spinner_item, m_FieldList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = findViewById(R.id.spnEditItem);
        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(this);



        // Load previous data
        m_LoadArrays();
        // This must run before m_Device.get(0) below. On a first start every stored list is empty,
        // and the check replaces them with defaults.
        m_CheckArrays();


        // The order of these names must match the rows added to MyDevices in
        // m_ProcessChange_WatchModel, because the selected position indexes both lists.
        ArrayList<String> MyDeviceNames = new ArrayList<String>();
        MyDeviceNames.add("D2 Bravo");
        MyDeviceNames.add("D2 Bravo titanium");
        MyDeviceNames.add("Edge 520");
        MyDeviceNames.add("Edge 820");
        MyDeviceNames.add("Edge 1000");
        MyDeviceNames.add("Epix");
        MyDeviceNames.add("Fenix 3");
        MyDeviceNames.add("Fenix 3 HR");
        MyDeviceNames.add("Fenix 5");
        MyDeviceNames.add("Fenix 5X");
        MyDeviceNames.add("Fenix 5S");
        MyDeviceNames.add("Fenix Chronos");
        MyDeviceNames.add("Forerunner 230");
        MyDeviceNames.add("Forerunner 235");
        MyDeviceNames.add("Forerunner 630");
        MyDeviceNames.add("Forerunner 935");
        MyDeviceNames.add("Forerunner 735XT");
        MyDeviceNames.add("Forerunner 920XT");
        MyDeviceNames.add("Oregon 7xx");
        MyDeviceNames.add("Rino 7");
        MyDeviceNames.add("Vivoactive");
        MyDeviceNames.add("Vivoactive HR");
        // my Garmin list
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(MainActivityDFB.this, android.R.layout.simple_spinner_item, MyDeviceNames);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spnWatchModel = findViewById(R.id.spnWatchModel);
        spnWatchModel.setAdapter(dataAdapter2);
        spnWatchModel.setOnItemSelectedListener(this);
        // Restores the model position saved in m_Device, which m_CheckArrays has made sure holds
        // at least one entry.
        spnWatchModel.setSelection(m_Device.get(0));


        //SeekBar
        SeekBar seekBarS = (SeekBar) findViewById(R.id.seekBarS);
        // All three callbacks of each bar go to m_EditCurrentItem, so the value is stored while
        // dragging, and also when m_LoadSavedPreferences changes the progress from code.
        seekBarS.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                m_EditCurrentItem(R.id.seekBarS);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                m_EditCurrentItem(R.id.seekBarS);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                m_EditCurrentItem(R.id.seekBarS);
            }
        });

        SeekBar seekBarX = (SeekBar) findViewById(R.id.seekBarX);
        seekBarX.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                m_EditCurrentItem(R.id.seekBarX);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                m_EditCurrentItem(R.id.seekBarX);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                m_EditCurrentItem(R.id.seekBarX);
            }
        });

        SeekBar seekBarY = (SeekBar) findViewById(R.id.seekBarY);
        seekBarY.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                m_EditCurrentItem(R.id.seekBarY);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                m_EditCurrentItem(R.id.seekBarY);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                m_EditCurrentItem(R.id.seekBarY);
            }
        });

    }


    /**
     * Opens the store page of the other package through m_OpenWebPage.
     */
    public void btnUnlockDFB_onClick(View view) {
        m_OpenWebPage("https://play.google.com/store/apps/details?id=com.jaldaren.r485.mapsr485companion2");
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW for it.
     */
    private void m_OpenWebPage(String URL) {
        Uri webpage = Uri.parse(URL);
        Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
        startActivity(myIntent);
    }

    /**
     * Writes the list as a size key plus one key per index. For example, m_Xs with 20 entries
     * gives "m_Xs_size_DFB" = 20 and "m_Xs_0" to "m_Xs_19". Keys past a smaller new size are left
     * in place, but loadArray never reads past the stored size. commit writes synchronously.
     */
    private void saveArray(ArrayList<Integer> myArray, String ArrayName) {
        SharedPreferences.Editor preferenceEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        preferenceEditor.putInt(ArrayName + "_size_DFB", myArray.size());
        for (int i = 0; i < myArray.size(); i++) {
            preferenceEditor.remove(ArrayName + "_" + i);
            preferenceEditor.putInt(ArrayName + "_" + i, myArray.get(i));
        }
        preferenceEditor.commit();
    }

    /**
     * A missing size key reads as 0 and yields an empty list. A missing entry key reads as 0.
     */
    private ArrayList<Integer> loadArray(String ArrayName) {
        ArrayList<Integer> myArray = new ArrayList<Integer>();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        int ArraySize = settings.getInt(ArrayName + "_size_DFB", 0);
        for (int i = 0; i < ArraySize; i++) {
            myArray.add(settings.getInt(ArrayName + "_" + i, 0));
        }
        return myArray;
    }


    /**
     * Persists all six lists. This is called from onPause and from btnAdd_onClick before encoding.
     */
    private void m_SaveArrays() {
        saveArray(m_Device, "m_Device");
        saveArray(m_Ds, "m_Ds");
        saveArray(m_Ls, "m_Ls");
        saveArray(m_Ss, "m_Ss");
        saveArray(m_Xs, "m_Xs");
        saveArray(m_Ys, "m_Ys");
    }

    /**
     * Replaces every list with its stored copy. A copy may be empty or of the wrong length, which
     * is why m_CheckArrays follows.
     */
    private void m_LoadArrays() {
        m_Device = loadArray("m_Device");
        m_Ds = loadArray("m_Ds");
        m_Ls = loadArray("m_Ls");
        m_Ss = loadArray("m_Ss");
        m_Xs = loadArray("m_Xs");
        m_Ys = loadArray("m_Ys");
    }


    /**
     * A single length mismatch, or an empty model list, resets every list including the model. A
     * partly saved layout is never kept.
     */
    private void m_CheckArrays() {
        if (m_Device.isEmpty() || m_Ds.size() != m_FieldList.size() || m_Ls.size() != m_FieldList.size() || m_Ss.size() != m_FieldList.size() || m_Xs.size() != m_FieldList.size() || m_Ys.size() != m_FieldList.size()) {
            m_Clear(true);
        }
    }


    /**
     * Defaults per field: hidden (0), label shown (1), size step 3, and centred at 50 and 50
     * percent. The Clear button passes false so that the chosen model survives.
     */
    private void m_Clear(boolean bResetDevice) {
        if (bResetDevice) {
            m_Device = new ArrayList<Integer>();
            m_Device.add(0);
        }
        m_Ds = new ArrayList<Integer>();
        m_Ls = new ArrayList<Integer>();
        m_Ss = new ArrayList<Integer>();
        m_Xs = new ArrayList<Integer>();
        m_Ys = new ArrayList<Integer>();

        // One entry is added per field name, including the placeholder at index 0, so the lengths
        // match m_CheckArrays.
        for (int i = 0; i < m_FieldList.size(); i++) {
            m_Ds.add(0);
            m_Ls.add(1);
            m_Ss.add(3);
            m_Xs.add(50);
            m_Ys.add(50);

        }
    }


    /**
     * Stores the display checkbox state for the field selected in spnEditItem.
     */
    public void btnCheckBoxDisplayItem_onClick(View view) {
        m_EditCurrentItem(R.id.chkDisplayItem);
    }

    /**
     * Stores the label checkbox state for the field selected in spnEditItem.
     */
    public void btnCheckBoxShowLabel_onClick(View view) {
        m_EditCurrentItem(R.id.chkShowLabel);
    }


    /**
     * Copies the current value of the control named by IDItem into its list, at the position
     * selected in spnEditItem, then refreshes every control and the preview. An unknown id only
     * triggers the refresh.
     */
    private void m_EditCurrentItem(int IDItem) {
        // Find views in Layout
        Spinner spnEditItem = findViewById(R.id.spnEditItem);
        CheckBox chkDisplayItem = findViewById(R.id.chkDisplayItem);
        CheckBox chkShowLabel = findViewById(R.id.chkShowLabel);
        SeekBar seekBarS = (SeekBar) findViewById(R.id.seekBarS);
        SeekBar seekBarX = (SeekBar) findViewById(R.id.seekBarX);
        SeekBar seekBarY = (SeekBar) findViewById(R.id.seekBarY);

        switch (IDItem) {
            case R.id.chkDisplayItem:
                // Checkboxes are stored as 1 when checked and 0 otherwise, and read back with a
                // test for greater than 0.
                m_Ds.set(spnEditItem.getSelectedItemPosition(), chkDisplayItem.isChecked() ? 1 : 0);
                break;

            case R.id.chkShowLabel:
                m_Ls.set(spnEditItem.getSelectedItemPosition(), chkShowLabel.isChecked() ? 1 : 0);
                break;

            case R.id.seekBarS:
                // The size progress is stored as is. m_DrawItem uses it both as an index into
                // MyDeviceDimensions and as an exponent.
                m_Ss.set(spnEditItem.getSelectedItemPosition(), seekBarS.getProgress());
                break;

            case R.id.seekBarX:
                m_Xs.set(spnEditItem.getSelectedItemPosition(), seekBarX.getProgress());
                break;

            case R.id.seekBarY:
                m_Ys.set(spnEditItem.getSelectedItemPosition(), seekBarY.getProgress());
                break;

            default:
                break;
        }

        // The refresh resets the bars to the stored values. Those values are now equal, so
        // setProgress fires no further change and the round trip stops.
        m_LoadSavedPreferences();
    }


    /**
     * Fills the controls from the in-memory lists, not from SharedPreferences. Visibility is set
     * first, then the values, and the model and redraw come last so that the preview uses the
     * latest lists.
     */
    private void m_LoadSavedPreferences() {
        Spinner spnEditItem = findViewById(R.id.spnEditItem);
        m_ProcessChange_EditItem(spnEditItem);

        // Find views in Layout
        CheckBox chkDisplayItem = findViewById(R.id.chkDisplayItem);
        CheckBox chkShowLabel = findViewById(R.id.chkShowLabel);
        SeekBar seekBarS = (SeekBar) findViewById(R.id.seekBarS);
        SeekBar seekBarX = (SeekBar) findViewById(R.id.seekBarX);
        SeekBar seekBarY = (SeekBar) findViewById(R.id.seekBarY);


        // If a stored value differs from the bar or box, setProgress fires onProgressChanged. That
        // call re-enters m_EditCurrentItem and writes the bar's own progress, clamped to its
        // range, back into the list.
        chkDisplayItem.setChecked(m_Ds.get(spnEditItem.getSelectedItemPosition()) > 0);
        chkShowLabel.setChecked(m_Ls.get(spnEditItem.getSelectedItemPosition()) > 0);
        seekBarS.setProgress(m_Ss.get(spnEditItem.getSelectedItemPosition()));
        seekBarX.setProgress(m_Xs.get(spnEditItem.getSelectedItemPosition()));
        seekBarY.setProgress(m_Ys.get(spnEditItem.getSelectedItemPosition()));

        // Every refresh ends here, which stores the model and redraws the preview.
        m_ProcessChange_WatchModel((Spinner) findViewById(R.id.spnWatchModel));

    }


    /**
     * Saves the selected model into the single entry of m_Device, builds the device table, picks
     * the selected row, and redraws. Entry 0 must already exist, and m_CheckArrays guarantees
     * this.
     */
    private void m_ProcessChange_WatchModel(Spinner spnWatchModel) {
        m_Device.set(0, spnWatchModel.getSelectedItemPosition());

        // Each list: text heights for sizes 0-6, then screen width, screen height
        // and shape (0: round, 1: semi-round, 2: rectangle)

        ArrayList<Integer> myD2BravoSettings = new ArrayList<Integer>();
        myD2BravoSettings.add(22);
        myD2BravoSettings.add(26);
        myD2BravoSettings.add(29);
        myD2BravoSettings.add(38);

        myD2BravoSettings.add(60);
        myD2BravoSettings.add(83);
        myD2BravoSettings.add(116);
        myD2BravoSettings.add(218);
        myD2BravoSettings.add(218);
        myD2BravoSettings.add(0);

        ArrayList<Integer> myD2BravoTitaniumSettings = new ArrayList<Integer>();
        myD2BravoTitaniumSettings.add(22);
        myD2BravoTitaniumSettings.add(26);
        myD2BravoTitaniumSettings.add(29);
        myD2BravoTitaniumSettings.add(38);

        myD2BravoTitaniumSettings.add(60);
        myD2BravoTitaniumSettings.add(83);
        myD2BravoTitaniumSettings.add(116);
        myD2BravoTitaniumSettings.add(218);
        myD2BravoTitaniumSettings.add(218);
        myD2BravoTitaniumSettings.add(0);

        ArrayList<Integer> myEdge520Settings = new ArrayList<Integer>();
        myEdge520Settings.add(17);
        myEdge520Settings.add(19);
        myEdge520Settings.add(22);
        myEdge520Settings.add(36);

        myEdge520Settings.add(39);
        myEdge520Settings.add(50);
        myEdge520Settings.add(56);
        myEdge520Settings.add(200);
        myEdge520Settings.add(265);
        myEdge520Settings.add(2);

        ArrayList<Integer> myEdge820Settings = new ArrayList<Integer>();
        myEdge820Settings.add(17);
        myEdge820Settings.add(19);
        myEdge820Settings.add(22);
        myEdge820Settings.add(36);

        myEdge820Settings.add(39);
        myEdge820Settings.add(50);
        myEdge820Settings.add(56);
        myEdge820Settings.add(200);
        myEdge820Settings.add(265);
        myEdge820Settings.add(2);

        ArrayList<Integer> myEdge1000Settings = new ArrayList<Integer>();
        myEdge1000Settings.add(17);
        myEdge1000Settings.add(19);
        myEdge1000Settings.add(22);
        myEdge1000Settings.add(36);

        myEdge1000Settings.add(42);
        myEdge1000Settings.add(56);
        myEdge1000Settings.add(70);
        myEdge1000Settings.add(240);
        myEdge1000Settings.add(400);
        myEdge1000Settings.add(2);

        ArrayList<Integer> myEpixSettings = new ArrayList<Integer>();
        myEpixSettings.add(19);
        myEpixSettings.add(19);
        myEpixSettings.add(27);
        myEpixSettings.add(32);

        myEpixSettings.add(36);
        myEpixSettings.add(41);
        myEpixSettings.add(70);
        myEpixSettings.add(205);
        myEpixSettings.add(148);
        myEpixSettings.add(2);


        ArrayList<Integer> myFenix3Settings = new ArrayList<Integer>();
        myFenix3Settings.add(22);
        myFenix3Settings.add(26);
        myFenix3Settings.add(29);
        myFenix3Settings.add(38);

        myFenix3Settings.add(60);
        myFenix3Settings.add(83);
        myFenix3Settings.add(116);
        myFenix3Settings.add(218);
        myFenix3Settings.add(218);
        myFenix3Settings.add(0);

        ArrayList<Integer> myFenix3HRSettings = new ArrayList<Integer>();
        myFenix3HRSettings.add(22);
        myFenix3HRSettings.add(26);
        myFenix3HRSettings.add(29);
        myFenix3HRSettings.add(38);

        myFenix3HRSettings.add(60);
        myFenix3HRSettings.add(83);
        myFenix3HRSettings.add(116);
        myFenix3HRSettings.add(218);
        myFenix3HRSettings.add(218);
        myFenix3HRSettings.add(0);

        ArrayList<Integer> myFenix5Settings = new ArrayList<Integer>();
        myFenix5Settings.add(26);
        myFenix5Settings.add(29);
        myFenix5Settings.add(34);
        myFenix5Settings.add(41);

        myFenix5Settings.add(36);
        myFenix5Settings.add(52);
        myFenix5Settings.add(58);
        myFenix5Settings.add(240);
        myFenix5Settings.add(240);
        myFenix5Settings.add(0);

        ArrayList<Integer> myFenix5XSettings = new ArrayList<Integer>();
        myFenix5XSettings.add(26);
        myFenix5XSettings.add(29);
        myFenix5XSettings.add(34);
        myFenix5XSettings.add(41);

        myFenix5XSettings.add(36);
        myFenix5XSettings.add(52);
        myFenix5XSettings.add(58);
        myFenix5XSettings.add(240);
        myFenix5XSettings.add(240);
        myFenix5XSettings.add(0);

        ArrayList<Integer> myFenix5SSettings = new ArrayList<Integer>();
        myFenix5SSettings.add(23);
        myFenix5SSettings.add(25);
        myFenix5SSettings.add(31);
        myFenix5SSettings.add(37);

        myFenix5SSettings.add(32);
        myFenix5SSettings.add(46);
        myFenix5SSettings.add(53);
        myFenix5SSettings.add(218);
        myFenix5SSettings.add(218);
        myFenix5SSettings.add(0);

        ArrayList<Integer> myFenixChronosSettings = new ArrayList<Integer>();
        myFenixChronosSettings.add(23);
        myFenixChronosSettings.add(25);
        myFenixChronosSettings.add(31);
        myFenixChronosSettings.add(37);

        myFenixChronosSettings.add(32);
        myFenixChronosSettings.add(46);
        myFenixChronosSettings.add(53);
        myFenixChronosSettings.add(218);
        myFenixChronosSettings.add(218);
        myFenixChronosSettings.add(0);


        ArrayList<Integer> myFR230Settings = new ArrayList<Integer>();
        myFR230Settings.add(19);
        myFR230Settings.add(19);
        myFR230Settings.add(24);
        myFR230Settings.add(32);

        myFR230Settings.add(47);
        myFR230Settings.add(59);
        myFR230Settings.add(104);
        myFR230Settings.add(215);
        myFR230Settings.add(180);
        myFR230Settings.add(1);

        ArrayList<Integer> myFR235Settings = new ArrayList<Integer>();
        myFR235Settings.add(19);
        myFR235Settings.add(19);
        myFR235Settings.add(24);
        myFR235Settings.add(32);

        myFR235Settings.add(47);
        myFR235Settings.add(59);
        myFR235Settings.add(104);
        myFR235Settings.add(215);
        myFR235Settings.add(180);
        myFR235Settings.add(1);

        ArrayList<Integer> myFR630Settings = new ArrayList<Integer>();
        myFR630Settings.add(19);
        myFR630Settings.add(19);
        myFR630Settings.add(24);
        myFR630Settings.add(32);

        myFR630Settings.add(47);
        myFR630Settings.add(59);
        myFR630Settings.add(104);
        myFR630Settings.add(215);
        myFR630Settings.add(180);
        myFR630Settings.add(1);

        ArrayList<Integer> myFR735XTSettings = new ArrayList<Integer>();
        myFR735XTSettings.add(19);
        myFR735XTSettings.add(19);
        myFR735XTSettings.add(24);
        myFR735XTSettings.add(32);

        myFR735XTSettings.add(47);
        myFR735XTSettings.add(59);
        myFR735XTSettings.add(104);
        myFR735XTSettings.add(215);
        myFR735XTSettings.add(180);
        myFR735XTSettings.add(1);

        ArrayList<Integer> myFR920XTSettings = new ArrayList<Integer>();
        myFR920XTSettings.add(15);
        myFR920XTSettings.add(15);
        myFR920XTSettings.add(21);
        myFR920XTSettings.add(26);

        myFR920XTSettings.add(36);
        myFR920XTSettings.add(43);
        myFR920XTSettings.add(67);
        myFR920XTSettings.add(205);
        myFR920XTSettings.add(148);
        myFR920XTSettings.add(2);

        ArrayList<Integer> myFR935Settings = new ArrayList<Integer>();
        myFR935Settings.add(26);
        myFR935Settings.add(29);
        myFR935Settings.add(34);
        myFR935Settings.add(41);

        myFR935Settings.add(36);
        myFR935Settings.add(52);
        myFR935Settings.add(58);
        myFR935Settings.add(240);
        myFR935Settings.add(240);
        myFR935Settings.add(0);

        ArrayList<Integer> myOregon7xxSettings = new ArrayList<Integer>();
        myOregon7xxSettings.add(17);
        myOregon7xxSettings.add(19);
        myOregon7xxSettings.add(22);
        myOregon7xxSettings.add(36);

        myOregon7xxSettings.add(42);
        myOregon7xxSettings.add(56);
        myOregon7xxSettings.add(70);
        myOregon7xxSettings.add(240);
        myOregon7xxSettings.add(400);
        myOregon7xxSettings.add(2);


        ArrayList<Integer> myRino7Settings = new ArrayList<Integer>();
        myRino7Settings.add(17);
        myRino7Settings.add(19);
        myRino7Settings.add(22);
        myRino7Settings.add(36);

        myRino7Settings.add(42);
        myRino7Settings.add(56);
        myRino7Settings.add(70);
        myRino7Settings.add(240);
        myRino7Settings.add(400);
        myRino7Settings.add(2);

        ArrayList<Integer> myVivoactiveSettings = new ArrayList<Integer>();
        myVivoactiveSettings.add(19);
        myVivoactiveSettings.add(19);
        myVivoactiveSettings.add(27);
        myVivoactiveSettings.add(32);

        myVivoactiveSettings.add(36);
        myVivoactiveSettings.add(41);
        myVivoactiveSettings.add(70);
        myVivoactiveSettings.add(205);
        myVivoactiveSettings.add(148);
        myVivoactiveSettings.add(2);

        ArrayList<Integer> myVivoactiveHRSettings = new ArrayList<Integer>();
        myVivoactiveHRSettings.add(19);
        myVivoactiveHRSettings.add(22);
        myVivoactiveHRSettings.add(25);
        myVivoactiveHRSettings.add(28);

        myVivoactiveHRSettings.add(48);
        myVivoactiveHRSettings.add(54);
        myVivoactiveHRSettings.add(70);
        myVivoactiveHRSettings.add(148);
        myVivoactiveHRSettings.add(205);
        myVivoactiveHRSettings.add(2);

        // The row order matches the name order in onCreate, so spinner position n selects row n.
        // The comments give that position.
        ArrayList<ArrayList<Integer>> MyDevices = new ArrayList<ArrayList<Integer>>();
        MyDevices.add(myD2BravoSettings); //0
        MyDevices.add(myD2BravoTitaniumSettings); //1
        MyDevices.add(myEdge520Settings); //2
        MyDevices.add(myEdge820Settings); //3
        MyDevices.add(myEdge1000Settings); //4
        MyDevices.add(myEpixSettings); //5

        MyDevices.add(myFenix3Settings); //6
        MyDevices.add(myFenix3HRSettings); //7
        MyDevices.add(myFenix5Settings); //8
        MyDevices.add(myFenix5XSettings); //9
        MyDevices.add(myFenix5SSettings); //10
        MyDevices.add(myFenixChronosSettings); //11

        MyDevices.add(myFR230Settings); //12
        MyDevices.add(myFR235Settings); //13
        MyDevices.add(myFR630Settings); //14
        MyDevices.add(myFR935Settings); //15
        MyDevices.add(myFR735XTSettings); //16
        MyDevices.add(myFR920XTSettings); //17

        MyDevices.add(myOregon7xxSettings); //18
        MyDevices.add(myRino7Settings); //19
        MyDevices.add(myVivoactiveSettings); //20
        MyDevices.add(myVivoactiveHRSettings); //21

        // The 22 names in spnWatchModel keep the position inside the 22 rows.
        MyDeviceDimensions = MyDevices.get(spnWatchModel.getSelectedItemPosition());
        m_DrawBackGround();
    }

    /**
     * Draws the model's screen shape into a bitmap the size of the rect layout, records the
     * preview area, overlays the fields and sets the bitmap as the background. The shape fits a
     * square whose side is the shorter layout side, centred horizontally. For example, a 400 by
     * 300 layout gives MyMinimum 300 and HorizontalBias 50.
     */
    private void m_DrawBackGround() {
        LinearLayout rect = findViewById(R.id.rect);

        int MyMinimum = rect.getWidth() > rect.getHeight() ? rect.getHeight() : rect.getWidth();
        // Before the layout is measured, both sizes are 0 and nothing is drawn. A later call draws
        // the preview.
        if (MyMinimum > 0) {
            final int HorizontalBias = (rect.getWidth() - MyMinimum) / 2;
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            Bitmap bitmap = Bitmap.createBitmap(rect.getWidth(), rect.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas newcanvas = new Canvas(bitmap);

            // Width, height and shape are read by offset from the end of the row, so shape must
            // stay the last value.
            int MyShape = MyDeviceDimensions.get(MyDeviceDimensions.size() - 1);
            int MyWidth = MyDeviceDimensions.get(MyDeviceDimensions.size() - 3);
            int MyHeight = MyDeviceDimensions.get(MyDeviceDimensions.size() - 2);

            if (MyShape == 0) { // Round
                // Integer division halves MyMinimum, so an odd side loses half a pixel. The
                // preview area is the bounding square of the circle.
                newcanvas.drawCircle(MyMinimum / 2 + HorizontalBias, MyMinimum / 2, MyMinimum / 2, paint);
                m_PreviewImage_X = HorizontalBias;
                m_PreviewImage_Y = 0;
                m_PreviewImage_H = m_PreviewImage_W = MyMinimum;

            } else if (MyShape == 1) { // Semi-round
                // A teal square is drawn, then a black circle, then teal bands over the top and
                // bottom of the circle, leaving a disc flattened to the screen's aspect ratio. For
                // a 215 by 180 screen in a 300 square, TempBigger is 300 × 180 / 215 ≈ 251.2 and
                // VerticalBias ≈ 24.4.
                float TempSmaller = MyMinimum;
                // TempSmaller is a float, so the division keeps its fraction.
                float TempBigger = (TempSmaller * MyHeight) / MyWidth;
                paint.setColor(Color.rgb(0, 150, 150));
                newcanvas.drawRect(1 + HorizontalBias, 1, MyMinimum + HorizontalBias, TempSmaller, paint);
                paint.setColor(Color.BLACK);
                newcanvas.drawCircle(MyMinimum / 2 + HorizontalBias, MyMinimum / 2, MyMinimum / 2, paint);

                float VerticalBias = (TempSmaller - TempBigger) * 0.5F;

                // Cover the top and bottom of the circle to flatten it
                paint.setColor(Color.rgb(0, 150, 150));
                newcanvas.drawRect(1 + HorizontalBias, 1, MyMinimum + HorizontalBias, 1 + VerticalBias, paint);
                newcanvas.drawRect(1 + HorizontalBias, 1 + VerticalBias + TempBigger, MyMinimum + HorizontalBias, TempSmaller, paint);

                m_PreviewImage_X = HorizontalBias;
                m_PreviewImage_Y = VerticalBias;
                m_PreviewImage_H = TempBigger;
                m_PreviewImage_W = TempSmaller;


            } else if (MyShape == 2) {  // Rectangle
                float MyNewWidth = 0;
                float MyNewHeight = 0;
                float NewVerticalBias = 0;
                float NewHorizontalBias = 0;
                // The longer side fills MyMinimum, the other is scaled, and the gap is split
                // evenly. For a 200 by 265 screen in a 300 square, the height is 300, the width is
                // 300 × 200 / 265 ≈ 226.4 and NewHorizontalBias ≈ 36.8, so m_PreviewImage_X ≈ 86.8
                // with a bias of 50. Equal sides take the else branch and give a full square.
                if (MyWidth > MyHeight) {
                    // width is the greater
                    MyNewWidth = MyMinimum;
                    MyNewHeight = (MyNewWidth * MyHeight) / MyWidth;
                    NewVerticalBias = (MyNewWidth - MyNewHeight) * 0.5F;
                } else {
                    // height is the greater
                    MyNewHeight = MyMinimum;
                    MyNewWidth = (MyNewHeight * MyWidth) / MyHeight;
                    NewHorizontalBias = (MyNewHeight - MyNewWidth) * 0.5F;
                }


                m_PreviewImage_X = HorizontalBias + NewHorizontalBias;
                m_PreviewImage_Y = NewVerticalBias;
                m_PreviewImage_W = MyNewWidth;
                m_PreviewImage_H = MyNewHeight;
                // Shapes and boxes are offset by one pixel, which matches the offset that
                // m_DrawItem adds.
                newcanvas.drawRect(1 + NewHorizontalBias + HorizontalBias, 1 + NewVerticalBias, 1 + NewHorizontalBias + HorizontalBias + MyNewWidth, 1 + NewVerticalBias + MyNewHeight, paint);
            }
            // Fields are drawn after the shape so that they sit on top of it.
            m_DrawItems(newcanvas);

            rect.setBackground(new BitmapDrawable(getResources(), bitmap));
        }
    }


    /**
     * Walks every index, including the placeholder at 0, and draws only fields whose display entry
     * is above 0. Spaces become line breaks, so "Current HR" is drawn on two lines.
     */
    private void m_DrawItems(Canvas canvas) {
        Spinner spnEditItem = findViewById(R.id.spnEditItem);
        for (int i = 0; i < m_Ds.size(); i++) {
            String ItemName = spnEditItem.getItemAtPosition(i).toString();
            ItemName = ItemName.replace(" ", "\n");
            if (m_Ds.get(i) > 0) {
                m_DrawItem(canvas, ItemName, m_Ss.get(i), m_Xs.get(i), m_Ys.get(i), m_Ls.get(i) > 0);
            }
        }
    }


    /**
     * Draws a white box for one field with blue text inside it. The box width starts at a quarter
     * of the shorter preview side and grows by 15% per size step. The box height is the preview
     * height times the text height for that step divided by the model's screen height.
     */
    private void m_DrawItem(Canvas canvas, String ItemName, int Size, int X, int Y, boolean ShowLabel) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);


        float MyScaleRatio;

        if (ShowLabel) {
            // With a label, the text height of size step 0 is added on top of the value's own
            // height, so labelled boxes are taller.
            MyScaleRatio = ((float) MyDeviceDimensions.get(Size) + MyDeviceDimensions.get(0)) / MyDeviceDimensions.get(MyDeviceDimensions.size() - 2);
            ItemName = "(label)" + "\n" + ItemName;
        } else {
            MyScaleRatio = (float) MyDeviceDimensions.get(Size) / MyDeviceDimensions.get(MyDeviceDimensions.size() - 2);
            ItemName = "(no label)" + "\n" + ItemName;
        }

        // Example with a 300 by 300 preview, step 3 and no label on a row whose step-3 height is
        // 38 and screen height is 218: width 75 × 1.15³ ≈ 114.1, height 300 × 38 / 218 ≈ 52.3.
        float MyRectW = (float) (Math.min(m_PreviewImage_W, m_PreviewImage_H) * 0.25 * Math.pow(1.15, Size));
        float MyRectH = m_PreviewImage_H * MyScaleRatio;

        // X and Y are percentages of the free space inside the preview
        float MyRectX = m_PreviewImage_X + X * 0.01F * (m_PreviewImage_W - MyRectW);
        // Like X, a Y of 0 puts the box top at the preview top, and a Y of 100 puts the box bottom
        // at the preview bottom. So a box never leaves the preview while it is smaller than the
        // preview.
        float MyRectY = m_PreviewImage_Y + Y * 0.01F * (m_PreviewImage_H - MyRectH);

        canvas.drawRect(MyRectX + 1, MyRectY + 1, MyRectX + 1 + MyRectW, MyRectY + 1 + MyRectH, paint);
        paint.setColor(Color.BLUE);

        // The text size is a quarter of the shorter box side, cut to an int. With the example box
        // it is min(28.5, 13.1), which gives 13.
        int textSize = (int) Math.min(MyRectW / 4, MyRectH / 4);
        paint.setTextSize(textSize);
        // Text starts one sixteenth of the box width in from the left, and the first baseline sits
        // one text size above the vertical middle of the box.
        drawMultilineText(canvas, paint, ItemName, MyRectX + (MyRectW / 16), MyRectY + ((MyRectH / 2) - textSize), textSize);
    }

    /**
     * Splits Source at line breaks and draws each line at startX, moving the baseline down by
     * yVariation each time. With a yVariation of 13, the three lines of "(no label)", "Current",
     * "HR" sit at startY, startY + 13 and startY + 26.
     */
    private void drawMultilineText(Canvas canvas, Paint paint, String Source, float startX, float startY, int yVariation) {
        Rect bounds = new Rect();
        String[] list = null;

        list = Source.split("\n");

        int i = 0, y = 0;
        for (i = 0; i < list.length; i++) {
            canvas.drawText(list[i], startX, (startY + y), paint);
            paint.getTextBounds(list[i], 0, list[i].length(), bounds);
            y = y + yVariation;
        }
    }


    /**
     * Hides the edit controls while the placeholder is selected and shows them otherwise. The
     * value 4 is View.INVISIBLE, which keeps their space in the layout, and 0 is View.VISIBLE.
     */
    private void m_ProcessChange_EditItem(Spinner spnEditItem) {
        // Find views in Layout
        CheckBox chkDisplayItem = findViewById(R.id.chkDisplayItem);
        CheckBox chkShowLabel = findViewById(R.id.chkShowLabel);
        TextView lblSPos = findViewById(R.id.lblSPos);
        TextView lblXPos = findViewById(R.id.lblXPos);
        TextView lblYPos = findViewById(R.id.lblYPos);
        SeekBar seekBarS = (SeekBar) findViewById(R.id.seekBarS);
        SeekBar seekBarX = (SeekBar) findViewById(R.id.seekBarX);
        SeekBar seekBarY = (SeekBar) findViewById(R.id.seekBarY);


        int Visibility = 0;
        if (spnEditItem.getSelectedItemPosition() == 0) {
            Visibility = 4;
        } else {
            Visibility = 0;
        }
        chkDisplayItem.setVisibility(Visibility);
        chkShowLabel.setVisibility(Visibility);
        lblSPos.setVisibility(Visibility);
        lblXPos.setVisibility(Visibility);
        lblYPos.setVisibility(Visibility);
        seekBarS.setVisibility(Visibility);
        seekBarX.setVisibility(Visibility);
        seekBarY.setVisibility(Visibility);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Resets every field to the defaults but keeps the model. The result is only persisted by the
     * next onPause or Add.
     */
    public void btnClear_onClick(View view) {
        m_Clear(false);
        m_LoadSavedPreferences();
    }


    /**
     * Saves the lists, then encodes fields 1 to 19 into five sections separated by ';'. The
     * sections are X positions, Y positions, sizes, label flags and a final number, and each value
     * inside a section ends with '#'.
     */
    public void btnAdd_onClick(View view) {
        // Ignore repeated clicks within one second
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }

        m_SaveArrays();

        String MyStringSizes = "";
        String MyStringXs = "";
        String MyStringYs = "";
        String MyStringLs = "";
        String MyStringLastS = "";
        int MyAccumulativeX = 0;

        // Starts at 1 so that the placeholder at index 0 is never exported.
        for (int i = 1; i < m_Ds.size(); i++) {
            if (m_Ds.get(i) > 0) {
                // A hidden field is exported as size -1, since the code carries no separate
                // display flag.
                MyStringSizes += m_Ss.get(i).toString() + "#";
            } else {
                MyStringSizes += "-1#";
            }

            MyStringXs += m_Xs.get(i).toString() + "#";
            MyStringYs += m_Ys.get(i).toString() + "#";

            // The label flag is inverted: a stored 1 (show label) is exported as 0, and a stored 0
            // as 1.
            MyStringLs += Math.abs(m_Ls.get(i) - 1) + "#";
            MyAccumulativeX += m_Xs.get(i);
        }
        // The final section is 7 plus twice the sum of all exported X values. With the defaults,
        // 19 × 50 = 950, which gives 1907.
        MyStringLastS = Integer.toString(7 + (MyAccumulativeX * 2));

        // With the defaults, the code starts with nineteen "50#" for X, then ";", and so on, and
        // ends with "1907;".
        m_CopyToClipBoard(MyStringXs + ";" + MyStringYs + ";" + MyStringSizes + ";" + MyStringLs + ";" + MyStringLastS + ";");
        m_Dialog_Encoded();

        mLastClickTime = SystemClock.elapsedRealtime();

    }

    // Dialog - Encoded
    public void m_Dialog_Encoded() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Configuration copied to your clipboard!");
        builder.setIcon(R.mipmap.ic_launcher);
        String DialogText = "The data field configuration is succesfully encoded and copied to your clipboard. Now follow these instructions:\n\n";
        DialogText += "- Open the Garmin Connect Mobile app\n";
        DialogText += "- Look for Garmin Devices on the menu\n";
        DialogText += "- Choose your device\n";
        DialogText += "- Then Connect IQ Apps\n";
        DialogText += "- Then Data Fields\n";
        DialogText += "- Then Data Field Builder\n";
        DialogText += "- Then Settings\n";
        DialogText += "- Remove all the content of \"Configuration code\"\n";
        DialogText += "- Paste the text that we've just generated and click \"Done\"\n";
        DialogText += "    (tap and hold the text box, then \"paste\")\n";

        builder.setMessage(DialogText);
        builder.setCancelable(true);
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    public void sendMessageToWatchAll() {
        HashMap<Object, Object> settings = new HashMap<Object, Object>();
    }


    // Copy to Clipboard
    public void m_CopyToClipBoard(String Text) {
        String ToClipBoard = Text;

        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(Double.toString(Math.random()), ToClipBoard);
        clipboard.setPrimaryClip(clip);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Also saves when the screen is left, so edits made without pressing Add persist even if
        // the process is killed in the background.
        m_SaveArrays();
    }

    /**
     * Refreshes the controls and the preview from the lists already in memory.
     */
    @Override
    public void onResume() {
        super.onResume();
        m_LoadSavedPreferences();
    }

    /**
     * Both known spinners only trigger a refresh. Selections from any other adapter view are
     * treated as a device choice: unregister the old device, take mDevices at pos, save its
     * friendly name through MainActivity and register the new one.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        boolean NoUnregister = false;
        switch (parent.getId()) {
            case R.id.spnEditItem:
                m_LoadSavedPreferences();
                NoUnregister = true;
                break;

            case R.id.spnWatchModel:
                m_LoadSavedPreferences();
                NoUnregister = true;
                break;
        }

        if (!NoUnregister) {
            try {
                unregisterWithDevice();
                // If mDevices is not populated, the call throws and the catch below shows the
                // error toast.
                mDevice = mDevices.get(pos);
                MainActivity.m_SaveGarminDeviceFriendlyName(mDevice.getFriendlyName());
                registerWithDevice();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parentView) {
    }


    /**
     * Returns true once initialize has been called without throwing. Readiness arrives later
     * through onSdkReady or onInitializeError.
     */
    private boolean m_InitializeConnectIQ() {
        boolean SuccessOnConnect = false;

        try {
            mMyApp = new IQApp(myAppID);
            mConnectIQ = ConnectIQ.getInstance(MainActivityDFB.this, ConnectIQ.IQConnectType.WIRELESS);
            mConnectIQ.initialize(MainActivityDFB.this, true, this);
            SuccessOnConnect = true;
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
        }

        return SuccessOnConnect;
    }

    /**
     * Sends the map to mDevice and mMyApp. A true result only means that the call was accepted,
     * since the status callback ignores delivery results. Each known failure type gets its own
     * toast.
     */
    private boolean m_SendHashMapToDevice(HashMap<Object, Object> MyContent) {
        boolean SuccessOnSent = false;

        try {
            mConnectIQ.sendMessage(mDevice, mMyApp, MyContent, new ConnectIQ.IQSendMessageListener() {
                @Override
                public void onMessageStatus(IQDevice iqDevice, IQApp iqApp, ConnectIQ.IQMessageStatus iqMessageStatus) {
                }
            });
            SuccessOnSent = true;
        } catch (InvalidStateException e) {
            Toast.makeText(getApplicationContext(), "ConnectIQ is not in a valid state", Toast.LENGTH_LONG).show();
        } catch (ServiceUnavailableException e) {
            Toast.makeText(getApplicationContext(), "ConnectIQ service is unavailable.   Is Garmin Connect Mobile installed and running?", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
        }

        return SuccessOnSent;
    }

    /**
     * Unregisters every listener before shutting the SDK down. An InvalidStateException is
     * swallowed without a toast.
     */
    private void m_DestroyConnectIQ() {
        try {
            mConnectIQ.unregisterAllForEvents();
            mConnectIQ.shutdown(this);
        } catch (InvalidStateException e) {

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * A null or empty device list does nothing. A single device is selected and registered at
     * once, and several devices open a chooser.
     */
    private void populateDeviceList() {
        //Get all devices known to the ConnectIQ SDK
        try {
            mDevices = mConnectIQ.getKnownDevices();
            if ((mDevices != null) && (!mDevices.isEmpty())) {
                if (mDevices.size() > 1) {
                    String[] output = new String[mDevices.size()];
                    for (int i = 0; i < mDevices.size(); i++) {
                        output[i] = mDevices.get(i).getFriendlyName();
                    }

                    m_ShowChooseDeviceDialog(output);

                } else {
                    mDevice = mDevices.get(0);
                    MainActivity.m_SaveGarminDeviceFriendlyName(mDevice.getFriendlyName());
                    registerWithDevice();
                }
            }

        } catch (InvalidStateException e) {
        } //This generally means you forgot to call initialize(), but since we are in the callback for initialize(), this should never happen
        catch (ServiceUnavailableException e) {
        } //This will happen if for some reason your app was not able to connect to the ConnectIQ service on the phone, uninstalled, or disabled
        catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The dialog cannot be cancelled, so a device must be chosen. The names were built in mDevices
     * order, so which indexes mDevices directly.
     */
    private void m_ShowChooseDeviceDialog(String[] output) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(false);
        builder.setTitle("Choose the device which will receive the data");
        builder.setItems(output, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mDevice = mDevices.get(which);
                MainActivity.m_SaveGarminDeviceFriendlyName(mDevice.getFriendlyName());
                registerWithDevice();
                return;
            }
        });
        builder.show();
    }

    /**
     * Each of the three calls has its own try, so a failure in one does not skip the others.
     * Nothing happens without a device or before the SDK is ready.
     */
    private void registerWithDevice() {
        //register for all the device status and app events with the selected device
        if ((mDevice != null) && mSdkReady) {
            try {
                mConnectIQ.registerForDeviceEvents(mDevice, MainActivityDFB.this);
            } catch (InvalidStateException e) {
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
            }

            try {
                // The answer comes back through onApplicationInfoReceived or
                // onApplicationNotInstalled.
                mConnectIQ.getApplicationInfo(myAppID, mDevice, MainActivityDFB.this);
            } catch (InvalidStateException | ServiceUnavailableException e) {
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
            }

            try {
                mConnectIQ.registerForAppEvents(mDevice, mMyApp, MainActivityDFB.this);
            } catch (InvalidStateException e) {
                Toast.makeText(this, "ConnectIQ is not in a valid state", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void unregisterWithDevice() {
        if ((mDevice != null) && mSdkReady) {
            try {
                mConnectIQ.unregisterForDeviceEvents(mDevice);
                // Application events are only unregistered when mMyApp exists.
                if (mMyApp != null)
                    mConnectIQ.unregisterForApplicationEvents(mDevice, mMyApp);
            } catch (InvalidStateException e) {
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Marks the SDK as not ready, so device registration is skipped.
     */
    @Override
    public void onInitializeError(ConnectIQ.IQSdkErrorStatus iqSdkErrorStatus) {
        mSdkReady = false;
    }

    /**
     * Known devices are fetched only here, after initialisation has succeeded.
     */
    @Override
    public void onSdkReady() {
        mSdkReady = true;

        try {
            populateDeviceList();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSdkShutDown() {
        mSdkReady = false;
    }

    @Override
    public void onDeviceStatusChanged(IQDevice device, IQDevice.IQDeviceStatus newStatus) {
    }


    @Override
    public void onApplicationInfoReceived(IQApp app) {
    }

    /**
     * Ignores the id passed in, and looks up a fixed app name in MainActivity.APP_NAME_ARRAY. When
     * it is found, a dialog offers that app's download page. The same index is used for the name,
     * icon and page arrays, so those arrays must stay aligned.
     */
    @Override
    public void onApplicationNotInstalled(String s) {
        // Declared final so that the click listener below can use the index.
        final int mAppNumber = m_GetAppNumber();

        if (mAppNumber >= 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("\"" + m_GetAppName() + "\" is not installed on your Garmin.");
            builder.setIcon(m_GetAppIcon());
            builder.setMessage(m_GetAppName() + " is not installed on your Garmin." +
                    " Do you want to open the download page?");
            builder.setCancelable(true);
            builder.setNegativeButton(
                    "No, thanks.",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.setPositiveButton(
                    "Yes, please.",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // open page
                            m_OpenWebPage("https://apps.garmin.com/en-US/apps/" + MainActivity.INFOACTIVITYFOR_PAGE[mAppNumber]);
                        }
                    });
            AlertDialog alert11 = builder.create();
            alert11.show();
        }
    }

    /**
     * Indexes with the result of m_GetAppNumber. That result is -1 when the name is missing, so
     * this is only called after a check for 0 or above.
     */
    private String m_GetAppName() {
        return MainActivity.APP_NAME_ARRAY[m_GetAppNumber()];
    }

    private int m_GetAppIcon() {
        return MainActivity.APP_ICON_ARRAY[m_GetAppNumber()];
    }

    /**
     * A linear, case-sensitive search that returns the first matching index, or -1 when no entry
     * matches.
     */
    private int m_GetAppNumber() {
        String MyAppName = "Data Field Builder";
        int mAppNumber = -1;

        for (int i = 0; i < MainActivity.APP_NAME_ARRAY.length; i++) {
            if (MyAppName.equals(MainActivity.APP_NAME_ARRAY[i])) {
                // App found!

                mAppNumber = i;
                break;
            }
        }

        return mAppNumber;
    }


    /**
     * Incoming messages from the watch app are received but not processed.
     */
    @Override
    public void onMessageReceived(IQDevice device, IQApp app, List<Object> message, ConnectIQ.IQMessageStatus status) {
    }


}
