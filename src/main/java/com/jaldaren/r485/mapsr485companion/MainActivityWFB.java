/*
 * Hosts the watch-face preview page. The whole face is kept as one delimited configuration string,
 * drawn onto a bitmap for the watch model chosen in the spinner, and a tapped item can be tuned in
 * a panel of sliders and a color picker. Every change takes the same path: the string is rebuilt
 * or replaced, saved to SharedPreferences as the current configuration, then
 * m_LoadSavedPreferences parses it back into the per-item vectors and redraws. Ten named save
 * slots, a paste-in import, a clipboard export and a separate editor activity all read or replace
 * that string. The ConnectIQ SDK sends it to a paired watch.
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
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
 * Acts as the ConnectIQ SDK, device, app-info and app-event listener and as the selection listener
 * of the watch-model spinner. Among the ConnectIQ callbacks, only onSdkReady, onInitializeError
 * and onSdkShutDown change any state.
 */
public class MainActivityWFB extends AppCompatActivity implements ConnectIQ.ConnectIQListener, ConnectIQ.IQApplicationInfoListener,ConnectIQ.IQDeviceEventListener, ConnectIQ.IQApplicationEventListener, AdapterView.OnItemSelectedListener {
    /**
     * Display names for the model spinner. m_GetDeviceList lists them in this order. The chosen
     * spinner position also indexes the size tables built in m_ProcessChange_WatchModel and picks
     * the name passed to the editor activity, so a new model must go at the same position in both
     * lists.
     */
    public static final String Approach_S60 = "Approach S60";
    public static final String D2_Bravo = "D2 Bravo";
    public static final String D2_Bravo_Titanium = "D2 Bravo Titanium";
    public static final String D2_Charlie = "D2 Charlie";
    public static final String Fenix_3 = "Fenix 3";
    public static final String Fenix_3_HR = "Fenix 3 HR";
    public static final String Fenix_5 = "Fenix 5";
    public static final String Fenix_5S = "Fenix 5S";
    public static final String Fenix_5X = "Fenix 5X";
    public static final String Fenix_Chronos = "Fenix Chronos";
    public static final String Forerunner_230 = "Forerunner 230";
    public static final String Forerunner_235= "Forerunner 235";
    public static final String Forerunner_630= "Forerunner 630";
    public static final String Forerunner_735XT = "Forerunner 735XT";
    public static final String Forerunner_920XT = "Forerunner 920XT";
    public static final String Forerunner_935 = "Forerunner 935";
    public static final String Vivoactive = "Vivoactive";
    public static final String Vivoactive_3 = "Vivoactive 3";
    public static final String Vivoactive_HR = "Vivoactive HR";
    /**
     * ConnectIQ handle and the target watch. mDevice is set either at once, when exactly one known
     * device exists, or from the chooser dialog. Messages go to mDevice, with mMyApp as the
     * receiving app.
     */
    private ConnectIQ mConnectIQ;
    private IQDevice mDevice;
    private List<IQDevice> mDevices;
    /**
     * True only between onSdkReady and a later onInitializeError or onSdkShutDown.
     * registerWithDevice and unregisterWithDevice do nothing while it is false.
     */
    private boolean mSdkReady;
    private IQApp mMyApp;

    /**
     * Identifier used both for the IQApp that messages and app events target and for
     * getApplicationInfo, so both calls refer to the same watch app.
     */
    private String myAppID = "YOUR_JALDAREN_APP_ID";
    /**
     * Time of the last accepted tap on help, load, save or encode, taken from
     * SystemClock.elapsedRealtime. All four buttons share it, so an accepted tap on any of them
     * blocks all four for 1000 ms. The uptime clock keeps the check unaffected by wall-clock
     * changes.
     */
    private long mLastClickTime = 0;
    /**
     * Handler that runnableCode re-posts itself on.
     */
    private Handler handler = new Handler();

    /**
     * Size table of the selected model: four lists, laid out as in m_ProcessChange_WatchModel. It
     * starts empty, so the m_Device_Get getters would throw before m_ProcessChange_WatchModel has
     * run. Every draw path reaches them only after that assignment.
     */
    private ArrayList<ArrayList<Object>> MyDeviceDimensions = new ArrayList<ArrayList<Object>>();


    /**
     * Layout click handler that opens a web page through m_OpenWebPage.
     */
    public void btnUnlockWFB_onClick(View v)
    {
        m_OpenWebPage("https://play.google.com/store/apps/details?id=com.jaldaren.r485.mapsr485companion2");
    }

    @Override
    public void onActivityResult(int iRequestCode, int iResultCode, Intent oData) {
        super.onActivityResult(iRequestCode, iResultCode, oData);
        // A cancelled result, or one without an Intent, is dropped here, so onActivityResult_WFB
        // can read extras from oData without a null check. The request code is never compared, so
        // any OK result with data is handled as the editor's.
        if (iResultCode != RESULT_OK) { return; }
        if (oData == null) { return; }
        onActivityResult_WFB(iRequestCode, iResultCode, oData);
    }
    /**
     * Starts an ACTION_VIEW intent for the parsed URL and leaves the choice of handling app to the
     * system.
     */
    private void m_OpenWebPage(String aURL_str)
    {
        Uri webpage = Uri.parse(aURL_str);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        startActivity(intent);
    }
    /**
     * Preference keys: the selected model position, the configuration string currently shown, and
     * ten save slots, each with a display name.
     */
    private static final String SHARED_PREF_WFB_SELECTED_DEVICE = "SHARED_PREF_WFB_SELECTED_DEVICE";
    private static final String SHARED_PREF_CURRENT_CONFIGURATION_STR = "SHARED_PREF_CURRENT_CONFIGURATION_STR";
    private static final String SHARED_PREF_WFB_SAVE_SLOT_0 = "SHARED_PREF_WFB_SAVE_SLOT_0";
    private static final String SHARED_PREF_WFB_SAVE_SLOT_1 = "SHARED_PREF_WFB_SAVE_SLOT_1";
    private static final String SHARED_PREF_WFB_SAVE_SLOT_2 = "SHARED_PREF_WFB_SAVE_SLOT_2";
    private static final String SHARED_PREF_WFB_SAVE_SLOT_3 = "SHARED_PREF_WFB_SAVE_SLOT_3";
    private static final String SHARED_PREF_WFB_SAVE_SLOT_4 = "SHARED_PREF_WFB_SAVE_SLOT_4";
    private static final String SHARED_PREF_WFB_SAVE_SLOT_5 = "SHARED_PREF_WFB_SAVE_SLOT_5";
    private static final String SHARED_PREF_WFB_SAVE_SLOT_6 = "SHARED_PREF_WFB_SAVE_SLOT_6";
    private static final String SHARED_PREF_WFB_SAVE_SLOT_7 = "SHARED_PREF_WFB_SAVE_SLOT_7";
    private static final String SHARED_PREF_WFB_SAVE_SLOT_8 = "SHARED_PREF_WFB_SAVE_SLOT_8";
    private static final String SHARED_PREF_WFB_SAVE_SLOT_9 = "SHARED_PREF_WFB_SAVE_SLOT_9";
    /**
     * Slot keys by slot index 0 to 9. m_SaveConfigurationInSaveSlot and m_LoadConfiguration index
     * this array directly, so a slot number outside 0 to 9 throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] SHARED_PREF_WFB_SAVE_SLOT_ALL =
            {
                    SHARED_PREF_WFB_SAVE_SLOT_0,
                    SHARED_PREF_WFB_SAVE_SLOT_1,
                    SHARED_PREF_WFB_SAVE_SLOT_2,
                    SHARED_PREF_WFB_SAVE_SLOT_3,
                    SHARED_PREF_WFB_SAVE_SLOT_4,
                    SHARED_PREF_WFB_SAVE_SLOT_5,
                    SHARED_PREF_WFB_SAVE_SLOT_6,
                    SHARED_PREF_WFB_SAVE_SLOT_7,
                    SHARED_PREF_WFB_SAVE_SLOT_8,
                    SHARED_PREF_WFB_SAVE_SLOT_9
            };
    private static final String SHARED_PREF_WFB_SAVE_SLOT_0_NAME = "SHARED_PREF_WFB_SAVE_SLOT_0_NAME";
    private static final String SHARED_PREF_WFB_SAVE_SLOT_1_NAME = "SHARED_PREF_WFB_SAVE_SLOT_1_NAME";
    private static final String SHARED_PREF_WFB_SAVE_SLOT_2_NAME = "SHARED_PREF_WFB_SAVE_SLOT_2_NAME";
    private static final String SHARED_PREF_WFB_SAVE_SLOT_3_NAME = "SHARED_PREF_WFB_SAVE_SLOT_3_NAME";
    private static final String SHARED_PREF_WFB_SAVE_SLOT_4_NAME = "SHARED_PREF_WFB_SAVE_SLOT_4_NAME";
    private static final String SHARED_PREF_WFB_SAVE_SLOT_5_NAME = "SHARED_PREF_WFB_SAVE_SLOT_5_NAME";
    private static final String SHARED_PREF_WFB_SAVE_SLOT_6_NAME = "SHARED_PREF_WFB_SAVE_SLOT_6_NAME";
    private static final String SHARED_PREF_WFB_SAVE_SLOT_7_NAME = "SHARED_PREF_WFB_SAVE_SLOT_7_NAME";
    private static final String SHARED_PREF_WFB_SAVE_SLOT_8_NAME = "SHARED_PREF_WFB_SAVE_SLOT_8_NAME";
    private static final String SHARED_PREF_WFB_SAVE_SLOT_9_NAME = "SHARED_PREF_WFB_SAVE_SLOT_9_NAME";
    /**
     * Name keys in the same slot order as SHARED_PREF_WFB_SAVE_SLOT_ALL, so index n in both arrays
     * describes one slot.
     */
    private static final String[] SHARED_PREF_WFB_SAVE_SLOT_NAME_ALL =
            {
                    SHARED_PREF_WFB_SAVE_SLOT_0_NAME,
                    SHARED_PREF_WFB_SAVE_SLOT_1_NAME,
                    SHARED_PREF_WFB_SAVE_SLOT_2_NAME,
                    SHARED_PREF_WFB_SAVE_SLOT_3_NAME,
                    SHARED_PREF_WFB_SAVE_SLOT_4_NAME,
                    SHARED_PREF_WFB_SAVE_SLOT_5_NAME,
                    SHARED_PREF_WFB_SAVE_SLOT_6_NAME,
                    SHARED_PREF_WFB_SAVE_SLOT_7_NAME,
                    SHARED_PREF_WFB_SAVE_SLOT_8_NAME,
                    SHARED_PREF_WFB_SAVE_SLOT_9_NAME
            };
    /**
     * The single source of truth for the face. It holds five vectors (extras, X, Y, size, color),
     * each item ended by '#' and each vector by ';', then a trailer number and ';'. The int
     * vectors further down are only a parsed copy: m_DrawBackGround rebuilds them from this
     * string, and m_QuickFixUpdate writes them back.
     */
    private String   m_Configuration_str;
    /**
     * Spinner position of the watch model. It is saved by m_SaveSelectedDevice on every redraw,
     * and btnEditWFB_onClick uses it to look up the model name.
     */
    private int      m_SelectedDevice = 0;

    /**
     * Saves m_Configuration_str as the current configuration, which m_LoadCurrentConfiguration
     * reads back at the next onCreate.
     */
    private void m_SaveCurrentConfiguration()
    {
        m_SaveSharedPreference_String(SHARED_PREF_CURRENT_CONFIGURATION_STR,m_Configuration_str);
    }
    /**
     * Writes one string into the app's default SharedPreferences. apply() updates the in-memory
     * copy at once and writes to disk in the background, so a read right after sees the new value.
     */
    private void m_SaveSharedPreference_String(String aString_ID, String aString)
    {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(aString_ID, aString);
        editor.apply();
    }

    /**
     * Writes the configuration and its display name under the two keys of the same slot index,
     * each through its own apply().
     */
    private void m_SaveConfigurationInSaveSlot(int aSaveSlot, String aSaveSlotName,String aConfiguration)
    {
        m_SaveSharedPreference_String(SHARED_PREF_WFB_SAVE_SLOT_ALL[aSaveSlot],aConfiguration);
        m_SaveSharedPreference_String(SHARED_PREF_WFB_SAVE_SLOT_NAME_ALL[aSaveSlot],aSaveSlotName);
    }

    /**
     * Returns the ten display names in slot order. A slot never saved gets its 1-based number plus
     * " Empty"; slot 0, for example, shows "1. Empty". m_SavingConfiguration_part2_giveName relies
     * on the word Empty to tell unused slots apart.
     */
    private String[] m_GetSavedSlotNames()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String[] aSavedSlotNames_str = {
                sp.getString(SHARED_PREF_WFB_SAVE_SLOT_0_NAME, "1. Empty"),
                sp.getString(SHARED_PREF_WFB_SAVE_SLOT_1_NAME, "2. Empty"),
                sp.getString(SHARED_PREF_WFB_SAVE_SLOT_2_NAME, "3. Empty"),
                sp.getString(SHARED_PREF_WFB_SAVE_SLOT_3_NAME, "4. Empty"),
                sp.getString(SHARED_PREF_WFB_SAVE_SLOT_4_NAME, "5. Empty"),
                sp.getString(SHARED_PREF_WFB_SAVE_SLOT_5_NAME, "6. Empty"),
                sp.getString(SHARED_PREF_WFB_SAVE_SLOT_6_NAME, "7. Empty"),
                sp.getString(SHARED_PREF_WFB_SAVE_SLOT_7_NAME, "8. Empty"),
                sp.getString(SHARED_PREF_WFB_SAVE_SLOT_8_NAME,"9. Empty"),
                sp.getString(SHARED_PREF_WFB_SAVE_SLOT_9_NAME,"10. Empty")
        };
        return aSavedSlotNames_str;
    }

    /**
     * Shows a dialog whose custom title holds a prompt and one text field. OK or the Enter key
     * passes the text to m_ImportConfigurationCode_CheckInputAndAssign; Cancel only dismisses.
     */
    private void m_ImportConfigurationCode_EnterCodeDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LinearLayout aLinearLayout = new LinearLayout(this);
        aLinearLayout.setOrientation(LinearLayout.VERTICAL);
        TextView textView = new TextView(this);
        textView.setText("Paste a valid configuration code:");
        textView.setTextSize(20);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        aLinearLayout.addView(textView);

        // Declared final so the OK and Enter handlers below can read its text.
        final EditText input = new EditText(this);

        input.setText("");
        input.setMaxLines(1);
        input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        input.setVerticalScrollBarEnabled(false);
        input.setHorizontalScrollBarEnabled(false);
        input.setHorizontallyScrolling(false);
        aLinearLayout.addView(input);

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Here we get the input
                String aImportedConfig = input.getText().toString();
                m_ImportConfigurationCode_CheckInputAndAssign( aImportedConfig);
            }
        });

        // The prompt and field sit in the custom title, so the dialog body holds only the two
        // buttons.
        builder.setCustomTitle(aLinearLayout);
        final AlertDialog mNewDialog = builder.create();
        mNewDialog.show();

        // Clearing these two window flags lets the text field in the custom title take focus and
        // the soft keyboard. SOFT_INPUT_STATE_VISIBLE asks for the keyboard to open. The dialog
        // window exists only after show() has run, so the flags are changed after it.
        mNewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mNewDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Calling show() on a dialog that is already showing opens no second dialog; it only makes
        // the existing window visible again.
        mNewDialog.show();
        // Enter submits the same way as OK, then dismisses the dialog by hand, since only the
        // dialog's own buttons dismiss it automatically.
        input.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only ACTION_DOWN is acted on, so one key press runs the import once instead of
                // again on ACTION_UP. Other keys return false and reach the field normally.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_ENTER)))
                {
                    String aImportedConfig = input.getText().toString();
                    m_ImportConfigurationCode_CheckInputAndAssign( aImportedConfig);
                    mNewDialog.dismiss();

                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Accepts a pasted code only if all five vectors hold exactly NUMBER_OF_ITEMS numbers. Any
     * exception while parsing, including one from an empty or short string, ends in the same
     * "Invalid code" toast and leaves the current configuration untouched.
     */
    private void m_ImportConfigurationCode_CheckInputAndAssign(String aImportedConfig)
    {
        try {
            ArrayList<ArrayList<String>> aImportedVectors_str = new ArrayList<ArrayList<String>>();
            // The vectors come back in the order X, Y, size, color, extras, which is not the order
            // they appear in the string.
            aImportedVectors_str = m_StringToVectors(aImportedConfig);
            ArrayList<String> aImported_m_Xs_str = aImportedVectors_str.get(0);
            ArrayList<String> aImported_m_Ys_str = aImportedVectors_str.get(1);
            ArrayList<String> aImported_m_Ss_str = aImportedVectors_str.get(2);
            ArrayList<String> aImported_m_Cs_str = aImportedVectors_str.get(3);
            ArrayList<String> aImported_m_Es_str = aImportedVectors_str.get(4);
            // Each of the five vectors must hold exactly NUMBER_OF_ITEMS (65) entries. A code with
            // extra or missing items is refused rather than padded, because the drawing code
            // indexes every vector in step with m_ItemTypes.
            if ((aImported_m_Xs_str.size() == NUMBER_OF_ITEMS) && (aImported_m_Ys_str.size() == NUMBER_OF_ITEMS) && (aImported_m_Ss_str.size() == NUMBER_OF_ITEMS) && (aImported_m_Cs_str.size() == NUMBER_OF_ITEMS) && (aImported_m_Es_str.size() == NUMBER_OF_ITEMS))
            {
                // Every value must be a number before anything is stored: a stored code that the
                // redraw cannot read would fail at every start.
                for (ArrayList<String> aImportedVector : aImportedVectors_str) for (String aValue : aImportedVector) Integer.parseInt(aValue);
                // Extras entries 0 and 1 are set to 0 on every import, whatever the pasted code
                // held.
                aImported_m_Es_str.set(0, "0");
                aImported_m_Es_str.set(1, "0");

                // Reassembling recomputes the trailer from the imported X vector, so the trailer
                // in the pasted text is neither checked nor kept; only the five vectors carry
                // over.
                m_Configuration_str = m_VectorToConfigString_allVectors(aImported_m_Es_str, aImported_m_Xs_str, aImported_m_Ys_str, aImported_m_Ss_str, aImported_m_Cs_str);
                m_SaveCurrentConfiguration();
                // Redraws through the model spinner so the preview shows the import at once; by
                // this point the string is already saved as current.
                m_LoadSavedPreferences();
                Toast.makeText(getApplicationContext(), "Configuration code is succesfully imported.", Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(getApplicationContext(), "Invalid code", Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e)
        {
            Toast.makeText(getApplicationContext(), "Invalid code", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Loads slot aSaveSlot (0 to 9) as the working face. A slot never written, or holding fewer
     * than 10 characters, falls back to m_InitializeConfiguration_str. The result is then saved as
     * current, so it survives a restart, and the preview is redrawn.
     */
    private void        m_LoadConfiguration(int aSaveSlot)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        m_Configuration_str = sp.getString(SHARED_PREF_WFB_SAVE_SLOT_ALL[aSaveSlot],m_InitializeConfiguration_str());
        if(m_Configuration_str.length() < 10) {m_Configuration_str = m_InitializeConfiguration_str();}
        m_SaveCurrentConfiguration();
        m_LoadSavedPreferences();
    }
    private void        m_LoadCurrentConfiguration()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Uses the same fallback as a slot load but neither saves nor redraws. onCreate calls this
        // before the spinner and layout are ready, and drawing happens later through the spinner's
        // selection callback.
        m_Configuration_str = sp.getString(SHARED_PREF_CURRENT_CONFIGURATION_STR,m_InitializeConfiguration_str());
        if(m_Configuration_str.length() < 10) {m_Configuration_str = m_InitializeConfiguration_str();}

    }
    /**
     * Default face: all 65 extras, X, Y and size entries are 0, and every color is 15 except item
     * 0, which is 2. m_DrawItems draws only items with color 1 to 14, so this gives a face with
     * just the background, in palette color 1 (2 minus 1). The trailer is 2*0+7 = 7.
     */
    private String m_InitializeConfiguration_str()
    {
        ArrayList<String> aExtras_str = m_InitializeArrayListString(0);
        ArrayList<String> aXs_str = m_InitializeArrayListString(0);
        ArrayList<String> aYs_str = m_InitializeArrayListString(0);
        ArrayList<String> aSs_str = m_InitializeArrayListString(0);
        ArrayList<String> aCs_str = m_InitializeArrayListString(15);
        aCs_str.set(0,"2");
        return m_VectorToConfigString_allVectors(aExtras_str,aXs_str,aYs_str,aSs_str,aCs_str);
    }
    /**
     * Saves the spinner position as an int so the same model is preselected at the next onCreate.
     */
    private void        m_SaveSelectedDevice()
    {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt(SHARED_PREF_WFB_SELECTED_DEVICE,m_SelectedDevice);
        editor.apply();
    }
    private void        m_LoadSelectedDevice()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The field's current value, 0 on a fresh activity, is the default, so the first model in
        // the list is chosen when nothing was saved.
        m_SelectedDevice = sp.getInt(SHARED_PREF_WFB_SELECTED_DEVICE,m_SelectedDevice);
    }
    /**
     * Returns a new list of NUMBER_OF_ITEMS copies of aValue as text, for example 65 entries of
     * "15" for a fully hidden color vector.
     */
    public static ArrayList<String> m_InitializeArrayListString(int aValue)
    {
        ArrayList<String> aReturnArray = new ArrayList<String>();
        for(int i=0;i<NUMBER_OF_ITEMS;i++)
        {
            aReturnArray.add(String.valueOf(aValue));
        }
        return aReturnArray;
    }

    /**
     * Parses a configuration string into five lists. The final character is dropped, the rest is
     * split on ';', and each segment except the last has its final character removed and is split
     * on '#'. The last segment, the trailer, is never read, and segments after the fifth are
     * skipped. Trace: "1#2#;3#4#;5#6#;7#8#;9#10#;21;" gives extras [1,2], X [3,4], Y [5,6], size
     * [7,8], color [9,10]. An empty string throws StringIndexOutOfBoundsException from substring.
     */
    public static ArrayList<ArrayList<String>> m_StringToVectors(String aInputString)
    {
        ArrayList<ArrayList<String>> aVectors = new  ArrayList<ArrayList<String>>();
        ArrayList<String> aXs_str = new ArrayList<String>();
        ArrayList<String> aYs_str = new ArrayList<String>();
        ArrayList<String> aSs_str = new ArrayList<String>();
        ArrayList<String> aCs_str = new ArrayList<String>();
        ArrayList<String> aEs_str = new ArrayList<String>();
        String[] aTempConfig_str = aInputString.substring(0, aInputString.length() - 1).split(";");
        for(int i = 0; i< aTempConfig_str.length; i++)
        {
            if (i<aTempConfig_str.length-1)
            {
                String[] aTemp1_str = aTempConfig_str[i].substring(0, aTempConfig_str[i].length() - 1).split("#");
                for(int j =0; j<aTemp1_str.length;j++)
                {
                    if((i==0))
                    {
                        aEs_str.add(aTemp1_str[j]);
                    }
                    else if((i==1))
                    {
                        aXs_str.add(aTemp1_str[j]);
                    }
                    else if((i==2))
                    {
                        aYs_str.add(aTemp1_str[j]);
                    }
                    else if((i==3))
                    {
                        aSs_str.add(aTemp1_str[j]);
                    }
                    else if((i==4))
                    {
                        aCs_str.add(aTemp1_str[j]);
                    }
                }
            }

        }
        // The returned order X, Y, size, color, extras differs from the string order extras, X, Y,
        // size, color, so callers read index 4 for the extras.
        aVectors.add(aXs_str);
        aVectors.add(aYs_str);
        aVectors.add(aSs_str);
        aVectors.add(aCs_str);
        aVectors.add(aEs_str);
        return aVectors;
    }
    /**
     * Serializes in string order: extras, X, Y, size, color, with '#' after each item and ';'
     * after each vector, then appends 2*sum(X)+7 and ';'. Example: extras [0,0], X [3,4], Y [5,6],
     * size [7,8], color [9,10] gives "0#0#;3#4#;5#6#;7#8#;9#10#;21;". m_StringToVectors reverses
     * this, except for the trailer.
     */
    public static String m_VectorToConfigString_allVectors(ArrayList<String> Extras, ArrayList<String> Xs, ArrayList<String> Ys, ArrayList<String> Ss, ArrayList<String> Cs)
    {
        return m_VectorToConfigString_singleVector(Extras)+";"+m_VectorToConfigString_singleVector(Xs)+";"+m_VectorToConfigString_singleVector(Ys)+";"+m_VectorToConfigString_singleVector(Ss)+";"+m_VectorToConfigString_singleVector(Cs)+";" +String.valueOf(m_GetSum_m_Xs(Xs))+";";
    }
    /**
     * Same layout as m_VectorToConfigString_allVectors, but for the int vectors the quick editor
     * changes; the extras stay as text because they are only passed through.
     */
    public static String m_VectorToConfigString_allVectors_int(ArrayList<String> Extras, ArrayList<Integer> Xs, ArrayList<Integer> Ys, ArrayList<Integer> Ss, ArrayList<Integer> Cs)
    {
        return m_VectorToConfigString_singleVector(Extras)+";"+m_VectorToConfigString_singleVector_int(Xs)+";"+m_VectorToConfigString_singleVector_int(Ys)+";"+m_VectorToConfigString_singleVector_int(Ss)+";"+m_VectorToConfigString_singleVector_int(Cs)+";" +String.valueOf(m_GetSum_m_Xs_int(Xs))+";";
    }
    private static String m_VectorToConfigString_singleVector_int(ArrayList<Integer> aInput)
    {
        String aOutputString = "";
        for(int i=0; i<aInput.size(); i++)
        {
            aOutputString = aOutputString + String.valueOf(aInput.get(i))+"#";
        }
        return aOutputString;
    }
    private static int m_GetSum_m_Xs_int(ArrayList<Integer> aInput)
    {
        int aSum = 0;
        for(int i=0; i<aInput.size(); i++)
        {
            aSum = aSum +  aInput.get(i);
        }
        // Trailer value: twice the sum of the X values plus 7. X [10,20] gives 67, and an all-zero
        // X gives 7.
        return (2*aSum+7);
    }
    /**
     * Puts a '#' after every entry, including the last. An empty list gives an empty string and
     * [a,b] gives "a#b#". m_StringToVectors relies on that final '#' when it cuts one character
     * from each segment.
     */
    private static String m_VectorToConfigString_singleVector(ArrayList<String> aInput)
    {
        String aOutputString = "";
        for(int i=0; i<aInput.size(); i++)
        {
            aOutputString = aOutputString + aInput.get(i)+"#";
        }
        return aOutputString;
    }
    /**
     * Text version of m_GetSum_m_Xs_int. Integer.valueOf throws NumberFormatException on a
     * non-numeric entry, which m_ImportConfigurationCode_CheckInputAndAssign catches.
     */
    private static int m_GetSum_m_Xs(ArrayList<String> aInput)
    {
        int aSum = 0;
        for(int i=0; i<aInput.size(); i++)
        {
            aSum = aSum + Integer.valueOf(aInput.get(i));
        }
        return (2*aSum+7);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Order matters: the configuration and the saved model position are loaded before the
        // spinner gets its selection, because the selection triggers the redraw that parses
        // m_Configuration_str. ConnectIQ starts last, and its readiness arrives later in
        // onSdkReady.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_wfb);
        // Fills m_Configuration_str with an all-hidden face; the next call replaces it with the
        // stored or default configuration.
        m_CreateEmptyConfiguration_str();
        m_LoadCurrentConfiguration();
        m_LoadSelectedDevice();
        ArrayList<String> aModelArrayList = m_GetDeviceList();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,aModelArrayList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner aWatchModelSelector = (Spinner)findViewById(R.id.spnWatchModel);
        aWatchModelSelector.setAdapter(adapter);
        aWatchModelSelector.setOnItemSelectedListener(this);
        // Once laid out, the spinner reports this selection to onItemSelected, which redraws the
        // preview for the restored model.
        aWatchModelSelector.setSelection(m_SelectedDevice);
        m_InitializeConnectIQ();
    }
    /**
     * Builds the spinner entries. Each name's index must match the index of its table in
     * DeviceListDimensions and the saved m_SelectedDevice.
     */
    private ArrayList<String> m_GetDeviceList()
    {
        ArrayList<String> aModelArrayList = new ArrayList<>();
        aModelArrayList.add(Approach_S60);
        aModelArrayList.add(D2_Bravo);
        aModelArrayList.add(D2_Bravo_Titanium);
        aModelArrayList.add(D2_Charlie);
        aModelArrayList.add(Fenix_3);
        aModelArrayList.add(Fenix_3_HR);
        aModelArrayList.add(Fenix_5);
        aModelArrayList.add(Fenix_5S);
        aModelArrayList.add(Fenix_5X);
        aModelArrayList.add(Fenix_Chronos);
        aModelArrayList.add(Forerunner_230);
        aModelArrayList.add(Forerunner_235);
        aModelArrayList.add(Forerunner_630);
        aModelArrayList.add(Forerunner_735XT);
        aModelArrayList.add(Forerunner_920XT);
        aModelArrayList.add(Forerunner_935);
        aModelArrayList.add(Vivoactive);
        aModelArrayList.add(Vivoactive_3);
        aModelArrayList.add(Vivoactive_HR);
        return aModelArrayList;
    }
    /**
     * Same as m_InitializeConfiguration_str except that item 0's color is also 15.
     * m_DrawBackGround clamps that to palette index 14, or to the last palette entry if the
     * palette is shorter.
     */
    private void        m_CreateEmptyConfiguration_str()
    {
        ArrayList<String> aExtras_str = m_InitializeArrayListString(0);
        ArrayList<String> aXs_str = m_InitializeArrayListString(0);
        ArrayList<String> aYs_str = m_InitializeArrayListString(0);
        ArrayList<String> aSs_str = m_InitializeArrayListString(0);
        ArrayList<String> aCs_str = m_InitializeArrayListString(15);
        m_Configuration_str = m_VectorToConfigString_allVectors(aExtras_str,aXs_str,aYs_str,aSs_str,aCs_str);
    }
    /**
     * Redraw entry point after every configuration change. It goes through the spinner so the
     * current model position is saved and the model's size table refreshed before drawing.
     */
    private void m_LoadSavedPreferences()
    {
        Spinner aWatchModelSelector = (Spinner)findViewById(R.id.spnWatchModel);
        m_ProcessChange_WatchModel(aWatchModelSelector);
    }
    /**
     * Takes the spinner position as the model index, saves it, rebuilds every model's size table,
     * keeps the selected table in MyDeviceDimensions and redraws. The tables are rebuilt on every
     * redraw, including each quick-editor slider step.
     */
    private void m_ProcessChange_WatchModel( Spinner aSpinner)
    {
        m_SelectedDevice = aSpinner.getSelectedItemPosition();
        m_SaveSelectedDevice();

        // Per device: [width, height, shape], font heights, character widths, calendar width/row height pairs
        ArrayList<Object>   Approach_S60_0 = new ArrayList<Object>();
        Approach_S60_0.add(240);
        Approach_S60_0.add(240);
        // Shape codes as m_DrawBackGround reads them: 0 is a full circle, 1 a circle cut at top
        // and bottom, and 2 and 3 are rectangles whose orientation follows width against height.
        Approach_S60_0.add(0);
        ArrayList<Object>   Approach_S60_1 = new ArrayList<Object>();
        Approach_S60_1.add(22);
        Approach_S60_1.add(30);
        Approach_S60_1.add(30);
        Approach_S60_1.add(34);
        Approach_S60_1.add(34);
        Approach_S60_1.add(48);
        Approach_S60_1.add(76);
        Approach_S60_1.add(94);
        ArrayList<Object>   Approach_S60_2 = new ArrayList<Object>();
        Approach_S60_2.add(9);
        Approach_S60_2.add(13);
        Approach_S60_2.add(13);
        Approach_S60_2.add(14);
        Approach_S60_2.add(14);
        Approach_S60_2.add(20);
        Approach_S60_2.add(32);
        Approach_S60_2.add(39);
        ArrayList<Object>   Approach_S60_3 = new ArrayList<Object>();
        // Row 3 holds eight pairs, calendar width then calendar row height, for font sizes 0 to 7.
        // m_Device_GetCalendarWidth reads index 2*size, and m_Device_GetCalendarHeight reads index
        // 2*size+1.
        Approach_S60_3.add(146.0);
        Approach_S60_3.add(17.6);
        Approach_S60_3.add(202.0);
        Approach_S60_3.add(24.0);
        Approach_S60_3.add(202.0);
        Approach_S60_3.add(24.0);
        Approach_S60_3.add(216.0);
        Approach_S60_3.add(27.200001);
        Approach_S60_3.add(216.0);
        Approach_S60_3.add(27.200001);
        Approach_S60_3.add(300.0);
        Approach_S60_3.add(38.400002);
        Approach_S60_3.add(468.0);
        Approach_S60_3.add(60.799999);
        Approach_S60_3.add(566.0);
        Approach_S60_3.add(75.200005);
        ArrayList<ArrayList<Object>> Approach_S60 = new ArrayList<ArrayList<Object>>();
        Approach_S60.add(Approach_S60_0);
        Approach_S60.add(Approach_S60_1);
        Approach_S60.add(Approach_S60_2);
        Approach_S60.add(Approach_S60_3);

        ArrayList<Object>   D2_Bravo_0 = new ArrayList<Object>();
        D2_Bravo_0.add(218);
        D2_Bravo_0.add(218);
        D2_Bravo_0.add(0);
        ArrayList<Object>   D2_Bravo_1 = new ArrayList<Object>();
        D2_Bravo_1.add(18);
        D2_Bravo_1.add(22);
        D2_Bravo_1.add(26);
        D2_Bravo_1.add(29);
        D2_Bravo_1.add(38);
        D2_Bravo_1.add(60);
        D2_Bravo_1.add(83);
        D2_Bravo_1.add(116);
        ArrayList<Object>   D2_Bravo_2 = new ArrayList<Object>();
        D2_Bravo_2.add(7);
        D2_Bravo_2.add(9);
        D2_Bravo_2.add(10);
        D2_Bravo_2.add(12);
        D2_Bravo_2.add(16);
        D2_Bravo_2.add(16);
        D2_Bravo_2.add(21);
        D2_Bravo_2.add(30);
        ArrayList<Object>   D2_Bravo_3 = new ArrayList<Object>();
        D2_Bravo_3.add(113.0);
        D2_Bravo_3.add(14.400001);
        D2_Bravo_3.add(141.0);
        D2_Bravo_3.add(17.6);
        D2_Bravo_3.add(155.0);
        D2_Bravo_3.add(20.800001);
        D2_Bravo_3.add(183.0);
        D2_Bravo_3.add(23.200001);
        D2_Bravo_3.add(239.0);
        D2_Bravo_3.add(30.4);
        D2_Bravo_3.add(239.0);
        D2_Bravo_3.add(48.0);
        D2_Bravo_3.add(309.0);
        D2_Bravo_3.add(66.400002);
        D2_Bravo_3.add(435.0);
        D2_Bravo_3.add(92.800003);
        ArrayList<ArrayList<Object>> D2_Bravo = new ArrayList<ArrayList<Object>>();
        D2_Bravo.add(D2_Bravo_0);
        D2_Bravo.add(D2_Bravo_1);
        D2_Bravo.add(D2_Bravo_2);
        D2_Bravo.add(D2_Bravo_3);

        ArrayList<Object>   D2_Bravo_Titanium_0 = new ArrayList<Object>();
        D2_Bravo_Titanium_0.add(218);
        D2_Bravo_Titanium_0.add(218);
        D2_Bravo_Titanium_0.add(0);
        ArrayList<Object>   D2_Bravo_Titanium_1 = new ArrayList<Object>();
        D2_Bravo_Titanium_1.add(18);
        D2_Bravo_Titanium_1.add(22);
        D2_Bravo_Titanium_1.add(26);
        D2_Bravo_Titanium_1.add(29);
        D2_Bravo_Titanium_1.add(38);
        D2_Bravo_Titanium_1.add(60);
        D2_Bravo_Titanium_1.add(83);
        D2_Bravo_Titanium_1.add(116);
        ArrayList<Object>   D2_Bravo_Titanium_2 = new ArrayList<Object>();
        D2_Bravo_Titanium_2.add(7);
        D2_Bravo_Titanium_2.add(9);
        D2_Bravo_Titanium_2.add(10);
        D2_Bravo_Titanium_2.add(12);
        D2_Bravo_Titanium_2.add(16);
        D2_Bravo_Titanium_2.add(16);
        D2_Bravo_Titanium_2.add(21);
        D2_Bravo_Titanium_2.add(30);
        ArrayList<Object>   D2_Bravo_Titanium_3 = new ArrayList<Object>();
        D2_Bravo_Titanium_3.add(113.0);
        D2_Bravo_Titanium_3.add(14.400001);
        D2_Bravo_Titanium_3.add(141.0);
        D2_Bravo_Titanium_3.add(17.6);
        D2_Bravo_Titanium_3.add(155.0);
        D2_Bravo_Titanium_3.add(20.800001);
        D2_Bravo_Titanium_3.add(183.0);
        D2_Bravo_Titanium_3.add(23.200001);
        D2_Bravo_Titanium_3.add(239.0);
        D2_Bravo_Titanium_3.add(30.4);
        D2_Bravo_Titanium_3.add(239.0);
        D2_Bravo_Titanium_3.add(48.0);
        D2_Bravo_Titanium_3.add(309.0);
        D2_Bravo_Titanium_3.add(66.400002);
        D2_Bravo_Titanium_3.add(435.0);
        D2_Bravo_Titanium_3.add(92.800003);
        ArrayList<ArrayList<Object>> D2_Bravo_Titanium = new ArrayList<ArrayList<Object>>();
        D2_Bravo_Titanium.add(D2_Bravo_Titanium_0);
        D2_Bravo_Titanium.add(D2_Bravo_Titanium_1);
        D2_Bravo_Titanium.add(D2_Bravo_Titanium_2);
        D2_Bravo_Titanium.add(D2_Bravo_Titanium_3);

        ArrayList<Object>   D2_Charlie_0 = new ArrayList<Object>();
        D2_Charlie_0.add(240);
        D2_Charlie_0.add(240);
        D2_Charlie_0.add(0);
        ArrayList<Object>   D2_Charlie_1 = new ArrayList<Object>();
        D2_Charlie_1.add(26);
        D2_Charlie_1.add(26);
        D2_Charlie_1.add(29);
        D2_Charlie_1.add(34);
        D2_Charlie_1.add(41);
        D2_Charlie_1.add(36);
        D2_Charlie_1.add(52);
        D2_Charlie_1.add(58);
        ArrayList<Object>   D2_Charlie_2 = new ArrayList<Object>();
        D2_Charlie_2.add(11);
        D2_Charlie_2.add(11);
        D2_Charlie_2.add(12);
        D2_Charlie_2.add(14);
        D2_Charlie_2.add(17);
        D2_Charlie_2.add(20);
        D2_Charlie_2.add(30);
        D2_Charlie_2.add(33);
        ArrayList<Object>   D2_Charlie_3 = new ArrayList<Object>();
        D2_Charlie_3.add(179.0);
        D2_Charlie_3.add(20.800001);
        D2_Charlie_3.add(179.0);
        D2_Charlie_3.add(20.800001);
        D2_Charlie_3.add(193.0);
        D2_Charlie_3.add(23.200001);
        D2_Charlie_3.add(221.0);
        D2_Charlie_3.add(27.200001);
        D2_Charlie_3.add(263.0);
        D2_Charlie_3.add(32.799999);
        D2_Charlie_3.add(305.0);
        D2_Charlie_3.add(28.800001);
        D2_Charlie_3.add(445.0);
        D2_Charlie_3.add(41.600002);
        D2_Charlie_3.add(487.0);
        D2_Charlie_3.add(46.400002);
        ArrayList<ArrayList<Object>> D2_Charlie = new ArrayList<ArrayList<Object>>();
        D2_Charlie.add(D2_Charlie_0);
        D2_Charlie.add(D2_Charlie_1);
        D2_Charlie.add(D2_Charlie_2);
        D2_Charlie.add(D2_Charlie_3);

        ArrayList<Object>   Fenix_3_0 = new ArrayList<Object>();
        Fenix_3_0.add(218);
        Fenix_3_0.add(218);
        Fenix_3_0.add(0);
        ArrayList<Object>   Fenix_3_1 = new ArrayList<Object>();
        Fenix_3_1.add(18);
        Fenix_3_1.add(22);
        Fenix_3_1.add(26);
        Fenix_3_1.add(29);
        Fenix_3_1.add(38);
        Fenix_3_1.add(60);
        Fenix_3_1.add(83);
        Fenix_3_1.add(116);
        ArrayList<Object>   Fenix_3_2 = new ArrayList<Object>();
        Fenix_3_2.add(7);
        Fenix_3_2.add(9);
        Fenix_3_2.add(10);
        Fenix_3_2.add(12);
        Fenix_3_2.add(16);
        Fenix_3_2.add(16);
        Fenix_3_2.add(21);
        Fenix_3_2.add(30);
        ArrayList<Object>   Fenix_3_3 = new ArrayList<Object>();
        Fenix_3_3.add(113.0);
        Fenix_3_3.add(14.400001);
        Fenix_3_3.add(141.0);
        Fenix_3_3.add(17.6);
        Fenix_3_3.add(155.0);
        Fenix_3_3.add(20.800001);
        Fenix_3_3.add(183.0);
        Fenix_3_3.add(23.200001);
        Fenix_3_3.add(239.0);
        Fenix_3_3.add(30.4);
        Fenix_3_3.add(239.0);
        Fenix_3_3.add(48.0);
        Fenix_3_3.add(309.0);
        Fenix_3_3.add(66.400002);
        Fenix_3_3.add(435.0);
        Fenix_3_3.add(92.800003);
        ArrayList<ArrayList<Object>> Fenix_3 = new ArrayList<ArrayList<Object>>();
        Fenix_3.add(Fenix_3_0);
        Fenix_3.add(Fenix_3_1);
        Fenix_3.add(Fenix_3_2);
        Fenix_3.add(Fenix_3_3);

        ArrayList<Object>   Fenix_3_HR_0 = new ArrayList<Object>();
        Fenix_3_HR_0.add(218);
        Fenix_3_HR_0.add(218);
        Fenix_3_HR_0.add(0);
        ArrayList<Object>   Fenix_3_HR_1 = new ArrayList<Object>();
        Fenix_3_HR_1.add(18);
        Fenix_3_HR_1.add(22);
        Fenix_3_HR_1.add(26);
        Fenix_3_HR_1.add(29);
        Fenix_3_HR_1.add(38);
        Fenix_3_HR_1.add(60);
        Fenix_3_HR_1.add(83);
        Fenix_3_HR_1.add(116);
        ArrayList<Object>   Fenix_3_HR_2 = new ArrayList<Object>();
        Fenix_3_HR_2.add(7);
        Fenix_3_HR_2.add(9);
        Fenix_3_HR_2.add(10);
        Fenix_3_HR_2.add(12);
        Fenix_3_HR_2.add(16);
        Fenix_3_HR_2.add(16);
        Fenix_3_HR_2.add(21);
        Fenix_3_HR_2.add(30);
        ArrayList<Object>   Fenix_3_HR_3 = new ArrayList<Object>();
        Fenix_3_HR_3.add(113.0);
        Fenix_3_HR_3.add(14.400001);
        Fenix_3_HR_3.add(141.0);
        Fenix_3_HR_3.add(17.6);
        Fenix_3_HR_3.add(155.0);
        Fenix_3_HR_3.add(20.800001);
        Fenix_3_HR_3.add(183.0);
        Fenix_3_HR_3.add(23.200001);
        Fenix_3_HR_3.add(239.0);
        Fenix_3_HR_3.add(30.4);
        Fenix_3_HR_3.add(239.0);
        Fenix_3_HR_3.add(48.0);
        Fenix_3_HR_3.add(309.0);
        Fenix_3_HR_3.add(66.400002);
        Fenix_3_HR_3.add(435.0);
        Fenix_3_HR_3.add(92.800003);
        ArrayList<ArrayList<Object>> Fenix_3_HR = new ArrayList<ArrayList<Object>>();
        Fenix_3_HR.add(Fenix_3_HR_0);
        Fenix_3_HR.add(Fenix_3_HR_1);
        Fenix_3_HR.add(Fenix_3_HR_2);
        Fenix_3_HR.add(Fenix_3_HR_3);

        ArrayList<Object>   Fenix_5_0 = new ArrayList<Object>();
        Fenix_5_0.add(240);
        Fenix_5_0.add(240);
        Fenix_5_0.add(0);
        ArrayList<Object>   Fenix_5_1 = new ArrayList<Object>();
        Fenix_5_1.add(26);
        Fenix_5_1.add(26);
        Fenix_5_1.add(29);
        Fenix_5_1.add(34);
        Fenix_5_1.add(41);
        Fenix_5_1.add(36);
        Fenix_5_1.add(52);
        Fenix_5_1.add(58);
        ArrayList<Object>   Fenix_5_2 = new ArrayList<Object>();
        Fenix_5_2.add(11);
        Fenix_5_2.add(11);
        Fenix_5_2.add(12);
        Fenix_5_2.add(14);
        Fenix_5_2.add(17);
        Fenix_5_2.add(20);
        Fenix_5_2.add(30);
        Fenix_5_2.add(33);
        ArrayList<Object>   Fenix_5_3 = new ArrayList<Object>();
        Fenix_5_3.add(179.0);
        Fenix_5_3.add(20.800001);
        Fenix_5_3.add(179.0);
        Fenix_5_3.add(20.800001);
        Fenix_5_3.add(193.0);
        Fenix_5_3.add(23.200001);
        Fenix_5_3.add(221.0);
        Fenix_5_3.add(27.200001);
        Fenix_5_3.add(263.0);
        Fenix_5_3.add(32.799999);
        Fenix_5_3.add(305.0);
        Fenix_5_3.add(28.800001);
        Fenix_5_3.add(445.0);
        Fenix_5_3.add(41.600002);
        Fenix_5_3.add(487.0);
        Fenix_5_3.add(46.400002);
        ArrayList<ArrayList<Object>> Fenix_5 = new ArrayList<ArrayList<Object>>();
        Fenix_5.add(Fenix_5_0);
        Fenix_5.add(Fenix_5_1);
        Fenix_5.add(Fenix_5_2);
        Fenix_5.add(Fenix_5_3);

        ArrayList<Object>   Fenix_5S_0 = new ArrayList<Object>();
        Fenix_5S_0.add(218);
        Fenix_5S_0.add(218);
        Fenix_5S_0.add(0);
        ArrayList<Object>   Fenix_5S_1 = new ArrayList<Object>();
        Fenix_5S_1.add(23);
        Fenix_5S_1.add(23);
        Fenix_5S_1.add(25);
        Fenix_5S_1.add(31);
        Fenix_5S_1.add(37);
        Fenix_5S_1.add(32);
        Fenix_5S_1.add(46);
        Fenix_5S_1.add(53);
        ArrayList<Object>   Fenix_5S_2 = new ArrayList<Object>();
        Fenix_5S_2.add(9);
        Fenix_5S_2.add(10);
        Fenix_5S_2.add(11);
        Fenix_5S_2.add(13);
        Fenix_5S_2.add(16);
        Fenix_5S_2.add(18);
        Fenix_5S_2.add(26);
        Fenix_5S_2.add(30);
        ArrayList<Object>   Fenix_5S_3 = new ArrayList<Object>();
        Fenix_5S_3.add(146.0);
        Fenix_5S_3.add(18.4);
        Fenix_5S_3.add(160.0);
        Fenix_5S_3.add(18.4);
        Fenix_5S_3.add(174.0);
        Fenix_5S_3.add(20.0);
        Fenix_5S_3.add(202.0);
        Fenix_5S_3.add(24.800001);
        Fenix_5S_3.add(244.0);
        Fenix_5S_3.add(29.6);
        Fenix_5S_3.add(272.0);
        Fenix_5S_3.add(25.6);
        Fenix_5S_3.add(384.0);
        Fenix_5S_3.add(36.799999);
        Fenix_5S_3.add(440.0);
        Fenix_5S_3.add(42.400002);
        ArrayList<ArrayList<Object>> Fenix_5S = new ArrayList<ArrayList<Object>>();
        Fenix_5S.add(Fenix_5S_0);
        Fenix_5S.add(Fenix_5S_1);
        Fenix_5S.add(Fenix_5S_2);
        Fenix_5S.add(Fenix_5S_3);

        ArrayList<Object>   Fenix_5X_0 = new ArrayList<Object>();
        Fenix_5X_0.add(240);
        Fenix_5X_0.add(240);
        Fenix_5X_0.add(0);
        ArrayList<Object>   Fenix_5X_1 = new ArrayList<Object>();
        Fenix_5X_1.add(26);
        Fenix_5X_1.add(26);
        Fenix_5X_1.add(29);
        Fenix_5X_1.add(34);
        Fenix_5X_1.add(41);
        Fenix_5X_1.add(36);
        Fenix_5X_1.add(52);
        Fenix_5X_1.add(58);
        ArrayList<Object>   Fenix_5X_2 = new ArrayList<Object>();
        Fenix_5X_2.add(11);
        Fenix_5X_2.add(11);
        Fenix_5X_2.add(12);
        Fenix_5X_2.add(14);
        Fenix_5X_2.add(17);
        Fenix_5X_2.add(20);
        Fenix_5X_2.add(30);
        Fenix_5X_2.add(33);
        ArrayList<Object>   Fenix_5X_3 = new ArrayList<Object>();
        Fenix_5X_3.add(179.0);
        Fenix_5X_3.add(20.800001);
        Fenix_5X_3.add(179.0);
        Fenix_5X_3.add(20.800001);
        Fenix_5X_3.add(193.0);
        Fenix_5X_3.add(23.200001);
        Fenix_5X_3.add(221.0);
        Fenix_5X_3.add(27.200001);
        Fenix_5X_3.add(263.0);
        Fenix_5X_3.add(32.799999);
        Fenix_5X_3.add(305.0);
        Fenix_5X_3.add(28.800001);
        Fenix_5X_3.add(445.0);
        Fenix_5X_3.add(41.600002);
        Fenix_5X_3.add(487.0);
        Fenix_5X_3.add(46.400002);
        ArrayList<ArrayList<Object>> Fenix_5X = new ArrayList<ArrayList<Object>>();
        Fenix_5X.add(Fenix_5X_0);
        Fenix_5X.add(Fenix_5X_1);
        Fenix_5X.add(Fenix_5X_2);
        Fenix_5X.add(Fenix_5X_3);

        ArrayList<Object>   Fenix_Chronos_0 = new ArrayList<Object>();
        Fenix_Chronos_0.add(218);
        Fenix_Chronos_0.add(218);
        Fenix_Chronos_0.add(0);
        ArrayList<Object>   Fenix_Chronos_1 = new ArrayList<Object>();
        Fenix_Chronos_1.add(23);
        Fenix_Chronos_1.add(23);
        Fenix_Chronos_1.add(25);
        Fenix_Chronos_1.add(31);
        Fenix_Chronos_1.add(37);
        Fenix_Chronos_1.add(32);
        Fenix_Chronos_1.add(46);
        Fenix_Chronos_1.add(53);
        ArrayList<Object>   Fenix_Chronos_2 = new ArrayList<Object>();
        Fenix_Chronos_2.add(9);
        Fenix_Chronos_2.add(10);
        Fenix_Chronos_2.add(11);
        Fenix_Chronos_2.add(13);
        Fenix_Chronos_2.add(16);
        Fenix_Chronos_2.add(18);
        Fenix_Chronos_2.add(26);
        Fenix_Chronos_2.add(30);
        ArrayList<Object>   Fenix_Chronos_3 = new ArrayList<Object>();
        Fenix_Chronos_3.add(146.0);
        Fenix_Chronos_3.add(18.4);
        Fenix_Chronos_3.add(160.0);
        Fenix_Chronos_3.add(18.4);
        Fenix_Chronos_3.add(174.0);
        Fenix_Chronos_3.add(20.0);
        Fenix_Chronos_3.add(202.0);
        Fenix_Chronos_3.add(24.800001);
        Fenix_Chronos_3.add(244.0);
        Fenix_Chronos_3.add(29.6);
        Fenix_Chronos_3.add(272.0);
        Fenix_Chronos_3.add(25.6);
        Fenix_Chronos_3.add(384.0);
        Fenix_Chronos_3.add(36.799999);
        Fenix_Chronos_3.add(440.0);
        Fenix_Chronos_3.add(42.400002);
        ArrayList<ArrayList<Object>> Fenix_Chronos = new ArrayList<ArrayList<Object>>();
        Fenix_Chronos.add(Fenix_Chronos_0);
        Fenix_Chronos.add(Fenix_Chronos_1);
        Fenix_Chronos.add(Fenix_Chronos_2);
        Fenix_Chronos.add(Fenix_Chronos_3);

        ArrayList<Object>   Forerunner_230_0 = new ArrayList<Object>();
        Forerunner_230_0.add(215);
        Forerunner_230_0.add(180);
        // Shape 1 with 215 by 180: m_DrawBackGround draws a circle with bands cut off at top and
        // bottom, so the visible strip keeps the 180/215 height ratio.
        Forerunner_230_0.add(1);
        ArrayList<Object>   Forerunner_230_1 = new ArrayList<Object>();
        Forerunner_230_1.add(19);
        Forerunner_230_1.add(19);
        Forerunner_230_1.add(19);
        Forerunner_230_1.add(24);
        Forerunner_230_1.add(32);
        Forerunner_230_1.add(47);
        Forerunner_230_1.add(59);
        Forerunner_230_1.add(104);
        ArrayList<Object>   Forerunner_230_2 = new ArrayList<Object>();
        Forerunner_230_2.add(8);
        Forerunner_230_2.add(8);
        Forerunner_230_2.add(8);
        Forerunner_230_2.add(9);
        Forerunner_230_2.add(13);
        Forerunner_230_2.add(18);
        Forerunner_230_2.add(23);
        Forerunner_230_2.add(40);
        ArrayList<Object>   Forerunner_230_3 = new ArrayList<Object>();
        Forerunner_230_3.add(127.0);
        Forerunner_230_3.add(15.2);
        Forerunner_230_3.add(127.0);
        Forerunner_230_3.add(15.2);
        Forerunner_230_3.add(127.0);
        Forerunner_230_3.add(15.2);
        Forerunner_230_3.add(141.0);
        Forerunner_230_3.add(19.200001);
        Forerunner_230_3.add(197.0);
        Forerunner_230_3.add(25.6);
        Forerunner_230_3.add(267.0);
        Forerunner_230_3.add(37.600002);
        Forerunner_230_3.add(337.0);
        Forerunner_230_3.add(47.200001);
        Forerunner_230_3.add(575.0);
        Forerunner_230_3.add(83.200005);
        ArrayList<ArrayList<Object>> Forerunner_230 = new ArrayList<ArrayList<Object>>();
        Forerunner_230.add(Forerunner_230_0);
        Forerunner_230.add(Forerunner_230_1);
        Forerunner_230.add(Forerunner_230_2);
        Forerunner_230.add(Forerunner_230_3);

        ArrayList<Object>   Forerunner_235_0 = new ArrayList<Object>();
        Forerunner_235_0.add(215);
        Forerunner_235_0.add(180);
        Forerunner_235_0.add(1);
        ArrayList<Object>   Forerunner_235_1 = new ArrayList<Object>();
        Forerunner_235_1.add(19);
        Forerunner_235_1.add(19);
        Forerunner_235_1.add(19);
        Forerunner_235_1.add(24);
        Forerunner_235_1.add(32);
        Forerunner_235_1.add(47);
        Forerunner_235_1.add(59);
        Forerunner_235_1.add(104);
        ArrayList<Object>   Forerunner_235_2 = new ArrayList<Object>();
        Forerunner_235_2.add(8);
        Forerunner_235_2.add(8);
        Forerunner_235_2.add(8);
        Forerunner_235_2.add(9);
        Forerunner_235_2.add(13);
        Forerunner_235_2.add(18);
        Forerunner_235_2.add(23);
        Forerunner_235_2.add(40);
        ArrayList<Object>   Forerunner_235_3 = new ArrayList<Object>();
        Forerunner_235_3.add(127.0);
        Forerunner_235_3.add(15.2);
        Forerunner_235_3.add(127.0);
        Forerunner_235_3.add(15.2);
        Forerunner_235_3.add(127.0);
        Forerunner_235_3.add(15.2);
        Forerunner_235_3.add(141.0);
        Forerunner_235_3.add(19.200001);
        Forerunner_235_3.add(197.0);
        Forerunner_235_3.add(25.6);
        Forerunner_235_3.add(267.0);
        Forerunner_235_3.add(37.600002);
        Forerunner_235_3.add(337.0);
        Forerunner_235_3.add(47.200001);
        Forerunner_235_3.add(575.0);
        Forerunner_235_3.add(83.200005);
        ArrayList<ArrayList<Object>> Forerunner_235 = new ArrayList<ArrayList<Object>>();
        Forerunner_235.add(Forerunner_235_0);
        Forerunner_235.add(Forerunner_235_1);
        Forerunner_235.add(Forerunner_235_2);
        Forerunner_235.add(Forerunner_235_3);

        ArrayList<Object>   Forerunner_630_0 = new ArrayList<Object>();
        Forerunner_630_0.add(215);
        Forerunner_630_0.add(180);
        Forerunner_630_0.add(1);
        ArrayList<Object>   Forerunner_630_1 = new ArrayList<Object>();
        Forerunner_630_1.add(19);
        Forerunner_630_1.add(19);
        Forerunner_630_1.add(19);
        Forerunner_630_1.add(24);
        Forerunner_630_1.add(32);
        Forerunner_630_1.add(47);
        Forerunner_630_1.add(59);
        Forerunner_630_1.add(104);
        ArrayList<Object>   Forerunner_630_2 = new ArrayList<Object>();
        Forerunner_630_2.add(8);
        Forerunner_630_2.add(8);
        Forerunner_630_2.add(8);
        Forerunner_630_2.add(9);
        Forerunner_630_2.add(13);
        Forerunner_630_2.add(18);
        Forerunner_630_2.add(23);
        Forerunner_630_2.add(40);
        ArrayList<Object>   Forerunner_630_3 = new ArrayList<Object>();
        Forerunner_630_3.add(127.0);
        Forerunner_630_3.add(15.2);
        Forerunner_630_3.add(127.0);
        Forerunner_630_3.add(15.2);
        Forerunner_630_3.add(127.0);
        Forerunner_630_3.add(15.2);
        Forerunner_630_3.add(141.0);
        Forerunner_630_3.add(19.200001);
        Forerunner_630_3.add(197.0);
        Forerunner_630_3.add(25.6);
        Forerunner_630_3.add(267.0);
        Forerunner_630_3.add(37.600002);
        Forerunner_630_3.add(337.0);
        Forerunner_630_3.add(47.200001);
        Forerunner_630_3.add(575.0);
        Forerunner_630_3.add(83.200005);
        ArrayList<ArrayList<Object>> Forerunner_630 = new ArrayList<ArrayList<Object>>();
        Forerunner_630.add(Forerunner_630_0);
        Forerunner_630.add(Forerunner_630_1);
        Forerunner_630.add(Forerunner_630_2);
        Forerunner_630.add(Forerunner_630_3);

        ArrayList<Object>   Forerunner_735XT_0 = new ArrayList<Object>();
        Forerunner_735XT_0.add(215);
        Forerunner_735XT_0.add(180);
        Forerunner_735XT_0.add(1);
        ArrayList<Object>   Forerunner_735XT_1 = new ArrayList<Object>();
        Forerunner_735XT_1.add(19);
        Forerunner_735XT_1.add(19);
        Forerunner_735XT_1.add(19);
        Forerunner_735XT_1.add(24);
        Forerunner_735XT_1.add(32);
        Forerunner_735XT_1.add(47);
        Forerunner_735XT_1.add(59);
        Forerunner_735XT_1.add(104);
        ArrayList<Object>   Forerunner_735XT_2 = new ArrayList<Object>();
        Forerunner_735XT_2.add(8);
        Forerunner_735XT_2.add(8);
        Forerunner_735XT_2.add(8);
        Forerunner_735XT_2.add(9);
        Forerunner_735XT_2.add(13);
        Forerunner_735XT_2.add(18);
        Forerunner_735XT_2.add(23);
        Forerunner_735XT_2.add(40);
        ArrayList<Object>   Forerunner_735XT_3 = new ArrayList<Object>();
        Forerunner_735XT_3.add(127.0);
        Forerunner_735XT_3.add(15.2);
        Forerunner_735XT_3.add(127.0);
        Forerunner_735XT_3.add(15.2);
        Forerunner_735XT_3.add(127.0);
        Forerunner_735XT_3.add(15.2);
        Forerunner_735XT_3.add(141.0);
        Forerunner_735XT_3.add(19.200001);
        Forerunner_735XT_3.add(197.0);
        Forerunner_735XT_3.add(25.6);
        Forerunner_735XT_3.add(267.0);
        Forerunner_735XT_3.add(37.600002);
        Forerunner_735XT_3.add(337.0);
        Forerunner_735XT_3.add(47.200001);
        Forerunner_735XT_3.add(575.0);
        Forerunner_735XT_3.add(83.200005);
        ArrayList<ArrayList<Object>> Forerunner_735XT = new ArrayList<ArrayList<Object>>();
        Forerunner_735XT.add(Forerunner_735XT_0);
        Forerunner_735XT.add(Forerunner_735XT_1);
        Forerunner_735XT.add(Forerunner_735XT_2);
        Forerunner_735XT.add(Forerunner_735XT_3);

        ArrayList<Object>   Forerunner_920XT_0 = new ArrayList<Object>();
        Forerunner_920XT_0.add(205);
        Forerunner_920XT_0.add(148);
        // Shape 3 with width 205 greater than height 148 is drawn as a landscape rectangle.
        Forerunner_920XT_0.add(3);
        ArrayList<Object>   Forerunner_920XT_1 = new ArrayList<Object>();
        Forerunner_920XT_1.add(15);
        Forerunner_920XT_1.add(15);
        Forerunner_920XT_1.add(15);
        Forerunner_920XT_1.add(21);
        Forerunner_920XT_1.add(26);
        Forerunner_920XT_1.add(36);
        Forerunner_920XT_1.add(43);
        Forerunner_920XT_1.add(67);
        ArrayList<Object>   Forerunner_920XT_2 = new ArrayList<Object>();
        Forerunner_920XT_2.add(7);
        Forerunner_920XT_2.add(7);
        Forerunner_920XT_2.add(7);
        Forerunner_920XT_2.add(9);
        Forerunner_920XT_2.add(13);
        Forerunner_920XT_2.add(14);
        Forerunner_920XT_2.add(16);
        Forerunner_920XT_2.add(32);
        ArrayList<Object>   Forerunner_920XT_3 = new ArrayList<Object>();
        Forerunner_920XT_3.add(150.0);
        Forerunner_920XT_3.add(12.0);
        Forerunner_920XT_3.add(150.0);
        Forerunner_920XT_3.add(12.0);
        Forerunner_920XT_3.add(150.0);
        Forerunner_920XT_3.add(12.0);
        Forerunner_920XT_3.add(178.0);
        Forerunner_920XT_3.add(16.800001);
        Forerunner_920XT_3.add(247.0);
        Forerunner_920XT_3.add(20.800001);
        Forerunner_920XT_3.add(261.0);
        Forerunner_920XT_3.add(28.800001);
        Forerunner_920XT_3.add(289.0);
        Forerunner_920XT_3.add(34.400002);
        Forerunner_920XT_3.add(526.0);
        Forerunner_920XT_3.add(53.600002);
        ArrayList<ArrayList<Object>> Forerunner_920XT = new ArrayList<ArrayList<Object>>();
        Forerunner_920XT.add(Forerunner_920XT_0);
        Forerunner_920XT.add(Forerunner_920XT_1);
        Forerunner_920XT.add(Forerunner_920XT_2);
        Forerunner_920XT.add(Forerunner_920XT_3);

        ArrayList<Object>   Forerunner_935_0 = new ArrayList<Object>();
        Forerunner_935_0.add(240);
        Forerunner_935_0.add(240);
        Forerunner_935_0.add(0);
        ArrayList<Object>   Forerunner_935_1 = new ArrayList<Object>();
        Forerunner_935_1.add(26);
        Forerunner_935_1.add(26);
        Forerunner_935_1.add(29);
        Forerunner_935_1.add(34);
        Forerunner_935_1.add(41);
        Forerunner_935_1.add(36);
        Forerunner_935_1.add(52);
        Forerunner_935_1.add(58);
        ArrayList<Object>   Forerunner_935_2 = new ArrayList<Object>();
        Forerunner_935_2.add(11);
        Forerunner_935_2.add(11);
        Forerunner_935_2.add(12);
        Forerunner_935_2.add(14);
        Forerunner_935_2.add(17);
        Forerunner_935_2.add(20);
        Forerunner_935_2.add(30);
        Forerunner_935_2.add(33);
        ArrayList<Object>   Forerunner_935_3 = new ArrayList<Object>();
        Forerunner_935_3.add(179.0);
        Forerunner_935_3.add(20.800001);
        Forerunner_935_3.add(179.0);
        Forerunner_935_3.add(20.800001);
        Forerunner_935_3.add(193.0);
        Forerunner_935_3.add(23.200001);
        Forerunner_935_3.add(221.0);
        Forerunner_935_3.add(27.200001);
        Forerunner_935_3.add(263.0);
        Forerunner_935_3.add(32.799999);
        Forerunner_935_3.add(305.0);
        Forerunner_935_3.add(28.800001);
        Forerunner_935_3.add(445.0);
        Forerunner_935_3.add(41.600002);
        Forerunner_935_3.add(487.0);
        Forerunner_935_3.add(46.400002);
        ArrayList<ArrayList<Object>> Forerunner_935 = new ArrayList<ArrayList<Object>>();
        Forerunner_935.add(Forerunner_935_0);
        Forerunner_935.add(Forerunner_935_1);
        Forerunner_935.add(Forerunner_935_2);
        Forerunner_935.add(Forerunner_935_3);

        ArrayList<Object>   Vivoactive_0 = new ArrayList<Object>();
        Vivoactive_0.add(205);
        Vivoactive_0.add(148);
        Vivoactive_0.add(3);
        ArrayList<Object>   Vivoactive_1 = new ArrayList<Object>();
        Vivoactive_1.add(19);
        Vivoactive_1.add(19);
        Vivoactive_1.add(19);
        Vivoactive_1.add(27);
        Vivoactive_1.add(32);
        Vivoactive_1.add(36);
        Vivoactive_1.add(41);
        Vivoactive_1.add(70);
        ArrayList<Object>   Vivoactive_2 = new ArrayList<Object>();
        Vivoactive_2.add(7);
        Vivoactive_2.add(7);
        Vivoactive_2.add(7);
        Vivoactive_2.add(11);
        Vivoactive_2.add(13);
        Vivoactive_2.add(15);
        Vivoactive_2.add(17);
        Vivoactive_2.add(30);
        // Inside this method, Vivoactive_3 is the size list of the Vivoactive table and hides the
        // class constant of the same name. The table for the model named by that constant is
        // Vivoactive3 below.
        ArrayList<Object>   Vivoactive_3 = new ArrayList<Object>();
        Vivoactive_3.add(128.0);
        Vivoactive_3.add(15.2);
        Vivoactive_3.add(128.0);
        Vivoactive_3.add(15.2);
        Vivoactive_3.add(128.0);
        Vivoactive_3.add(15.2);
        Vivoactive_3.add(184.0);
        Vivoactive_3.add(21.6);
        Vivoactive_3.add(212.0);
        Vivoactive_3.add(25.6);
        Vivoactive_3.add(240.0);
        Vivoactive_3.add(28.800001);
        Vivoactive_3.add(268.0);
        Vivoactive_3.add(32.799999);
        Vivoactive_3.add(450.0);
        Vivoactive_3.add(56.0);
        ArrayList<ArrayList<Object>> Vivoactive = new ArrayList<ArrayList<Object>>();
        Vivoactive.add(Vivoactive_0);
        Vivoactive.add(Vivoactive_1);
        Vivoactive.add(Vivoactive_2);
        Vivoactive.add(Vivoactive_3);

        ArrayList<Object>   Vivoactive_3_0 = new ArrayList<Object>();
        Vivoactive_3_0.add(240);
        Vivoactive_3_0.add(240);
        Vivoactive_3_0.add(0);
        ArrayList<Object>   Vivoactive_3_1 = new ArrayList<Object>();
        Vivoactive_3_1.add(22);
        Vivoactive_3_1.add(30);
        Vivoactive_3_1.add(30);
        Vivoactive_3_1.add(34);
        Vivoactive_3_1.add(34);
        Vivoactive_3_1.add(48);
        Vivoactive_3_1.add(76);
        Vivoactive_3_1.add(94);
        ArrayList<Object>   Vivoactive_3_2 = new ArrayList<Object>();
        Vivoactive_3_2.add(9);
        Vivoactive_3_2.add(13);
        Vivoactive_3_2.add(13);
        Vivoactive_3_2.add(14);
        Vivoactive_3_2.add(14);
        Vivoactive_3_2.add(20);
        Vivoactive_3_2.add(32);
        Vivoactive_3_2.add(39);
        ArrayList<Object>   Vivoactive_3_3 = new ArrayList<Object>();
        Vivoactive_3_3.add(146.0);
        Vivoactive_3_3.add(17.6);
        Vivoactive_3_3.add(202.0);
        Vivoactive_3_3.add(24.0);
        Vivoactive_3_3.add(202.0);
        Vivoactive_3_3.add(24.0);
        Vivoactive_3_3.add(216.0);
        Vivoactive_3_3.add(27.200001);
        Vivoactive_3_3.add(216.0);
        Vivoactive_3_3.add(27.200001);
        Vivoactive_3_3.add(300.0);
        Vivoactive_3_3.add(38.400002);
        Vivoactive_3_3.add(468.0);
        Vivoactive_3_3.add(60.799999);
        Vivoactive_3_3.add(566.0);
        Vivoactive_3_3.add(75.200005);
        ArrayList<ArrayList<Object>> Vivoactive3 = new ArrayList<ArrayList<Object>>();
        Vivoactive3.add(Vivoactive_3_0);
        Vivoactive3.add(Vivoactive_3_1);
        Vivoactive3.add(Vivoactive_3_2);
        Vivoactive3.add(Vivoactive_3_3);

        ArrayList<Object>   Vivoactive_HR_0 = new ArrayList<Object>();
        Vivoactive_HR_0.add(148);
        Vivoactive_HR_0.add(205);
        // Width 148 below height 205, so the rectangle branch of m_DrawBackGround draws this model
        // in portrait.
        Vivoactive_HR_0.add(2);
        ArrayList<Object>   Vivoactive_HR_1 = new ArrayList<Object>();
        Vivoactive_HR_1.add(19);
        Vivoactive_HR_1.add(19);
        Vivoactive_HR_1.add(22);
        Vivoactive_HR_1.add(25);
        Vivoactive_HR_1.add(28);
        Vivoactive_HR_1.add(48);
        Vivoactive_HR_1.add(54);
        Vivoactive_HR_1.add(70);
        ArrayList<Object>   Vivoactive_HR_2 = new ArrayList<Object>();
        Vivoactive_HR_2.add(7);
        Vivoactive_HR_2.add(7);
        Vivoactive_HR_2.add(8);
        Vivoactive_HR_2.add(10);
        Vivoactive_HR_2.add(11);
        Vivoactive_HR_2.add(17);
        Vivoactive_HR_2.add(21);
        Vivoactive_HR_2.add(26);
        ArrayList<Object>   Vivoactive_HR_3 = new ArrayList<Object>();
        Vivoactive_HR_3.add(128.0);
        Vivoactive_HR_3.add(15.2);
        Vivoactive_HR_3.add(128.0);
        Vivoactive_HR_3.add(15.2);
        Vivoactive_HR_3.add(142.0);
        Vivoactive_HR_3.add(17.6);
        Vivoactive_HR_3.add(170.0);
        Vivoactive_HR_3.add(20.0);
        Vivoactive_HR_3.add(184.0);
        Vivoactive_HR_3.add(22.4);
        Vivoactive_HR_3.add(268.0);
        Vivoactive_HR_3.add(38.400002);
        Vivoactive_HR_3.add(324.0);
        Vivoactive_HR_3.add(43.200001);
        Vivoactive_HR_3.add(394.0);
        Vivoactive_HR_3.add(56.0);
        ArrayList<ArrayList<Object>> Vivoactive_HR = new ArrayList<ArrayList<Object>>();
        Vivoactive_HR.add(Vivoactive_HR_0);
        Vivoactive_HR.add(Vivoactive_HR_1);
        Vivoactive_HR.add(Vivoactive_HR_2);
        Vivoactive_HR.add(Vivoactive_HR_3);

        // Indexed by spinner position, so the order must follow m_GetDeviceList exactly.
        // Vivoactive3, not the local Vivoactive_3, sits at the position of the Vivoactive_3 entry.
        ArrayList<ArrayList<ArrayList<Object>>>   DeviceListDimensions = new ArrayList<ArrayList<ArrayList<Object>>>();
        DeviceListDimensions.add(Approach_S60);
        DeviceListDimensions.add(D2_Bravo);
        DeviceListDimensions.add(D2_Bravo_Titanium);
        DeviceListDimensions.add(D2_Charlie);
        DeviceListDimensions.add(Fenix_3);
        DeviceListDimensions.add(Fenix_3_HR);
        DeviceListDimensions.add(Fenix_5);
        DeviceListDimensions.add(Fenix_5S);
        DeviceListDimensions.add(Fenix_5X);
        DeviceListDimensions.add(Fenix_Chronos);
        DeviceListDimensions.add(Forerunner_230);
        DeviceListDimensions.add(Forerunner_235);
        DeviceListDimensions.add(Forerunner_630);
        DeviceListDimensions.add(Forerunner_735XT);
        DeviceListDimensions.add(Forerunner_920XT);
        DeviceListDimensions.add(Forerunner_935);
        DeviceListDimensions.add(Vivoactive);
        DeviceListDimensions.add(Vivoactive3);
        DeviceListDimensions.add(Vivoactive_HR);

        // Keeps one of the freshly built tables. The getters below read it with casts that expect
        // Integer in rows 0 to 2 and Double in row 3.
        MyDeviceDimensions = DeviceListDimensions.get(aSpinner.getSelectedItemPosition());

        m_DrawBackGround();
    }
    /**
     * The (int) casts unbox Integer values from rows 0 to 2; a Double placed in those rows would
     * throw ClassCastException.
     */
    private int m_Device_GetWidth(){ return (int)MyDeviceDimensions.get(0).get(0);}
    private int m_Device_GetHeight(){ return (int)MyDeviceDimensions.get(0).get(1);}
    private int m_Device_GetShape(){ return (int)MyDeviceDimensions.get(0).get(2);}
    /**
     * The font size is clamped to 0 to 7 before the lookup, so size 9 reads the size-7 height and
     * -1 reads the size-0 height.
     */
    private int m_Device_GetFontHeight(int aFontSize){ return (int)MyDeviceDimensions.get(1).get(m_FontsizeBetweenMinAndMax(aFontSize));}
    private int m_FontsizeBetweenMinAndMax(int aFontSize)
    {
        return (Math.max(0,Math.min(aFontSize,7)));
    }
    /**
     * Text width in watch pixels is the text length times one fixed character width. Example: size
     * 3 on a model with 14 at that index and the text "12:48" gives 5*14 = 70 pixels.
     */
    private int m_Device_GetTextWidthInPixels(int aFontSize, int aTextLength){ return aTextLength*(int)MyDeviceDimensions.get(2).get(m_FontsizeBetweenMinAndMax(aFontSize));}
    /**
     * Row 3 interleaves width and row height, so size s reads its width at index 2s; size 2 reads
     * index 4.
     */
    private double m_Device_GetCalendarWidth(int aFontSize){ return (double)MyDeviceDimensions.get(3).get(m_FontsizeBetweenMinAndMax(aFontSize)*2);}
    /**
     * Calendar height is the row height times the row count plus 1.5 more rows. Example: row
     * height 17.6 and 5 rows give 6.5*17.6 = 114.4 watch pixels.
     */
    private double m_Device_GetCalendarHeight(int aFontSize,int aNumberOfRows){ return ((double)aNumberOfRows+1.5)*((double)MyDeviceDimensions.get(3).get(m_FontsizeBetweenMinAndMax(aFontSize)*2+1));}
    private int m_NumberBetweenMinAndMax(int aValue, int aMin, int aMax)
    {
        return (Math.max(aMin,Math.min(aValue,aMax)));
    }
    /**
     * Preview screen rectangle in pixels of the rect layout, set by m_DrawBackGround for the
     * current shape. Every item draw positions itself inside it, and the overlay buttons use the
     * same coordinates as their margins.
     */
    private float m_PreviewImage_X = 0F;
    private float m_PreviewImage_Y = 0F;
    private float m_PreviewImage_W = 0F;
    private float m_PreviewImage_H = 0F;
    /**
     * Length of each configuration vector and of m_ItemTypes, m_FieldName_str and m_Example_str,
     * which are all read with the same item index.
     */
    private static final int  NUMBER_OF_ITEMS = 65;
    /**
     * Parsed copy of the configuration. m_DrawBackGround replaces these lists with new ones on
     * every redraw, and the quick-editor listeners reach them through the fields, so they always
     * change the current lists. X and Y are 0 to 100 percentages, S is a size step and C is a
     * 1-based palette color.
     */
    private ArrayList<Integer> m_Xs_int =  new ArrayList<Integer>();
    private ArrayList<Integer> m_Ys_int =  new ArrayList<Integer>();
    private ArrayList<Integer> m_Ss_int =  new ArrayList<Integer>();
    private ArrayList<Integer> m_Cs_int =  new ArrayList<Integer>();
    /**
     * Extras vector, kept as text. Some items give their entry a meaning of its own: the battery
     * reads it as its height step and the calendar as its row count.
     */
    private ArrayList<String>  m_Es =  new ArrayList<String>();

    /**
     * Item type codes. Only equality against them matters, and m_ItemTypes assigns one code to
     * each item index.
     */
    private static final int    WFB_ITEM_TYPE_BACKGROUND_COLOR      = 11000;
    private static final int    WFB_ITEM_TYPE_BACKGROUND_BAR        = 12000;
    private static final int    WFB_ITEM_TYPE_ANALOG_MARKERS        = 13000;
    private static final int    WFB_ITEM_TYPE_SIMPLE_TEXT_7         = 70000;
    private static final int    WFB_ITEM_TYPE_ANALOG_HANDS_COLOR    = 14000;
    private static final int    WFB_ITEM_TYPE_HORIZONTAL_BAR        = 16000;
    private static final int    WFB_ITEM_TYPE_VERTICAL_BAR          = 17000;
    private static final int    WFB_ITEM_TYPE_MOON                  = 18000;
    private static final int    WFB_ITEM_TYPE_GAUGE                 = 19000;
    private static final int    WFB_ITEM_TYPE_CALENDAR              = 20000;
    private static final int    WFB_ITEM_TYPE_CALENDAR_MAIN         = 21000;
    private static final int    WFB_ITEM_TYPE_SUNRISE_SUNSET        = 22000;
    private static final int    WFB_ITEM_TYPE_TEXT_IN_FRAME         = 23000;
    private static final int    WFB_ITEM_TYPE_BATTERY_ICON          = 24000;
    private static final int    WFB_ITEM_TYPE_CONNECTED_ICON        = 25000;
    private static final int    WFB_ITEM_TYPE_STANDARD_ICON         = 26000;
    private static final int    WFB_ITEM_TYPE_SIMPLE_TEXT_4         = 40000;
    private static final int    WFB_ITEM_TYPE_ANALOG_HANDS_STYLE    = 15000;

    /**
     * Palette index of the background: item 0's color minus 1, clamped. Every item draw receives
     * it as the first of its two colors.
     */
    int                     m_BackgroundColorIdx = 0;
    /**
     * Type of each of the 65 items by index; m_DrawItems and the quick editor branch on it. The
     * five CALENDAR entries right after CALENDAR_MAIN hold the calendar's extra colors and are
     * never drawn on their own.
     */
    int[]                   m_ItemTypes =  {WFB_ITEM_TYPE_BACKGROUND_COLOR,     WFB_ITEM_TYPE_BACKGROUND_BAR,           WFB_ITEM_TYPE_ANALOG_MARKERS,       WFB_ITEM_TYPE_SIMPLE_TEXT_7,    WFB_ITEM_TYPE_ANALOG_HANDS_COLOR,   WFB_ITEM_TYPE_ANALOG_HANDS_COLOR,      WFB_ITEM_TYPE_ANALOG_HANDS_COLOR,   WFB_ITEM_TYPE_HORIZONTAL_BAR,         WFB_ITEM_TYPE_HORIZONTAL_BAR,       WFB_ITEM_TYPE_HORIZONTAL_BAR,     WFB_ITEM_TYPE_VERTICAL_BAR,      WFB_ITEM_TYPE_VERTICAL_BAR,      WFB_ITEM_TYPE_VERTICAL_BAR,     WFB_ITEM_TYPE_CALENDAR_MAIN,    WFB_ITEM_TYPE_CALENDAR,     WFB_ITEM_TYPE_CALENDAR,     WFB_ITEM_TYPE_CALENDAR,     WFB_ITEM_TYPE_CALENDAR,     WFB_ITEM_TYPE_CALENDAR,         WFB_ITEM_TYPE_MOON,             WFB_ITEM_TYPE_GAUGE,            WFB_ITEM_TYPE_GAUGE,             WFB_ITEM_TYPE_GAUGE,             WFB_ITEM_TYPE_GAUGE,            WFB_ITEM_TYPE_GAUGE,            WFB_ITEM_TYPE_GAUGE,         WFB_ITEM_TYPE_TEXT_IN_FRAME,    WFB_ITEM_TYPE_BATTERY_ICON,    WFB_ITEM_TYPE_STANDARD_ICON,        WFB_ITEM_TYPE_STANDARD_ICON,            WFB_ITEM_TYPE_STANDARD_ICON,            WFB_ITEM_TYPE_STANDARD_ICON,            WFB_ITEM_TYPE_STANDARD_ICON,            WFB_ITEM_TYPE_STANDARD_ICON,            WFB_ITEM_TYPE_CONNECTED_ICON,         WFB_ITEM_TYPE_STANDARD_ICON,        WFB_ITEM_TYPE_STANDARD_ICON,        WFB_ITEM_TYPE_SUNRISE_SUNSET,    WFB_ITEM_TYPE_SUNRISE_SUNSET,    WFB_ITEM_TYPE_SIMPLE_TEXT_7,    WFB_ITEM_TYPE_SIMPLE_TEXT_4,    WFB_ITEM_TYPE_SIMPLE_TEXT_4,    WFB_ITEM_TYPE_SIMPLE_TEXT_4,    WFB_ITEM_TYPE_SIMPLE_TEXT_4,      WFB_ITEM_TYPE_SIMPLE_TEXT_7,         WFB_ITEM_TYPE_SIMPLE_TEXT_7,            WFB_ITEM_TYPE_SIMPLE_TEXT_7,            WFB_ITEM_TYPE_SIMPLE_TEXT_7,            WFB_ITEM_TYPE_SIMPLE_TEXT_7,            WFB_ITEM_TYPE_SIMPLE_TEXT_7,          WFB_ITEM_TYPE_SIMPLE_TEXT_7,       WFB_ITEM_TYPE_SIMPLE_TEXT_7,  WFB_ITEM_TYPE_SIMPLE_TEXT_7,           WFB_ITEM_TYPE_SIMPLE_TEXT_7,         WFB_ITEM_TYPE_SIMPLE_TEXT_7,         WFB_ITEM_TYPE_SIMPLE_TEXT_7,         WFB_ITEM_TYPE_SIMPLE_TEXT_4,         WFB_ITEM_TYPE_SIMPLE_TEXT_4,            WFB_ITEM_TYPE_SIMPLE_TEXT_4,            WFB_ITEM_TYPE_SIMPLE_TEXT_7,          WFB_ITEM_TYPE_SIMPLE_TEXT_7,           WFB_ITEM_TYPE_SIMPLE_TEXT_7,            WFB_ITEM_TYPE_SIMPLE_TEXT_7,            WFB_ITEM_TYPE_TEXT_IN_FRAME,    WFB_ITEM_TYPE_ANALOG_HANDS_STYLE};

    /**
     * Label for each item index, shown on its overlay button and in the quick-editor title. The
     * calendar color entries have empty labels.
     */
    static final String[]   m_FieldName_str = {"Background color",                      "Background bar",                       "Analog markers",                   "Dual clock",                   "Hours analog",                     "Minutes analog",                   "Seconds analog",                   "Horizontal bar 1",                     "Horizontal bar 2",                 "Horizontal bar 3",               "Vertical bar 1",                "Vertical bar 2",               "Vertical bar 3"                ,"Calendar",                          "",                       "",                       "",                       "",                       "",                       "Moon",                         "Step gauge",           "Kcal gauge",                 "Dist gauge",                   "Floor gauge",                  "Active gauge - day",            "Active gauge - week",                 "Day in frame (W&M)",         "Battery icon",               "Steps icon",                       "HR icon",                              "kcal icon",                            "Dist icon",                            "Msg icon",                             "Alarm icon",                           "Bluetooth icon",                        "Floors icon",                      "Active icon",                      "Sunset",                        "Sunrise",                      "Day of month",                 "Day of week",                  "Month",                        "Weeknumber",                       "Day number",                       "Steps",                                "Steps (%)",              "HR",               "Distance",               "Calories",                 "Active minutes - week",             "Active minutes - day",             "Active minutes - day (%)",             "Active minutes - week (%)",            "Floors",                        "Floors (%)",                  "Battery (%)",                     "Temp.",                        "Pressure",                         "Altitude",                         "Msg count",                        "Hours",                      "Minutes",                    "Seconds",                     "Day in frame",                 ""};
    /**
     * Sample text for each item; its length sets the width of text items in the preview.
     * "1013.45hpa", for example, is ten characters wide.
     */
    String[]                m_Example_str = {"",               "Backround bar",             "",                         "12:48",                            "",                             "",                            "",                             "Horizontal bar 1",             "Horizontal bar 2",             "Horizontal bar 3",        "Vertical bar 1",           "Vertical bar 2",        "Vertical bar 3"                ,"Calendar",                          "",                       "",                       "",                       "",                       "",                       "Moon",                         "Step gauge",      "Kcal gauge",             "Dist gauge",               "Floor gauge",                  "Active gauge - day",       "Active gauge - week",                 "Tue 26",          "Battery icon",          "Steps icon",                       "HR icon",                              "Kcal icon",                            "Dist icon",                            "Msg icon",                             "Alarm icon",                           "Bluetooth icon",                        "Floors icon",                      "Active icon",                      "6:37 PM",                        "8:44 AM",                        "13",                     "WED",                  "11",                   "W33",                   "D247",                         "STEPS",                        "71%",                                "54",                   "21.4",                  "3544",                     "400",                          "120",                                  "71%",                      "71%",                  "12",                            "71%",                          "71%",                        "10 C",                    "1013.45hpa",                        "1234ft",                        "21",                     "12",                         "49",                          "38",                    "13",                           ""};
    /**
     * Overlay buttons added by the last draw, kept so m_RemoveAddedButtons can take them off
     * before the next draw.
     */
    private ArrayList<Button> m_InvisibleButtonIDs = new ArrayList<Button>();

    /**
     * OK button of the quick-editor panel; it closes the panel the same way as Back.
     */
    public void btnQuickFixWFB_OK_onClick(View v)
    {
        m_QuickFixFinished();
    }
    /**
     * Clears the editor controls, hides the panel, shows the spinner and radio groups again, then
     * saves and redraws the current vectors.
     */
    private void        m_QuickFixFinished()
    {
        LinearLayout aQuickFixView = m_QuickFixRemoveViews();
        aQuickFixView.setVisibility(View.INVISIBLE);
        m_SetOtherInputVisibility(View.VISIBLE);
        m_QuickFixUpdate();
    }
    /**
     * Writes the int vectors back into m_Configuration_str, saves it as current and redraws. Every
     * slider step and color pick runs this, so each change is saved at once, and the redraw
     * rebuilds the lists from the new string.
     */
    private void        m_QuickFixUpdate()
    {
        m_Configuration_str = m_VectorToConfigString_allVectors_int(m_Es,m_Xs_int,m_Ys_int,m_Ss_int,m_Cs_int);
        m_SaveCurrentConfiguration();
        m_LoadSavedPreferences();
    }
    /**
     * Hides or shows the model spinner and both radio groups together; they stay hidden while the
     * quick-editor panel is open.
     */
    private void        m_SetOtherInputVisibility(int aVisibility)
    {
        Spinner aSpinner = (Spinner)findViewById(R.id.spnWatchModel);
        aSpinner.setVisibility(aVisibility);
        RadioGroup aRadioGroup1 = (RadioGroup)findViewById(R.id.radio_group_list_selectorWFB1);
        aRadioGroup1.setVisibility(aVisibility);
        RadioGroup aRadioGroup2 = (RadioGroup)findViewById(R.id.radio_group_list_selectorWFB2);
        aRadioGroup2.setVisibility(aVisibility);
    }
    /**
     * Removes each view recorded in m_QuickFixEditorViews from the panel and returns the panel for
     * the caller to hide.
     */
    private LinearLayout    m_QuickFixRemoveViews()
    {
        LinearLayout aLinearLayout = (LinearLayout)findViewById(R.id.ll_QuickFixView_WFB);
        for(int i=0;i<m_QuickFixEditorViews.size();i++) {aLinearLayout.removeView(m_QuickFixEditorViews.get(i));}
        return aLinearLayout;
    }
    /**
     * Controls added to the editor panel, in the order they were added.
     */
    private ArrayList<View> m_QuickFixEditorViews = new ArrayList<View>();
    /**
     * Builds the editor for item aIdxInVectors_forButton: sliders for X, Y and size and a color
     * spinner, each shown or hidden by item type. Each control writes straight into the int
     * vectors and calls m_QuickFixUpdate. Types outside the list below get no panel.
     */
    private void m_OpenQuickFixEditor(String aFieldName_str_ForButton, int aItemType_ForButton, int aIdxInVectors_forButton)
    {
        LinearLayout aQuickFixView = (LinearLayout)findViewById(R.id.ll_QuickFixView_WFB);
        // If another item's editor is already open, its controls are removed first so two sets of
        // sliders do not stack in the panel.
        if (aQuickFixView.getVisibility() == View.VISIBLE) { m_QuickFixRemoveViews(); }

        // Color choices come from the MainActivityWFB_editor palette. Spinner position p is
        // palette entry p and is stored as p+1 in the color vector.
        ArrayAdapter<String> adapter_colors = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,MainActivityWFB_editor.colors_str)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // Each entry shows only its color, without readable text
                TextView view = (TextView) super.getView(position, convertView, parent);
                {
                    view.setBackgroundColor(MainActivityWFB_editor.colors_rgb[position]);
                    view.setTextColor(Color.TRANSPARENT  );
                }
                return view;
            }
        };
        adapter_colors.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        // One LayoutParams object, shared by the sliders and the spinner, stretches each to the
        // panel width.
        LinearLayout.LayoutParams aParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView aPickerTitle = (TextView)findViewById(R.id.lblQuickFixWFB);
        aPickerTitle.setText(("Quick editor: "+aFieldName_str_ForButton).toUpperCase());
        aPickerTitle.setTypeface(null, Typeface.BOLD);

        // These are exactly the types m_DrawItems draws, so every overlay button leads to an
        // editor.
        if( (aItemType_ForButton == WFB_ITEM_TYPE_SUNRISE_SUNSET)               ||
                (aItemType_ForButton == WFB_ITEM_TYPE_TEXT_IN_FRAME)                ||
                (aItemType_ForButton == WFB_ITEM_TYPE_SIMPLE_TEXT_4)                ||
                (aItemType_ForButton == WFB_ITEM_TYPE_SIMPLE_TEXT_7)                ||
                (aItemType_ForButton == WFB_ITEM_TYPE_MOON)                         ||
                (aItemType_ForButton == WFB_ITEM_TYPE_GAUGE)                        ||
                (aItemType_ForButton == WFB_ITEM_TYPE_STANDARD_ICON)                ||
                (aItemType_ForButton == WFB_ITEM_TYPE_CONNECTED_ICON)               ||
                (aItemType_ForButton == WFB_ITEM_TYPE_VERTICAL_BAR)                 ||
                (aItemType_ForButton == WFB_ITEM_TYPE_HORIZONTAL_BAR)               ||
                (aItemType_ForButton == WFB_ITEM_TYPE_BATTERY_ICON)                 ||
                (aItemType_ForButton == WFB_ITEM_TYPE_CALENDAR_MAIN)
                )
        {
            TextView aX_TextView = new TextView(this);
            String   aXTitle_str = "Horizontal position";
            int      aX_int = m_Xs_int.get(aIdxInVectors_forButton);
            aX_TextView.setText(m_LabelAndPercentage(aXTitle_str ,aX_int));
            SeekBar aX_SeekBar = new SeekBar(this);
            aX_SeekBar.setLayoutParams(aParams);
            // The progress is set before the listener is attached, so showing the slider triggers
            // no save. A stored value above 100 shows as 100 but stays stored until the slider
            // moves.
            aX_SeekBar.setProgress(Math.min(100,aX_int));
            aX_SeekBar.setMax(100);
            aX_SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try
                    {
                        // Stores the raw slider value, 0 to 100, as the percentage the draw code
                        // uses, then saves and redraws. Any exception, including one from the
                        // redraw, is swallowed.
                        m_Xs_int.set(aIdxInVectors_forButton,seekBar.getProgress());
                        aX_TextView.setText(m_LabelAndPercentage(aXTitle_str ,progress));
                        m_QuickFixUpdate();
                    }
                    catch (Exception e) {
                    }
                }
                // Start and stop only store the value; the save and redraw happen in
                // onProgressChanged.
                public void onStartTrackingTouch(SeekBar seekBar) {
                    try
                    {
                        m_Xs_int.set(aIdxInVectors_forButton,seekBar.getProgress());
                    }
                    catch (Exception e) {
                    }
                }
                public void onStopTrackingTouch(SeekBar seekBar) {
                    try
                    {
                        m_Xs_int.set(aIdxInVectors_forButton,seekBar.getProgress());
                    }
                    catch (Exception e) {
                    }
                }
            });
            // Bars span the whole preview in one direction, so horizontal and vertical bars get no
            // X slider; their one position comes from the Y slider.
            boolean aXVisible = !((aItemType_ForButton == WFB_ITEM_TYPE_VERTICAL_BAR) || (aItemType_ForButton == WFB_ITEM_TYPE_HORIZONTAL_BAR));
            if(aXVisible)
            {
                m_QuickFixEditorViews.add(aX_TextView);
                aQuickFixView.addView(aX_TextView);
                m_QuickFixEditorViews.add(aX_SeekBar);
                aQuickFixView.addView(aX_SeekBar);
            }

            // A vertical bar keeps its horizontal position in the Y vector
            TextView aY_TextView = new TextView(this);
            String   aYTitle_str = aItemType_ForButton == WFB_ITEM_TYPE_VERTICAL_BAR ? "Horizontal position" : "Vertical position";
            int      aY_int = m_Ys_int.get(aIdxInVectors_forButton);
            aY_TextView.setText(m_LabelAndPercentage(aYTitle_str,aY_int));
            m_QuickFixEditorViews.add(aY_TextView);
            aQuickFixView.addView(aY_TextView);
            SeekBar aY_SeekBar = new SeekBar(this);
            aY_SeekBar.setLayoutParams(aParams);
            aY_SeekBar.setProgress(Math.min(100,aY_int));
            aY_SeekBar.setMax(100);
            aY_SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try
                    {
                        m_Ys_int.set(aIdxInVectors_forButton,seekBar.getProgress());
                        aY_TextView.setText(m_LabelAndPercentage(aYTitle_str ,progress));
                        m_QuickFixUpdate();
                    }
                    catch (Exception e) {
                    }
                }
                public void onStartTrackingTouch(SeekBar seekBar) {
                    try
                    {
                        m_Ys_int.set(aIdxInVectors_forButton,seekBar.getProgress());
                    }
                    catch (Exception e) {
                    }
                }
                public void onStopTrackingTouch(SeekBar seekBar) {
                    try
                    {
                        m_Ys_int.set(aIdxInVectors_forButton,seekBar.getProgress());
                    }
                    catch (Exception e) {
                    }
                }
            });
            m_QuickFixEditorViews.add(aY_SeekBar);
            aQuickFixView.addView(aY_SeekBar);

            TextView aS_TextView = new TextView(this);
            // Bars label the size slider as thickness, but the value still goes into the size
            // vector.
            String aSTitle_str = ((aItemType_ForButton == WFB_ITEM_TYPE_VERTICAL_BAR) || (aItemType_ForButton == WFB_ITEM_TYPE_HORIZONTAL_BAR)) ? "Thickness" : "Size";
            aS_TextView.setText(aSTitle_str);

            // Slider range: 0 to 7 for TEXT_7 items, matching the eight font sizes; 0 to 100 for
            // the scaled types listed; 0 to 4 for the remaining text types (sunrise/sunset, text
            // in frame, TEXT_4).
            int aS_Max = aItemType_ForButton == WFB_ITEM_TYPE_SIMPLE_TEXT_7 ? 7 :
                    (
                            (aItemType_ForButton == WFB_ITEM_TYPE_MOON) ||
                                    (aItemType_ForButton == WFB_ITEM_TYPE_GAUGE) ||
                                    (aItemType_ForButton == WFB_ITEM_TYPE_STANDARD_ICON) ||
                                    (aItemType_ForButton == WFB_ITEM_TYPE_CONNECTED_ICON) ||
                                    (aItemType_ForButton == WFB_ITEM_TYPE_VERTICAL_BAR) ||
                                    (aItemType_ForButton == WFB_ITEM_TYPE_HORIZONTAL_BAR) ||
                                    (aItemType_ForButton == WFB_ITEM_TYPE_BATTERY_ICON) ||
                                    (aItemType_ForButton == WFB_ITEM_TYPE_CALENDAR_MAIN)) ? 100 :4;

            SeekBar aS_SeekBar = new SeekBar(this);
            aS_SeekBar.setLayoutParams(aParams);
            // The stored size is clamped only for display; a stored 9 on a 0-to-7 slider shows as
            // 7.
            aS_SeekBar.setProgress(Math.min(aS_Max,m_Ss_int.get(aIdxInVectors_forButton)));
            aS_SeekBar.setMax(aS_Max);
            aS_SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try
                    {
                        m_Ss_int.set(aIdxInVectors_forButton,seekBar.getProgress());
                        m_QuickFixUpdate();
                    }
                    catch (Exception e) {
                    }
                }
                public void onStartTrackingTouch(SeekBar seekBar) {
                    try
                    {
                        m_Ss_int.set(aIdxInVectors_forButton,seekBar.getProgress());
                    }
                    catch (Exception e) {
                    }
                }
                public void onStopTrackingTouch(SeekBar seekBar) {
                    try
                    {
                        m_Ss_int.set(aIdxInVectors_forButton,seekBar.getProgress());
                    }
                    catch (Exception e) {
                    }
                }
            });
            // The battery icon and the calendar get no size or color control in this panel.
            boolean aSVisible = !( (aItemType_ForButton == WFB_ITEM_TYPE_BATTERY_ICON)  || (aItemType_ForButton == WFB_ITEM_TYPE_CALENDAR_MAIN));
            if(aSVisible)
            {
                m_QuickFixEditorViews.add(aS_TextView);
                aQuickFixView.addView(aS_TextView);
                m_QuickFixEditorViews.add(aS_SeekBar);
                aQuickFixView.addView(aS_SeekBar);
            }

            TextView aC_TextView = new TextView(this);

            aC_TextView.setText("Color");
            Spinner aC_SpinnerView = new Spinner(this);
            aC_SpinnerView.setLayoutParams(aParams);
            aC_SpinnerView.setAdapter(adapter_colors);
            // Stored colors are 1-based and spinner positions 0-based, so stored color 3 selects
            // position 2.
            aC_SpinnerView.setSelection(m_Cs_int.get(aIdxInVectors_forButton)-1);
            aC_SpinnerView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // Writes back position plus 1, so a pick is always at least 1 and never the 0
                    // that m_DrawItems skips.
                    m_Cs_int.set(aIdxInVectors_forButton,pos+1);
                    m_QuickFixUpdate();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            boolean aCVisible = !( (aItemType_ForButton == WFB_ITEM_TYPE_BATTERY_ICON)  || (aItemType_ForButton == WFB_ITEM_TYPE_CALENDAR_MAIN));
            if(aCVisible)
            {
                m_QuickFixEditorViews.add(aC_TextView);
                aQuickFixView.addView(aC_TextView);
                m_QuickFixEditorViews.add(aC_SpinnerView);
                aQuickFixView.addView(aC_SpinnerView);
            }

            // The panel becomes visible only after its controls are added, and the other inputs
            // are hidden at the same moment.
            aQuickFixView.setVisibility(View.VISIBLE);
            m_SetOtherInputVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds a slider label such as "Vertical position (35%)" from a title and a value.
     */
    private String m_LabelAndPercentage(String aTitle_str ,int aX_int)
    {
        return aTitle_str +" ("+String.valueOf(aX_int)+"%)";
    }

    /**
     * Fills a rectangle with aColor_2 and, when aShowLabel is true, frames it in aColor_1. It then
     * places a transparent button with the label over the same area, which opens the quick editor
     * for the item.
     */
    private void m_DrawRectangleAndLabel(Canvas aCanvas, int aItemType_ForButton, int aIdxInVectors_ForButton, String aFieldName_str_ForButton, String aLabelText_str, int aColor_1, int aColor_2, float aH, float aW, float aX, float aY, boolean aShowLabel)
    {
        Paint p = new Paint();

        p.setColor(aColor_2);
        // The fill is drawn one pixel down and right of the position the button gets below.
        aCanvas.drawRect((aX+1),(aY+1), (aX+aW+1),(aY+aH+1),p);
        // The frame comes from painting aColor_1 inset by about 3 pixels and then aColor_2 again
        // inset by about 6, which leaves a ring about 3 pixels wide in aColor_1.
        if(aShowLabel)
        {
            p.setColor(aColor_1);
            aCanvas.drawRect((aX+3+1),(aY+3+1), (aX+aW-2),(aY+aH-3+1),p);
            p.setColor(aColor_2);
            aCanvas.drawRect((aX+6+1),(aY+6+1), (aX+aW-5),(aY+aH-5),p);
        }
        p.setColor(aColor_1);
        p.setTextSize(  (int) Math.min(aW/4,aH/4));

        // A transparent button over the drawn item opens its quick editor
        final RelativeLayout layout = (RelativeLayout)findViewById(R.id.rect);
        final Button  aButton = new Button(this);
        RelativeLayout.LayoutParams   aLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The margins put the button's top-left at the item's position in the rect layout; width
        // and height are cut down to whole pixels.
        aLayoutParams.topMargin = (int)aY;
        aLayoutParams.leftMargin = (int)aX;
        aLayoutParams.width=(int)aW;
        aLayoutParams.height=(int)aH;
        aButton.setLayoutParams(aLayoutParams);
        aButton.setText(aLabelText_str);
        aButton.setBackgroundColor(Color.TRANSPARENT);
        aButton.setTextColor(aColor_1);
        // Recorded so the next redraw removes it; each draw adds one button per drawn box.
        m_InvisibleButtonIDs.add(aButton);
        layout.addView(aButton);

        // The listener captures the item's type and index, not its values, so the editor always
        // reads the current vectors.
        aButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_OpenQuickFixEditor(aFieldName_str_ForButton,aItemType_ForButton, aIdxInVectors_ForButton);
            }
        });
    }
    private void drawMultilineText(Canvas canvas, int aW, int aH,Paint paint,String text, float startX, float startY, int lineSpace)
    {
        Rect rect = new Rect();
        String[] lines = text.split("\n");
        int lineHeight=0;
        for(int i=0;i<lines.length;i++)
        {
            canvas.drawText(lines[i], startX, startY+lineHeight, paint);
            paint.getTextBounds(lines[i], 0, lines[i].length(), rect);
            lineHeight += lineSpace;

        }

    }

    /**
     * Draws a gauge as a ring whose radius is m_Device_GetGaugeRadius times the preview width plus
     * height. Example: size 50 on a 1000 by 1000 preview gives (0.56+0.6)*0.09*2000 = 208.8
     * pixels.
     */
    private void m_DrawGaugeItem(Canvas canvas, int aItemType, int aIdxInVectors, String aFieldName_str, int aAreaImageColorIdx, int aXRelative, int aYRelative, int aSRelative, int aIconIdx, String aExtra_str)
    {
        double aGauge_ToPreviewImageScale = 1;
        double aMoon_Size_mm = m_Device_GetGaugeRadius(aSRelative)*aGauge_ToPreviewImageScale;
        float   aMoon_Size_Px = (float)aMoon_Size_mm*(m_PreviewImage_H+m_PreviewImage_W);
        // This placement keeps the whole circle inside the preview: at 0 percent the centre is one
        // radius from the left edge, and at 100 percent one radius from the right edge.
        float   aX = (float) (m_PreviewImage_X+aXRelative*0.01*(m_PreviewImage_W-2*aMoon_Size_Px)+aMoon_Size_Px);
        float   aY = (float) (m_PreviewImage_Y+aYRelative*0.01*(m_PreviewImage_H-2*aMoon_Size_Px)+aMoon_Size_Px);
        int     aColor_1 = MainActivityWFB_editor.colors_rgb[aAreaImageColorIdx];
        int     aColor_2 =  MainActivityWFB_editor.colors_rgb[aIconIdx];
        m_DrawCircleAndLabel(canvas, aItemType, aIdxInVectors, aFieldName_str, aColor_1, aColor_2, aMoon_Size_Px, aX, aY);

    }
    /**
     * Same as the gauge but sized with m_Device_GetMoonRadius. Size 100 on a 1000 by 1000 preview
     * gives (1+0.12)*0.07*2000 = 156.8 pixels.
     */
    private void m_DrawMoonItem(Canvas canvas, int aItemType, int aIdxInVectors, String aFieldName_str, int aAreaImageColorIdx, int aXRelative, int aYRelative, int aSRelative, int aIconIdx, String aExtra_str)
    {
        double aMoon_ToPreviewImageScale = 1;
        double aMoon_Size_mm = m_Device_GetMoonRadius(aSRelative)*aMoon_ToPreviewImageScale;
        float   aMoon_Size_Px = (float)aMoon_Size_mm*(m_PreviewImage_H+m_PreviewImage_W);
        float   aX = (float) (m_PreviewImage_X+aXRelative*0.01*(m_PreviewImage_W-2*aMoon_Size_Px)+aMoon_Size_Px);
        float   aY = (float) (m_PreviewImage_Y+aYRelative*0.01*(m_PreviewImage_H-2*aMoon_Size_Px)+aMoon_Size_Px);
        int     aColor_1 = MainActivityWFB_editor.colors_rgb[aAreaImageColorIdx];
        int     aColor_2 = MainActivityWFB_editor.colors_rgb[aIconIdx];
        m_DrawCircleAndLabel(canvas, aItemType, aIdxInVectors, aFieldName_str, aColor_1, aColor_2, aMoon_Size_Px, aX, aY);
    }
    /**
     * Draws three concentric circles: radius r in aColor_2, r-3 in aColor_1 and r-6 in aColor_2,
     * which leaves a 3-pixel ring in aColor_1. It then covers the bounding square with a
     * transparent button that opens the quick editor.
     */
    private void m_DrawCircleAndLabel(Canvas aCanvas, int aItemType_ForButton, int aIdxInVectors_ForButton, String aFieldName_str_ForButton, int aColor_1, int aColor_2,  float aRizeSet_Size_px, float aX, float aY)
    {
        Paint p = new Paint();
        p.setColor(aColor_2);
        aCanvas.drawCircle(aX+1,aY+1,aRizeSet_Size_px,p);
        p.setColor(aColor_1);
        aCanvas.drawCircle(aX+1,aY+1,aRizeSet_Size_px-3,p);
        p.setColor(aColor_2);
        aCanvas.drawCircle(aX+1,aY+1,aRizeSet_Size_px-6,p);
        p.setColor(aColor_1);
        p.setTextSize(  (int)aRizeSet_Size_px/4);

        final RelativeLayout layout = (RelativeLayout)findViewById(R.id.rect);
        final Button  aButton = new Button(this);
        RelativeLayout.LayoutParams   aLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The button square starts one radius up and left of the centre and is 2r wide, with r
        // truncated before doubling; r 208.8 gives 416 pixels.
        aLayoutParams.topMargin = (int)(aY-aRizeSet_Size_px);
        aLayoutParams.leftMargin = (int)(aX-aRizeSet_Size_px);
        aLayoutParams.width=2*(int)aRizeSet_Size_px;
        aLayoutParams.height=2*(int)aRizeSet_Size_px;
        aButton.setLayoutParams(aLayoutParams);
        aButton.setText(aFieldName_str_ForButton);
        aButton.setBackgroundColor(Color.TRANSPARENT);
        aButton.setTextColor(aColor_1);
        m_InvisibleButtonIDs.add(aButton);
        layout.addView(aButton);

        aButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_OpenQuickFixEditor(aFieldName_str_ForButton,aItemType_ForButton, aIdxInVectors_ForButton);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back closes an open quick editor instead of leaving the page
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (((LinearLayout)findViewById(R.id.ll_QuickFixView_WFB)).getVisibility() == View.VISIBLE))
        {
            m_QuickFixFinished();
            // Returning true consumes Back so the activity stays open; any other key gets the
            // default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Takes every overlay button from the last draw off the rect layout and empties the list, so
     * only buttons of the current draw can be tapped.
     */
    private void m_RemoveAddedButtons()
    {
        final RelativeLayout layout = (RelativeLayout)findViewById(R.id.rect);
        for(int i=0;i<m_InvisibleButtonIDs.size();i++)
        {
            layout.removeView(m_InvisibleButtonIDs.get(i));
        }
        m_InvisibleButtonIDs.clear();
    }

    // The horizontal position of a vertical bar is stored in the Y vector
    private void m_DrawVerticalBarItem(Canvas aCanvas, int aItemType, int aIdxInVectors, String aFieldName_str, int aAreaImageColorIdx, int aYRelative, int aXRelative, int aSRelative, int aIconIdx, String aExtra_str)
    {
        // Bar thickness in pixels is size times 0.0012 times the preview width plus height, with a
        // minimum of 1. Size 50 on a 1000 by 1000 preview gives 120 pixels; size 0 gives 0, raised
        // to 1.
        float   aB = (float) Math.max(1,m_Device_GetHorizontalOrVerticalBarThickness(aSRelative)*(m_PreviewImage_H+m_PreviewImage_W));
        // The bar spans the full preview height. Its left edge moves from the preview's left edge
        // at 0 percent to flush with the right edge at 100.
        float   aX = (float) (m_PreviewImage_X+aXRelative*0.01*(m_PreviewImage_W-aB));
        float   aY = m_PreviewImage_Y;
        float   aH = m_PreviewImage_H;
        float   aW = aB;
        String  aLabelText_str = aFieldName_str;
        int     aColor_1 = MainActivityWFB_editor.colors_rgb[aAreaImageColorIdx];
        int     aColor_2 = MainActivityWFB_editor.colors_rgb[aIconIdx];
        m_DrawRectangleAndLabel(aCanvas, aItemType, aIdxInVectors, aFieldName_str, aLabelText_str, aColor_1, aColor_2, aH, aW, aX, aY, false);
    }

    private void m_DrawHorizontalBarItem(Canvas aCanvas, int aItemType, int aIdxInVectors, String aFieldName_str, int aAreaImageColorIdx, int aXRelative, int aYRelative, int aSRelative, int aIconIdx, String aExtra_str)
    {
        // Horizontal version of the vertical bar: full preview width, with the top edge placed by
        // the Y percentage within the height the thickness leaves free.
        float   aB = (float) Math.max(1,m_Device_GetHorizontalOrVerticalBarThickness(aSRelative)*(m_PreviewImage_H+m_PreviewImage_W));
        float   aX = m_PreviewImage_X;
        float   aY = (float) (m_PreviewImage_Y+aYRelative*0.01*(m_PreviewImage_H-aB));
        float   aW = m_PreviewImage_W;
        float   aH = aB;
        String  aLabelText_str = aFieldName_str;
        int     aColor_1 = MainActivityWFB_editor.colors_rgb[aAreaImageColorIdx];
        int     aColor_2 = MainActivityWFB_editor.colors_rgb[aIconIdx];
        m_DrawRectangleAndLabel(aCanvas, aItemType, aIdxInVectors, aFieldName_str, aLabelText_str,aColor_1, aColor_2, aH, aW, aX, aY, false);
    }

    /**
     * Battery box: width from the size entry and height from this item's extras entry read as an
     * integer, both through m_Device_GetBatteryWidthOrHeight. Size 0 and extras 0 on a 1000 by
     * 1000 preview give a 54 by 54 box.
     */
    private void m_DrawBatteryIconItem(Canvas canvas, int aItemType, int aIdxInVectors, String aFieldName_str, int aAreaImageColorIdx, int aXRelative, int aYRelative, int aSRelative, int aIconIdx, String aExtra_str)
    {
        // A non-numeric extras entry throws NumberFormatException here, in the middle of the draw.
        double  aRelativeBatteryHeight = m_Device_GetBatteryWidthOrHeight(Integer.valueOf(aExtra_str));
        double  aRelativeBatteryWidth = m_Device_GetBatteryWidthOrHeight(aSRelative);
        float   aH = (float)(aRelativeBatteryHeight*(m_PreviewImage_W+m_PreviewImage_H));
        float   aW = (float)(aRelativeBatteryWidth*(m_PreviewImage_W+m_PreviewImage_H));
        float   aX = (float) (m_PreviewImage_X+aXRelative*0.01*(m_PreviewImage_W-aW));
        float   aY = (float) (m_PreviewImage_Y+aYRelative*0.01*(m_PreviewImage_H-aH));
        String  aLabelText_str = aFieldName_str;
        int     aColor_1 = MainActivityWFB_editor.colors_rgb[aAreaImageColorIdx];
        // Fill color is palette entry 1 when the background is entry 0, and entry 0 for any other
        // background; the item's own color index is not read.
        int     aColor_2 = aAreaImageColorIdx == 0 ? MainActivityWFB_editor.colors_rgb[1] : MainActivityWFB_editor.colors_rgb[0];
        m_DrawRectangleAndLabel(canvas, aItemType, aIdxInVectors, aFieldName_str, aLabelText_str,aColor_1, aColor_2, aH, aW, aX, aY, true);
    }


    /**
     * Square icon box whose side is m_Device_GetIconSize times the preview width plus height. Size
     * 0 on a 1000 by 1000 preview gives 0.12*0.2*2000 = 48 pixels, placed by the X and Y
     * percentages within the space left free.
     */
    private void m_DrawIconItem(Canvas canvas, int aItemType, int aIdxInVectors, String aFieldName_str, int aAreaImageColorIdx, int aXRelative, int aYRelative, int aSRelative, int aIconIdx, String aExtra_str)
    {
        double aIcon_ToPreviewImageScale = 1;
        double aIcon_Size_mm = m_Device_GetIconSize(aSRelative)*aIcon_ToPreviewImageScale;
        float   aIcon_Size_Px = (float)aIcon_Size_mm*(m_PreviewImage_H+m_PreviewImage_W);
        float   aX = (float) (m_PreviewImage_X+aXRelative*0.01*(m_PreviewImage_W-aIcon_Size_Px));
        float   aY = (float) (m_PreviewImage_Y+aYRelative*0.01*(m_PreviewImage_H-aIcon_Size_Px));
        String  aLabelText_str = aFieldName_str;
        int     aColor_1 = MainActivityWFB_editor.colors_rgb[aAreaImageColorIdx];
        int     aColor_2 = MainActivityWFB_editor.colors_rgb[aIconIdx];

        m_DrawRectangleAndLabel(canvas, aItemType, aIdxInVectors,aFieldName_str, aLabelText_str, aColor_1, aColor_2, aIcon_Size_Px, aIcon_Size_Px, aX, aY, true);
    }

    /**
     * Text items are sized from the model tables. The font height and the sample length times the
     * character width, both in watch pixels, become fractions of the watch size and are applied to
     * the preview size. The parameter m_Example_str hides the field of the same name and holds
     * this item's own sample.
     */
    private void m_DrawTextItem(Canvas canvas, int aItemType, int aIdxInVectors, String aFieldName_str, String m_Example_str,  int aAreaImageColorIdx, int aXRelative, int aYRelative, int aSRelative, int aIconIdx, String aExtra_str)
    {
        int     aFontSize = aSRelative;
        double  aRelativeTextHeight = m_Device_GetFontHeight(aFontSize);
        double  aRelativeTextWidth = m_Device_GetTextWidthInPixels(aFontSize,m_Example_str.length());
        double  aRelativeHeight = aRelativeTextHeight/m_Device_GetHeight();
        double  aRelativeWidth = aRelativeTextWidth/m_Device_GetWidth();
        // Example: a 240 by 240 model, size 3 (height 34, width 14) and "12:48" give 34/240 and
        // 70/240 of a 1000-pixel preview, about 141.7 by 291.7 pixels.
        float   aH = (float)(aRelativeHeight*m_PreviewImage_H);
        float   aW = (float)(aRelativeWidth*m_PreviewImage_W);
        float   aX = (float) (m_PreviewImage_X+aXRelative*0.01*(m_PreviewImage_W-aW));
        float   aY = (float) (m_PreviewImage_Y+aYRelative*0.01*(m_PreviewImage_H-aH));
        String  aLabelText_str = aFieldName_str;
        int     aColor_1 = MainActivityWFB_editor.colors_rgb[aAreaImageColorIdx];
        int     aColor_2 = MainActivityWFB_editor.colors_rgb[aIconIdx];
        m_DrawRectangleAndLabel(canvas, aItemType, aIdxInVectors,aFieldName_str, aLabelText_str, aColor_1, aColor_2, aH, aW, aX, aY, true);
    }

    /**
     * Draws the calendar as three boxes: the whole area in the month color, the right 2/7 in the
     * background color, and a top row of height H/(rows+1) in the day-numbers color, which carries
     * the label, each framed in the border color. Each box adds its own button, and all of them
     * open the same editor.
     */
    private void m_DrawCalendarItem(Canvas canvas, int aItemType, int aIdxInVectors, String aFieldName_str, int aAreaImageColorIdx, int aXRelative, int aYRelative, int aSRelative, int aMonthColorIdx,int aBorderColorIdx, int aBackgroundColorIdx, int aDayNamesColorIdx,int aDayNumbersColorIdx, int aTodayCircleColorIdx, int aNumberOfRows)
    {
        int     aFontSize = aSRelative;
        // Example: width 146.0 and row height 17.6 for size 0, with 5 rows, on a 240 by 240 model
        // and a 1000-pixel preview. The height is 6.5*17.6 = 114.4 watch pixels, about 476.7
        // preview pixels; the width is about 608.3.
        double  aRelativeTextHeight = m_Device_GetCalendarHeight(aFontSize,aNumberOfRows);
        double  aRelativeTextWidth = m_Device_GetCalendarWidth(aFontSize);
        double  aRelativeHeight = aRelativeTextHeight/m_Device_GetHeight();
        double  aRelativeWidth = aRelativeTextWidth/m_Device_GetWidth();
        float   aH = (float)(aRelativeHeight*m_PreviewImage_H);
        float   aW = (float)(aRelativeWidth*m_PreviewImage_W);
        float   aX = (float) (m_PreviewImage_X+aXRelative*0.01*(m_PreviewImage_W-aW));
        float   aY = (float) (m_PreviewImage_Y+aYRelative*0.01*(m_PreviewImage_H-aH));
        String  aLabelText_str = aFieldName_str;
        m_DrawRectangleAndLabel(canvas, aItemType, aIdxInVectors,aFieldName_str, "", MainActivityWFB_editor.colors_rgb[aBorderColorIdx], MainActivityWFB_editor.colors_rgb[aMonthColorIdx], aH, aW, aX, aY, true);
        m_DrawRectangleAndLabel(canvas, aItemType, aIdxInVectors,aFieldName_str, "",MainActivityWFB_editor.colors_rgb[aBorderColorIdx], MainActivityWFB_editor.colors_rgb[aBackgroundColorIdx], aH, 2*aW/7, aX +5*aW/7, aY, true);

        // With 0 rows the top box takes the full calendar height. Each box's button is added after
        // the previous one, so the top-row button lies over the others.
        m_DrawRectangleAndLabel(canvas, aItemType, aIdxInVectors,aFieldName_str, aLabelText_str,MainActivityWFB_editor.colors_rgb[aBorderColorIdx], MainActivityWFB_editor.colors_rgb[aDayNumbersColorIdx], aH/(aNumberOfRows+1), aW, aX, aY, true);
    }



    /**
     * Parses m_Configuration_str into the int vectors and takes the background color from item 0.
     * Once the rect layout has a size, it paints the model's screen shape into a bitmap of the
     * layout's size, draws all items onto it and sets it as the layout background.
     */
    private void         m_DrawBackGround()
    {
        ArrayList<ArrayList<String>>    aVectors_in = new ArrayList<ArrayList<String>>();
        aVectors_in = m_StringToVectors(m_Configuration_str);
        ArrayList<String> aXs_in_str = aVectors_in.get(0);
        ArrayList<String> aYs_in_str = aVectors_in.get(1);
        ArrayList<String> aSs_in_str = aVectors_in.get(2);
        ArrayList<String> aCs_in_str = aVectors_in.get(3);
        // The extras come back at index 4 and stay as text.
        m_Es = aVectors_in.get(4);

        m_Xs_int = new ArrayList<Integer>();
        m_Ys_int = new ArrayList<Integer>();
        m_Ss_int = new ArrayList<Integer>();
        m_Cs_int = new ArrayList<Integer>();
        // All four int vectors take their length from X. Integer.valueOf throws on a non-numeric
        // entry, and get throws when Y, size or color has fewer entries than X.
        for(int i=0; i<aXs_in_str.size();i++)
        {
            m_Xs_int.add(Integer.valueOf(aXs_in_str.get(i)));
            m_Ys_int.add(Integer.valueOf(aYs_in_str.get(i)));
            m_Ss_int.add(Integer.valueOf(aSs_in_str.get(i)));
            m_Cs_int.add(Integer.valueOf(aCs_in_str.get(i)));
        }

        // Color codes are 1-based, so item 0's code minus 1 is the palette index, clamped into the
        // palette: code 2 gives index 1, and code 0 gives 0.
        m_BackgroundColorIdx = m_NumberBetweenMinAndMax(m_Cs_int.get(0)-1,0,MainActivityWFB_editor.colors_rgb.length-1);
        int aColor = MainActivityWFB_editor.colors_rgb[m_BackgroundColorIdx];

        RelativeLayout layout = (RelativeLayout)findViewById(R.id.rect);
        // The preview is a square with the layout's shorter side. Before the layout is measured
        // both sizes are 0 and nothing is painted, but the vectors above are already refreshed for
        // the quick editor.
        int aSize =    Math.min(layout.getWidth(),layout.getHeight());
        if(aSize>0)
        {
            // Horizontal offset that centres the square; a 1200 by 900 layout gives a 900 square
            // starting at 150. There is no vertical offset, so the square sits at the top.
            int aCenter = (layout.getWidth() - aSize) / 2;
            Paint p = new Paint();
            p.setColor(aColor);
            Bitmap bitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            int aShape = m_Device_GetShape();
            int aDeviceWidth = m_Device_GetWidth();
            int aDeviceHeight = m_Device_GetHeight();
            // Shape 0: the full square becomes both the circle and the preview rectangle.
            if (aShape == 0)
            {
                canvas.drawCircle(aSize/2+aCenter, (float) (aSize/2), (float) (aSize/2), p);
                m_PreviewImage_X = aCenter;
                m_PreviewImage_Y = 0;
                m_PreviewImage_W = aSize;
                m_PreviewImage_H = aSize;
            }
            else if (aShape == 1)
            {
                // Semi-round screen: a circle cut at top and bottom
                float aH = (float)aDeviceHeight/aDeviceWidth*aSize;
                // Paints the square in a fixed teal, then the background circle over it, then teal
                // bands above and below a middle strip of height aH = height/width*size, which
                // becomes the preview. Example: 215 by 180 on a 1000 square gives aH 837.2, with
                // bands of 81.4.
                p.setColor(Color.rgb(0,150,150));
                canvas.drawRect(1 + (aCenter),1, (aSize + aCenter),   aSize , p);
                p.setColor(aColor);
                canvas.drawCircle(aSize/2+aCenter, (float) (aSize/2), (float) (aSize/2), p);

                p.setColor(Color.rgb(0,150,150));
                canvas.drawRect(1 + (aCenter),                                         1, (aSize + aCenter),   ((float)aSize-aH)*0.5f+1 , p);
                canvas.drawRect(1 + (aCenter), ((float)aSize-aH)*0.5f+aH+1, (aSize + aCenter),   aSize , p);
                m_PreviewImage_X = aCenter;
                m_PreviewImage_Y = ((float)aSize-aH)*0.5f;
                m_PreviewImage_W = aSize;
                m_PreviewImage_H = aH;
            }
            else if (aShape == 2 || aShape == 3)
            {
                float aH = 0;
                float aW = 0;
                float aY = 0;
                float aX = 0;
                // Rectangles keep the model's aspect ratio inside the square. A wide model fills
                // the width and is centred vertically; a tall one fills the height and is centred
                // horizontally. Example: 205 by 148 on a 1000 square gives 1000 by 721.95 at y
                // 139.0.
                if(aDeviceWidth > aDeviceHeight)
                {
                    aH = (float)aDeviceHeight/aDeviceWidth*aSize;
                    aW = aSize;
                    aY = ((float)aSize-aH)*0.5f;
                    aX = 0;
                }
                else
                {
                    aH = aSize;
                    aW = (float)aDeviceWidth/aDeviceHeight*aSize;
                    aY = 0;
                    aX = ((float)aSize-aW)*0.5f;
                }

                // aX is measured from the square, so the square's centring offset is added here;
                // aY needs none because the square starts at the top.
                m_PreviewImage_X = aCenter+aX;
                m_PreviewImage_Y = aY;
                m_PreviewImage_W = aW;
                m_PreviewImage_H = aH;
                canvas.drawRect(1+aX+ aCenter, 1+aY,    aX +1+ aW + aCenter, aY + 1 + aH, p);
            }
            // Items are drawn after the shape so they lie on top of it. The bitmap becomes the
            // background only after all drawing, and the overlay buttons are added as child views
            // during m_DrawItems.
            m_DrawItems(canvas);
            layout.setBackground(new BitmapDrawable(getResources(), bitmap));
        }
    }

    /**
     * Walks every item index and skips items whose color code is outside 1 to 14. Each remaining
     * item goes to the drawer for its type, together with the background palette index and its own
     * color as a 0-based palette index.
     */
    private void m_DrawItems(Canvas canvas)
    {
        // Old buttons are removed first, so after any redraw only items of this draw can be
        // tapped.
        m_RemoveAddedButtons();
        for(int aIdxOfItem =0; aIdxOfItem < m_Cs_int.size(); aIdxOfItem++ )
        {

            int aAreaImageColorIdx = m_Cs_int.get(aIdxOfItem);
            // Code 0, or any code of 15 or above, hides the item; the default configurations use
            // 15 for hidden items.
            if ( (aAreaImageColorIdx < 15) && (aAreaImageColorIdx > 0) )
            {
                if  ( (m_ItemTypes[aIdxOfItem] == WFB_ITEM_TYPE_SUNRISE_SUNSET)               ||
                        (m_ItemTypes[aIdxOfItem] == WFB_ITEM_TYPE_TEXT_IN_FRAME)                ||
                        (m_ItemTypes[aIdxOfItem] == WFB_ITEM_TYPE_SIMPLE_TEXT_4)                ||
                        (m_ItemTypes[aIdxOfItem] == WFB_ITEM_TYPE_SIMPLE_TEXT_7)
                        )
                {
                    m_DrawTextItem(canvas, m_ItemTypes[aIdxOfItem], aIdxOfItem, m_FieldName_str[aIdxOfItem], m_Example_str[aIdxOfItem], m_BackgroundColorIdx, m_Xs_int.get(aIdxOfItem),  m_Ys_int.get(aIdxOfItem),  m_Ss_int.get(aIdxOfItem),  m_Cs_int.get(aIdxOfItem)-1,m_Es.get(aIdxOfItem));
                }
                else if ( (m_ItemTypes[aIdxOfItem] == WFB_ITEM_TYPE_MOON) )
                {
                    m_DrawMoonItem(canvas, m_ItemTypes[aIdxOfItem], aIdxOfItem, m_FieldName_str[aIdxOfItem], m_BackgroundColorIdx, m_Xs_int.get(aIdxOfItem),  m_Ys_int.get(aIdxOfItem),  m_Ss_int.get(aIdxOfItem),  m_Cs_int.get(aIdxOfItem)-1,m_Es.get(aIdxOfItem));
                }
                else if ( (m_ItemTypes[aIdxOfItem] == WFB_ITEM_TYPE_GAUGE) )
                {
                    m_DrawGaugeItem(canvas, m_ItemTypes[aIdxOfItem], aIdxOfItem, m_FieldName_str[aIdxOfItem], m_BackgroundColorIdx, m_Xs_int.get(aIdxOfItem),  m_Ys_int.get(aIdxOfItem),  m_Ss_int.get(aIdxOfItem),  m_Cs_int.get(aIdxOfItem)-1,m_Es.get(aIdxOfItem));
                }
                else if ( (m_ItemTypes[aIdxOfItem] == WFB_ITEM_TYPE_STANDARD_ICON) || (m_ItemTypes[aIdxOfItem] == WFB_ITEM_TYPE_CONNECTED_ICON))
                {
                    m_DrawIconItem(canvas, m_ItemTypes[aIdxOfItem], aIdxOfItem, m_FieldName_str[aIdxOfItem], m_BackgroundColorIdx, m_Xs_int.get(aIdxOfItem),  m_Ys_int.get(aIdxOfItem),  m_Ss_int.get(aIdxOfItem),  m_Cs_int.get(aIdxOfItem)-1,m_Es.get(aIdxOfItem));
                }
                else if ( (m_ItemTypes[aIdxOfItem] == WFB_ITEM_TYPE_VERTICAL_BAR) )
                {
                    // X is passed before Y here, while m_DrawVerticalBarItem names these
                    // parameters the other way round; that swap is how the Y vector value ends up
                    // as the horizontal position.
                    m_DrawVerticalBarItem(canvas, m_ItemTypes[aIdxOfItem], aIdxOfItem, m_FieldName_str[aIdxOfItem], m_BackgroundColorIdx, m_Xs_int.get(aIdxOfItem),  m_Ys_int.get(aIdxOfItem),  m_Ss_int.get(aIdxOfItem),  m_Cs_int.get(aIdxOfItem)-1,m_Es.get(aIdxOfItem));
                }
                else if ( (m_ItemTypes[aIdxOfItem] == WFB_ITEM_TYPE_HORIZONTAL_BAR) )
                {
                    m_DrawHorizontalBarItem(canvas, m_ItemTypes[aIdxOfItem], aIdxOfItem, m_FieldName_str[aIdxOfItem], m_BackgroundColorIdx, m_Xs_int.get(aIdxOfItem),  m_Ys_int.get(aIdxOfItem),  m_Ss_int.get(aIdxOfItem),  m_Cs_int.get(aIdxOfItem)-1,m_Es.get(aIdxOfItem));
                }
                else if ( (m_ItemTypes[aIdxOfItem] == WFB_ITEM_TYPE_BATTERY_ICON) )
                {
                    m_DrawBatteryIconItem(canvas, m_ItemTypes[aIdxOfItem], aIdxOfItem, m_FieldName_str[aIdxOfItem], m_BackgroundColorIdx, m_Xs_int.get(aIdxOfItem),  m_Ys_int.get(aIdxOfItem),  m_Ss_int.get(aIdxOfItem),  m_Cs_int.get(aIdxOfItem)-1,m_Es.get(aIdxOfItem));
                }
                else if ( (m_ItemTypes[aIdxOfItem] == WFB_ITEM_TYPE_CALENDAR_MAIN) )
                {
                    // The calendar reads the color codes of the five items after it, each made
                    // 0-based and clamped into the palette, and reads its own extras entry as the
                    // row count. Items at aIdxOfItem+1 to +5 must therefore exist.
                    m_DrawCalendarItem(canvas, m_ItemTypes[aIdxOfItem], aIdxOfItem, m_FieldName_str[aIdxOfItem], m_BackgroundColorIdx,
                        m_Xs_int.get(aIdxOfItem),  m_Ys_int.get(aIdxOfItem),  m_Ss_int.get(aIdxOfItem),  m_Cs_int.get(aIdxOfItem)-1,
                            m_NumberBetweenMinAndMax(m_Cs_int.get(aIdxOfItem+1)-1,0,MainActivityWFB_editor.colors_rgb.length-1),
                            m_NumberBetweenMinAndMax(m_Cs_int.get(aIdxOfItem+2)-1,0,MainActivityWFB_editor.colors_rgb.length-1),
                            m_NumberBetweenMinAndMax(m_Cs_int.get(aIdxOfItem+3)-1,0,MainActivityWFB_editor.colors_rgb.length-1),
                            m_NumberBetweenMinAndMax(m_Cs_int.get(aIdxOfItem+4)-1,0,MainActivityWFB_editor.colors_rgb.length-1),
                            m_NumberBetweenMinAndMax(m_Cs_int.get(aIdxOfItem+5)-1,0,MainActivityWFB_editor.colors_rgb.length-1),
                            Integer.valueOf(m_Es.get(aIdxOfItem))

                            );
                }
            }
        }
    }




    /**
     * Takes the configuration string returned by the editor activity, if there is one, as the
     * working face, saves it as current and redraws. A result without that extra changes nothing.
     */
    private void      onActivityResult_WFB(int aRequestCode, int aResultCode, Intent aData)
    {
        // The literal key is the same text as WFB_EDITOR_CONFIGURATION_STRING_OUT.
        String aEncodedConfig_str =  aData.getStringExtra("WFB_EDITOR_CONFIGURATION_STRING_OUT");
        if(aEncodedConfig_str != null)
        {
            TextView aTestView = (TextView)findViewById(R.id.lblTestWFB);
            m_Configuration_str = aEncodedConfig_str;
            m_SaveCurrentConfiguration();
            m_LoadSavedPreferences();
        }
    }



    ////////////////////////////////////// BUTTONS:       //////////////////////////////////////////
    public static final String WFB_EDITOR_CONFIGURATION_STRING_IN = "WFB_EDITOR_CONFIGURATION_STRING_IN";
    /**
     * Intent extra keys shared with MainActivityWFB_editor. The configuration goes out under IN
     * and comes back under OUT; the model display name goes out under SELECTED_DEVICE_IN.
     */
    public static final String WFB_EDITOR_CONFIGURATION_STRING_OUT = "WFB_EDITOR_CONFIGURATION_STRING_OUT";
    public static final String WFB_EDITOR_SELECTED_DEVICE_IN = "WFB_EDITOR_SELECTED_DEVICE_IN";


    /**
     * Opens the editor with the current string and the model name found at m_SelectedDevice in
     * m_GetDeviceList; the result arrives in onActivityResult.
     */
    public void btnEditWFB_onClick(View v)
    {

        Intent myIntent = new Intent(this,MainActivityWFB_editor.class);
        myIntent.putExtra(WFB_EDITOR_CONFIGURATION_STRING_IN,m_Configuration_str);
        // m_SelectedDevice indexes the same list the spinner was built from, so the name matches
        // the selected entry.
        String aDeviceStrinhg = m_GetDeviceList().get(m_SelectedDevice);
        myIntent.putExtra(WFB_EDITOR_SELECTED_DEVICE_IN,aDeviceStrinhg);
        startActivityForResult(myIntent,WFB_EDITOR_REQUEST_CODE);
    }
    /**
     * Request code for the editor; onActivityResult never compares against it.
     */
    private static final int WFB_EDITOR_REQUEST_CODE             = 4372;
public void btnHelpWFB_onClick(View v) {
    // Ignores a tap within 1000 ms of the last accepted tap on help, load, save or encode.
    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
        return;
    }
    mLastClickTime = SystemClock.elapsedRealtime();

    final AlertDialog.Builder WFBhelp = new AlertDialog.Builder(this);
    WFBhelp.setTitle("Watchmaker");
    WFBhelp.setIcon(R.mipmap.ic_wfb);
    final String HelpText = "Choose your device on the list at the top of this page.\n\n" +
            "Click on EDIT to add items to your watch face.\n\n" +
            "The chosen items will be displayed on this page. Click on an item if you need to adjust it.\n\n" +
            "After you finish, click on ENCODE and follow the instructions that will be given.";
    WFBhelp.setMessage(HelpText);
    WFBhelp.setCancelable(true);
    WFBhelp.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    });
    AlertDialog alertDialog1 = WFBhelp.create();
    alertDialog1.show();
}
    /**
     * Lists the ten slot names with IMPORT as the last entry. Picking a slot loads it; picking
     * IMPORT opens the paste dialog.
     */
    public void btnLoadWFB_onClick(View v)
    {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){return;} mLastClickTime = SystemClock.elapsedRealtime();
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivityWFB.this);
        alertDialog.setTitle("Load watch face");
        alertDialog.setIcon(R.mipmap.ic_wfb);
        final String[] aSavedSlotNames_str = m_GetSavedSlotNames();
        // Copies the ten names into a CharSequence array and appends IMPORT.
        final CharSequence[] aCharSequenceHistory = {
                aSavedSlotNames_str[0], aSavedSlotNames_str[1], aSavedSlotNames_str[2], aSavedSlotNames_str[3], aSavedSlotNames_str[4], aSavedSlotNames_str[5], aSavedSlotNames_str[6],
                aSavedSlotNames_str[7], aSavedSlotNames_str[8], aSavedSlotNames_str[9], "IMPORT"};
        alertDialog.setItems(aCharSequenceHistory, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // IMPORT sits at index 10, one past the last slot, so which values 0 to 9 map
                // straight to slot indexes.
                if(which == aCharSequenceHistory.length-1)
                {
                    m_ImportConfigurationCode_EnterCodeDialog();
                }
                else {m_LoadConfiguration(which);}
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }
    /**
     * Lists the ten slots by their current names; picking one asks for a name before saving into
     * that slot.
     */
    public void btnSaveWFB_onClick(View v)
    {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){return;} mLastClickTime = SystemClock.elapsedRealtime();
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivityWFB.this);
        alertDialog.setTitle("Save watch face");
        alertDialog.setIcon(R.mipmap.ic_wfb);
        final String[] aSavedSlotNames_str = m_GetSavedSlotNames();

        alertDialog.setItems(aSavedSlotNames_str, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                m_SavingConfiguration_part2_giveName(which);
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }
    /**
     * Asks for a name for slot aSaveSlot, prefilled with the slot's current name unless that name
     * contains the word Empty. On OK it saves m_Configuration_str and the name into that slot;
     * Cancel saves nothing.
     */
    private void            m_SavingConfiguration_part2_giveName(final int aSaveSlot)
    {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            LinearLayout aLinearLayout = new LinearLayout(this);
            aLinearLayout.setOrientation(LinearLayout.VERTICAL);
            TextView textView = new TextView(this);
            textView.setText("Give your creation a name:");
            textView.setTextSize(20);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            aLinearLayout.addView(textView);

            String[] aSavedSlotNames_str = m_GetSavedSlotNames();
            String aInitialText_str = aSavedSlotNames_str[aSaveSlot];
            // Any name containing Empty starts blank, including one the user typed.
            if(aInitialText_str.contains("Empty")) {aInitialText_str = "";}
            final EditText input = new EditText(this);
            input.setText(aInitialText_str);
            input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            aLinearLayout.addView(input);

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Here we get the input
                    String aName = input.getText().toString();

                    // A blank name becomes the 1-based slot number, so slot 3 is saved as "4", and
                    // the slot no longer reads as empty in later lists.
                    if(aName.length() == 0) {aName = String.valueOf(aSaveSlot+1);}
                    // Saves the configuration as it is when OK is pressed, not as it was when the
                    // dialog opened.
                    m_SaveConfigurationInSaveSlot(aSaveSlot,aName,m_Configuration_str);
                }
            });

            builder.setCustomTitle(aLinearLayout);

            // Here we show the dialog
            AlertDialog dialog =   builder.create();


            dialog.show();

            // Same window handling as the import dialog, so the keyboard opens for the name field.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            dialog.show();


        }

    public void btnEncodeWFB_onClick(View v)
    {
        // The 1000 ms guard timestamp is set only after the copy and the dialog, but it still
        // blocks a quick second tap.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){return;}
        m_CopyToClipBoard(m_Configuration_str);
        m_Dialog_Encoded();
        mLastClickTime = SystemClock.elapsedRealtime();
    }
    /**
     * Dialog shown after the copy; its neutral button sends the same string to the watch app
     * through ConnectIQ.
     */
    public void m_Dialog_Encoded()
    {
        final String EncodeText = "The configuration code is succesfully encoded and copied to your clipboard. Paste it on the watch face settings on the Garmin Connect Mobile.\n\n" +
                "If you like a quick preview, you can use the Watchmaker widget. To see it on the widget you just have to click SEND. It is not necessary to open the settings on the Garmin Connect Mobile.\n\n" +
                "For more information, check the download page.";

        final AlertDialog.Builder WFBhelp = new AlertDialog.Builder(this);
        WFBhelp.setTitle("Configuration copied to your clipboard!");
        WFBhelp.setIcon(R.mipmap.ic_wfb);
        WFBhelp.setMessage(EncodeText);

        WFBhelp.setCancelable(true);
        WFBhelp.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        WFBhelp.setNeutralButton("Send to Watchmaker Widget",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                sendMessageToWatchAll();
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog1 = WFBhelp.create();
        alertDialog1.show();
    }
    /**
     * Sends a one-entry map whose key is the literal text m_Configuration_str and whose value is
     * the whole configuration string.
     */
    public void sendMessageToWatchAll(){
        HashMap<Object, Object> aData = new HashMap<Object, Object>();
        aData.put("m_Configuration_str", m_Configuration_str);
        m_SendHashMapToDevice(aData);
    }

    public void m_CopyToClipBoard(String aInput_str)
    {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The clip label is a random number as text; pasting uses only the plain-text content.
        ClipData clip = ClipData.newPlainText(Double.toString(Math.random()), aInput_str);
        clipboard.setPrimaryClip(clip);
    }
    ////////////////////////////////////// BUTTONS FINISHED//////////////////////////////////////////



        @Override
        public void onDestroy()
        {
            super.onDestroy();
            // Unregisters all ConnectIQ event listeners and shuts the SDK down after the activity
            // is destroyed.
            m_DestroyConnectIQ();
        }

        @Override
        public void onResume()
        {
            super.onResume();
            // Redraws on every resume, including the first, when the layout may not be measured
            // yet. In that case only the vectors are refreshed, and the spinner's selection
            // callback draws again later.
            m_LoadSavedPreferences();

        }

        /**
         * Creates the IQApp, gets the wireless ConnectIQ instance and starts initialization with
         * this activity as listener. A true result only means nothing threw; readiness arrives in
         * onSdkReady or onInitializeError.
         */
        private boolean m_InitializeConnectIQ()
        {
            boolean aReturnValue = true;
            try
            {
                mMyApp = new IQApp(myAppID);
                mConnectIQ = ConnectIQ.getInstance(this, ConnectIQ.IQConnectType.WIRELESS);
                mConnectIQ.initialize(this, true, this);
            }
            catch (Exception e)
            {
                Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
                aReturnValue = false;
            }
            return aReturnValue;
        }
        /**
         * Sends aData to the app on mDevice. The status callback is empty, so delivery is never
         * reported. The two known SDK exceptions get specific toasts; any other exception gets a
         * generic toast, and all three return false.
         */
        private boolean m_SendHashMapToDevice(HashMap<Object, Object> aData)
        {
            boolean aReturnValue = true;
            try
            {
                // The listener is created inline and ignores every status it receives.
                mConnectIQ.sendMessage(mDevice, mMyApp, aData, new ConnectIQ.IQSendMessageListener() {
                    @Override
                    public void onMessageStatus(IQDevice device, IQApp app, ConnectIQ.IQMessageStatus status) { }
                });
            }
            catch (InvalidStateException e)
            {
                Toast.makeText(getApplicationContext(), "ConnectIQ is not in a valid state", Toast.LENGTH_LONG).show();
                aReturnValue = false;
            }
            catch (ServiceUnavailableException e)
            {
                Toast.makeText(getApplicationContext(), "ConnectIQ service is unavailable.   Is Garmin Connect Mobile installed and running?", Toast.LENGTH_LONG).show();
                aReturnValue = false;
            }
            catch (Exception e)
            {
                Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
                aReturnValue = false;
            }
            return aReturnValue;
        }
        /**
         * Stops all event delivery and shuts ConnectIQ down; InvalidStateException is ignored.
         */
        private void m_DestroyConnectIQ()
        {
            try
            {
                mConnectIQ.unregisterAllForEvents();
                mConnectIQ.shutdown(this);
            }
            catch (InvalidStateException e)  { }
            catch (Exception e)
            {
                Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
            }
        }
        /**
         * Reads the SDK's known devices. No devices means nothing happens, one is picked at once,
         * and several open a chooser. SDK state and availability exceptions are ignored.
         */
        private void populateDeviceList()
        {
            try
            {
                mDevices = mConnectIQ.getKnownDevices();
                if ((mDevices != null) && (!mDevices.isEmpty()))
                {
                    if (mDevices.size() > 1)
                    {
                        String[] deviceArray = new String[mDevices.size()];
                        for (int i = 0; i < deviceArray.length; i++)
                            deviceArray[i] = mDevices.get(i).getFriendlyName();
                        m_ShowChooseDeviceDialog(deviceArray);
                    }
                    else
                    {
                        // With a single known device no choice is offered; its friendly name goes
                        // to MainActivity.m_SaveGarminDeviceFriendlyName before registering.
                        mDevice = mDevices.get(0);
                        MainActivity.m_SaveGarminDeviceFriendlyName(mDevice.getFriendlyName());
                        registerWithDevice();
                    }
                }
            }
            catch (InvalidStateException |ServiceUnavailableException e)
            {
            }
            catch (Exception e)
            {
                Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
            }
        }
        /**
         * Chooser that cannot be cancelled. Its item index maps straight into mDevices because
         * deviceArray was filled in mDevices order.
         */
        private void m_ShowChooseDeviceDialog(String[] mDeviceArray)
        {
            AlertDialog.Builder app_selector = new AlertDialog.Builder(this);
            app_selector.setIcon(R.mipmap.ic_launcher);
            app_selector.setCancelable(false);
            app_selector.setTitle("Choose the device which will receive the data");
            app_selector.setItems(mDeviceArray, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item)
                {
                    mDevice = mDevices.get(item);
                    MainActivity.m_SaveGarminDeviceFriendlyName(mDevice.getFriendlyName());
                    registerWithDevice();
                }
            });
            app_selector.show();
        }
        /**
         * Registers for device events, requests app info and registers for app events, each in its
         * own try so one failure does not stop the others. Does nothing until a device is chosen
         * and the SDK is ready.
         */
        private void registerWithDevice()
        {
            if ((mDevice != null) && mSdkReady)
            {
                try
                {
                    mConnectIQ.registerForDeviceEvents(mDevice, MainActivityWFB.this);
                }
                catch (InvalidStateException e)
                {
                }
                catch (Exception e)
                {
                    Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
                }
                try
                {
                    mConnectIQ.getApplicationInfo(myAppID, mDevice, MainActivityWFB.this);
                }
                catch (InvalidStateException | ServiceUnavailableException e)
                {
                }
                catch (Exception e)
                {
                    Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
                }
                try
                {
                    mConnectIQ.registerForAppEvents(mDevice, mMyApp, MainActivityWFB.this);
                }
                catch (InvalidStateException e)
                {
                    Toast.makeText(this, "ConnectIQ is not in a valid state", Toast.LENGTH_LONG).show();
                }
                catch (Exception e)
                {
                    Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
                }
            }
        }
        /**
         * Reverse of registerWithDevice. App-event unregistration is skipped when mMyApp was never
         * created.
         */
        private void unregisterWithDevice()
        {
            if ((mDevice != null) && (mSdkReady == true))
            {
                try
                {
                    mConnectIQ.unregisterForDeviceEvents(mDevice);
                    if (mMyApp != null)
                    {
                        mConnectIQ.unregisterForApplicationEvents(mDevice, mMyApp);
                    }
                }
                catch (InvalidStateException e)     { }
                catch (Exception e)
                {
                    Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
                }
            }
        }
        /**
         * Callbacks required by the ConnectIQ listener interfaces; none of them changes any state
         * here.
         */
        @Override
        public void onDeviceStatusChanged(IQDevice device, IQDevice.IQDeviceStatus status) { }
        @Override
        public void onApplicationInfoReceived(IQApp app) { }
        @Override
        public void onApplicationNotInstalled(String applicationId) { }
        @Override
        public void onMessageReceived(IQDevice device, IQApp app, List<Object> message, ConnectIQ.IQMessageStatus status) { }
        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
        {
            boolean bWatchModelSelected = false;
            // A selection on the model spinner redraws through m_LoadSavedPreferences, which also
            // saves the position.
            switch (parentView.getId()) {
                case R.id.spnWatchModel:
                    bWatchModelSelected = true;
                    m_LoadSavedPreferences();
                    break;
            }

            // Any other AdapterView is treated as a device list whose position indexes mDevices;
            // the old device is unregistered before the new one is registered.
            if (!bWatchModelSelected) {
                try {
                    unregisterWithDevice();
                    mDevice = mDevices.get(position);
                    MainActivity.m_SaveGarminDeviceFriendlyName(mDevice.getFriendlyName());
                    registerWithDevice();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
                }
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parentView) { }
        /**
         * Marks the SDK as not ready, so registerWithDevice and unregisterWithDevice do nothing.
         */
        @Override
        public void onInitializeError(ConnectIQ.IQSdkErrorStatus errStatus) { mSdkReady = false; }
        @Override
        public void onSdkReady() {
            // Readiness is recorded before populateDeviceList runs, because registerWithDevice
            // checks mSdkReady when a single device is picked straight away.
            mSdkReady = true;
            try
            {
                populateDeviceList();
            }
            catch (Exception e)
            {
                Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
            }
        }
        @Override
        public void onSdkShutDown() {
            // Marks the SDK as not ready again after shutdown.
            mSdkReady = false;
        }

    // Item sizes relative to the sum of preview width and height
    private double m_Device_GetBatteryWidthOrHeight(int aSize)
    {
        // Battery side as a fraction of the preview width plus height: (size*0.01+0.3)*0.09, from
        // 0.027 at size 0 to 0.117 at size 100.
        return (aSize*0.01+0.3)*0.09;
    }
    private double m_Device_GetGaugeRadius(int aSize)
    {
        // Gauge radius fraction, from 0.054 at size 0 to about 0.1548 at size 100.
        return (aSize*0.011200000000000002+0.6)*0.09;
    }
    private double m_Device_GetHorizontalOrVerticalBarThickness(int aSize)
    {
        // Bar thickness fraction, 0.0012 per size step, reaching 0.12 at size 100.
        return aSize*0.01*0.12;
    }
    private double m_Device_GetIconSize(int aSize)
    {
        // Icon side fraction, from 0.024 at size 0 to 0.224 at size 100.
        return (aSize*0.01+0.12)*0.2;
    }
    private double m_Device_GetMoonRadius(int aSize)
    {
        // Moon radius fraction, from 0.0084 at size 0 to 0.0784 at size 100.
        return (aSize*0.01+0.12)*0.07;
    }
    private String m_GetAppName()
    {
        return "Watchmaker";
    }

    /**
     * Each run re-posts itself on handler with a 5000 ms delay, so once posted it repeats every
     * five seconds until it is removed from the handler.
     */
    private Runnable runnableCode = new Runnable() {
        @Override
        public void run()
        {
            handler.postDelayed(runnableCode, 5000);
        }
    };


}
