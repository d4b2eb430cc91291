/*
 * Lets the user choose which value a watch app shows in each of sixteen fields (four data screens
 * of four fields) and sends those choices to the watch through the Connect IQ SDK. onCreate starts
 * the SDK and fills the sixteen spinners from saved preferences. Once the SDK calls onSdkReady,
 * the activity picks the known watch (asking when there are several), registers for its device and
 * app events, and asks whether the watch app is installed. The send button collects every spinner
 * position, saves each one under the key the spinners read at start, and sends them all as a map.
 * Registration does nothing until both mSdkReady and mDevice are set, and onDestroy unregisters
 * and shuts the SDK down.
 */
package com.jaldaren.r485.mapsr485companion;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garmin.android.connectiq.ConnectIQ;
import com.garmin.android.connectiq.IQApp;
import com.garmin.android.connectiq.IQDevice;
import com.garmin.android.connectiq.exception.InvalidStateException;
import com.garmin.android.connectiq.exception.ServiceUnavailableException;

import java.util.HashMap;
import java.util.List;

public class MainActivityMapsAct extends AppCompatActivity
        implements ConnectIQ.ConnectIQListener, ConnectIQ.IQApplicationInfoListener, ConnectIQ.IQDeviceEventListener, ConnectIQ.IQApplicationEventListener, AdapterView.OnItemSelectedListener {
    /**
     * Becomes true only in onSdkReady and false again on an initialize error or shutdown;
     * registerWithDevice and unregisterWithDevice do nothing while it is false.
     */
    private boolean mSdkReady = false;
    /**
     * Filled by populateDeviceList; the device dialog and onItemSelected pick from it by position,
     * so their indexes must follow this list's order.
     */
    private List<IQDevice> mDevices;
    /**
     * The watch that messages go to and events are registered for; it stays null until a device is
     * chosen.
     */
    private IQDevice mDevice;
    private IQApp mMyApp;
    private ConnectIQ mConnectIQ;
    private String mAppID = "YOUR_JALDAREN_APP_ID"; // Connect IQ app ID

    // to prevent the click events from triggering more than once
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_maps_act);

        // The SDK answers asynchronously through onSdkReady or onInitializeError, so no device is
        // known yet when the spinners are filled below.
        m_InitializeConnectIQ(mAppID);

        m_FillSpinners();
    }

    public void btnUnlockMapsActivity_onClick(View pView) {
        m_OpenWebPage("https://play.google.com/store/apps/details?id=com.jaldaren.r485.mapsr485companion2");
    }

    public void m_MapsActivityOpenDownloadPage(View pView) {
        m_OpenWebPage("https://apps.garmin.com/en-US/apps/4bd72b25-02a2-4072-ac4d-783d9ff9171c");
    }

    /**
     * Hands the address to whatever app handles ACTION_VIEW for it, such as a browser or store
     * app.
     */
    private void m_OpenWebPage(String pURL) {
        Uri webPageUri = Uri.parse(pURL);
        Intent intent = new Intent(Intent.ACTION_VIEW, webPageUri);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters from the SDK after the activity itself is torn down; see m_DestroyConnectIQ.
        m_DestroyConnectIQ();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the main scroller is visible, Back swaps it for the other scroller and consumes
        // the key. Otherwise, or if a lookup throws, the default Back handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK)){
            try {
                ScrollView sv = (ScrollView) findViewById(R.id.scroller_main);
                if (sv.getVisibility() == View.VISIBLE) {
                    ScrollView sv2 = (ScrollView) findViewById(R.id.scroller_id);
                    sv.setVisibility(View.INVISIBLE);
                    sv2.setVisibility(View.VISIBLE);
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void btnSend_onClick(View pView) {
        // Ignores presses that come less than 1000 ms after the last accepted one. elapsedRealtime
        // is used because it keeps counting across sleep and is not moved by clock changes.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        sendMessageToWatchAll();
    }

    /**
     * i is the field slot from 0 to 15; it ties each spinner to its preference key, its default
     * and its place in the sent string.
     */
    private void m_FillSpinners() {
        int[] l_Spn_ids = m_GetSpn_ids();
        for (int i=0; i<l_Spn_ids.length; i++) {
            m_FillSpinner(l_Spn_ids[i], i);
        }
    }

    private int[] m_GetSpn_ids() {
        // Slot order is screen by screen, then field by field, so slot = (screen - 1) * 4 + (field
        // - 1); for example screen 3, field 2 is slot 9.
        int[] l_Spn_ids = { R.id.spnDataScreen_01_Field_01, R.id.spnDataScreen_01_Field_02, R.id.spnDataScreen_01_Field_03, R.id.spnDataScreen_01_Field_04,
                R.id.spnDataScreen_02_Field_01, R.id.spnDataScreen_02_Field_02, R.id.spnDataScreen_02_Field_03, R.id.spnDataScreen_02_Field_04,
                R.id.spnDataScreen_03_Field_01, R.id.spnDataScreen_03_Field_02, R.id.spnDataScreen_03_Field_03, R.id.spnDataScreen_03_Field_04,
                R.id.spnDataScreen_04_Field_01, R.id.spnDataScreen_04_Field_02, R.id.spnDataScreen_04_Field_03, R.id.spnDataScreen_04_Field_04 };
        return l_Spn_ids;
    }

    private int[] m_GetStandardFields_ids() {
        // Default item position for each slot, indexing the items list in m_FillSpinner; slot 0
        // defaults to 28 ("Timer") and slot 10 to 0 ("Altitude").
        int[] l_Tab_ids = { 28, 16, 17, 8, 14, 11, 15, 13, 27, 25, 0, 10, 26, 18, 24, 7 };
        return l_Tab_ids;
    }

    private int m_GetLastSelectedFields(int pTabPos) {
        String key = "DataScreenField_" + String.valueOf(pTabPos);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // For slot 3 the key is "DataScreenField_3"; until a send has saved it, the default 8
        // ("Calories") is returned.
        return pref.getInt(key, m_GetStandardFields_ids()[pTabPos]);
    }

    private void m_FillSpinner(int pSpn_id, int pTabPos) {
        // The watch receives positions in this list, not names, and saved preferences hold
        // positions too, so reordering or inserting items changes the meaning of both; positions
        // run from 0 to 31.
        final String[] items = new String[]{"Altitude", "Avg. energy expenditure (kcal/h)", "Average cadence", "Average HR", "Average pace", "Average power",
                "Average speed", "Battery", "Calories", "Calories (today)", "Clock", "Current cadence", "Current energy expenditure (kcal/min)",
                "Current HR", "Current pace", "Current power", "Current speed", "Distance", "Distance (today)", "Max cadence", "Max HR",
                "Max power", "Max speed", "Min pace", "Notifications", "Pressure (hPa)", "Steps (today)", "Temperature", "Timer", "Total ascend",
                "Total descend", "Training Effect"};
        Spinner l_Spn = findViewById(pSpn_id);

        ArrayAdapter<CharSequence> spinneradapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, items);
        spinneradapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        l_Spn.setAdapter(spinneradapter);
        // Restores the slot's saved or default position, so the spinners show what was last sent.
        l_Spn.setSelection(m_GetLastSelectedFields(pTabPos));
    }

    public void sendMessageToWatchAll() {
        HashMap<Object, Object> l_HM = new HashMap<Object, Object>();

        int[] l_Spn_ids = m_GetSpn_ids();
        Spinner l_Spn = null;

        String l_textToSend = "";
        String l_ChosenField = "";
        int l_ChosenFieldInt = 0;

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        // Builds one entry per spinner in slot order and stores each position under the same key
        // that m_GetLastSelectedFields reads.
        for (int i=0; i<l_Spn_ids.length; i++) {
            l_Spn = findViewById(l_Spn_ids[i]);
            l_ChosenFieldInt = l_Spn.getSelectedItemPosition();
            l_ChosenField = String.valueOf(l_ChosenFieldInt);

            // With every spinner on its default, the result is
            // "28;16;17;8;14;11;15;13;27;25;0;10;26;18;24;7;", including a trailing semicolon.
            l_textToSend += l_ChosenField + ";";

            String key = "DataScreenField_" + String.valueOf(i);
            editor.putInt(key, l_ChosenFieldInt);
        }
        // apply writes in the background; the choices are saved even if the send below fails.
        editor.apply();
        // The map carries two entries: the joined position string and "m_Unlock" set to 0.
        l_HM.put("m_ChosenFields_str",l_textToSend);
        l_HM.put("m_Unlock", 0);
        // The success toast appears only when m_SendHashMapToDevice reports no failure.
        if (!m_SendHashMapToDevice(l_HM)) return;
        String l_Msg = "Data sent to watch";
        Toast.makeText(getApplicationContext(), l_Msg, Toast.LENGTH_LONG).show();
    }

    private void m_InitializeConnectIQ(String pAppID) {
        try {
            mMyApp = new IQApp(pAppID);

            // Gets the SDK's shared instance with a wireless connection to the watch.
            mConnectIQ = ConnectIQ.getInstance(this, ConnectIQ.IQConnectType.WIRELESS);
            mConnectIQ.initialize(this, true, this); // implement the ConnectIQ.ConnectIQListener interface
        } catch (Exception e) {
            String l_Msg = "Error connecting Garmin Connect Mobile App";
            Toast.makeText(getApplicationContext(), l_Msg, Toast.LENGTH_LONG).show();
        }
    }

    private boolean m_SendHashMapToDevice(HashMap<Object, Object> pHM) {
        try {
            // This toast is shown before sendMessage. A send that throws, or that the SDK refuses
            // before sendMessage returns (as to no watch), returns false, so the caller does not
            // claim the data was sent. A later delivery status is not acted on.
            String l_Msg = "Message sent";
            Toast.makeText(getApplicationContext(), l_Msg, Toast.LENGTH_LONG).show();
            // A one-element array lets the anonymous listener record a status, because it can only
            // capture effectively final locals.
            final ConnectIQ.IQMessageStatus[] l_Refused = {null};
            mConnectIQ.sendMessage(mDevice, mMyApp, pHM, new ConnectIQ.IQSendMessageListener() {
                @Override
                public void onMessageStatus(IQDevice device, IQApp app, ConnectIQ.IQMessageStatus status) {
                    if (status != ConnectIQ.IQMessageStatus.SUCCESS) l_Refused[0] = status;
                }
            });
            if (l_Refused[0] == null) return true;
            l_Msg = "Message not sent: " + l_Refused[0];
            Toast.makeText(getApplicationContext(), l_Msg, Toast.LENGTH_LONG).show();
        } catch (InvalidStateException e) {
            String l_Msg = "ConnectIQ is not in a valid state";
            Toast.makeText(getApplicationContext(), l_Msg, Toast.LENGTH_LONG).show();
        } catch (ServiceUnavailableException e) {
            //This will happen if for some reason your app was not able to talk to the Garmin Connect Mobile App
            String l_Msg = "ConnectIQ service is unavailable.   Is Garmin Connect Mobile installed and running?";
            Toast.makeText(getApplicationContext(), l_Msg, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            String l_Msg = "Error connecting Garmin Connect Mobile App";
            Toast.makeText(getApplicationContext(), l_Msg, Toast.LENGTH_LONG).show();
        }
        return false;
    }

    private void m_DestroyConnectIQ() {
        try {
            // Unregisters all event listeners before shutting down, so no callbacks arrive on a
            // destroyed activity.
            mConnectIQ.unregisterAllForEvents();
            mConnectIQ.shutdown(this);
        } catch (InvalidStateException e) {
            //This is usually because the SDK was already shut down so no worries.
        } catch (Exception e) {
            String l_Msg = "Error connecting Garmin Connect Mobile App";
            Toast.makeText(getApplicationContext(), l_Msg, Toast.LENGTH_LONG).show();
        }
    }

    private void populateDeviceList() {
        try {
            mDevices = mConnectIQ.getKnownDevices();
            // An empty or null list leaves mDevice null, so nothing is registered and sends have
            // no target.
            if ((mDevices != null) && (!mDevices.isEmpty())) {
                // With several watches the user chooses in a dialog; with exactly one, it is used
                // directly.
                if (mDevices.size() > 1){
                    int l_NumOfDevices = mDevices.size();
                    String[] l_ItemsArray = new String[l_NumOfDevices];
                    for(int i=0; i<l_NumOfDevices; i++) {
                        l_ItemsArray[i] = mDevices.get(i).getFriendlyName();
                    }
                    m_ShowChooseDeviceDialog(l_ItemsArray);
                } else {
                    mDevice = mDevices.get(0);
                    // save Garmin device's friendly name
                    MainActivity.m_SaveGarminDeviceFriendlyName(mDevice.getFriendlyName());
                    // Runs only after mDevice is set; onSdkReady has already set mSdkReady, so the
                    // guard in registerWithDevice passes.
                    registerWithDevice();
                }
            }
        } catch (InvalidStateException e) {
            //This generally means you forgot to call initialize(), but since we are in the callback for initialize(), this should never happen
        } catch (ServiceUnavailableException e) {
            //This will happen if for some reason your app was not able to talk to the Garmin Connect Mobile App
        } catch (Exception e) {
            String l_Msg = "Error connecting Garmin Connect Mobile App";
            Toast.makeText(getApplicationContext(), l_Msg, Toast.LENGTH_LONG).show();
        }
    }

    private void m_ShowChooseDeviceDialog(String [] pItemsArray) {
        AlertDialog.Builder l_DeviceAlertDialogBuilder = new AlertDialog.Builder(this);
        l_DeviceAlertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        // The dialog cannot be dismissed with Back or an outside tap, so one device is always
        // picked from it.
        l_DeviceAlertDialogBuilder.setCancelable(false);
        l_DeviceAlertDialogBuilder.setTitle("Choose the device which will receive the data");
        l_DeviceAlertDialogBuilder.setItems(pItemsArray, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // item matches an index in mDevices because the name array was built from that
                // list in the same order.
                mDevice = mDevices.get(item);
                // save Garmin device's friendly name
                MainActivity.m_SaveGarminDeviceFriendlyName(mDevice.getFriendlyName());
                registerWithDevice();
            }
        });
        AlertDialog l_DeviceAlertDialog = l_DeviceAlertDialogBuilder.create();
        l_DeviceAlertDialog.show();
    }

    private void registerWithDevice() {
        // Needs both a chosen device and a ready SDK; the three registrations below run in
        // separate try blocks, so one failing does not stop the rest.
        if (mDevice != null && mSdkReady) {
            try {
                mConnectIQ.registerForDeviceEvents(mDevice, this);
            } catch (InvalidStateException e) {
            } catch (Exception e) {
                String l_Msg = "Error connecting Garmin Connect Mobile App";
                Toast.makeText(getApplicationContext(), l_Msg, Toast.LENGTH_LONG).show();
            }

            try {
                // The SDK answers through onApplicationInfoReceived, or through
                // onApplicationNotInstalled when the watch app is missing.
                mConnectIQ.getApplicationInfo(mAppID, mDevice, this);
            } catch (InvalidStateException e) {
            } catch (ServiceUnavailableException e) {
                //This will happen if for some reason your app was not able to talk to the Connect IQ app
            } catch (Exception e) {
                String l_Msg = "Error connecting Garmin Connect Mobile App";
                Toast.makeText(getApplicationContext(), l_Msg, Toast.LENGTH_LONG).show();
            }

            try {
                // Messages that the watch app sends come back through onMessageReceived.
                mConnectIQ.registerForAppEvents(mDevice, mMyApp, this);
            } catch (InvalidStateException e) {
                Toast.makeText(this, "ConnectIQ is not in a valid state", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                String l_Msg = "Error connecting Garmin Connect Mobile App";
                Toast.makeText(getApplicationContext(), l_Msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void unregisterWithDevice() {
        if (mDevice != null && mSdkReady) {
            try {
                mConnectIQ.unregisterForDeviceEvents(mDevice);
                // Application events are unregistered only when an IQApp was created.
                if (mMyApp != null) {
                    mConnectIQ.unregisterForApplicationEvents(mDevice, mMyApp);
                }
            } catch (InvalidStateException e) {
            } catch (Exception e) {
                String l_Msg = "Error connecting Garmin Connect Mobile App";
                Toast.makeText(getApplicationContext(), l_Msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onApplicationNotInstalled(String applicationId) {
        // The dialog is shown only when "Maps Lite" is found; without this check the parallel
        // arrays in MainActivity would be indexed with -1.
        int m_AppNumber = m_GetAppNumber();
        if (m_AppNumber >= 0) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("\"" + m_GetAppName() + "\" is not installed on your Garmin.");
            alertDialogBuilder.setIcon(m_GetAppIcon());
            alertDialogBuilder.setMessage(m_GetAppName() + " is not installed on your Garmin. Do you want to open the download page?");
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setNegativeButton("No, thanks.", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            alertDialogBuilder.setPositiveButton("Yes, please.", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // Appends the entry at the same index in MainActivity's page array, which runs
                    // parallel to the name and icon arrays.
                    m_OpenWebPage("https://apps.garmin.com/en-US/apps/" + MainActivity.INFOACTIVITYFOR_PAGE[m_AppNumber]);
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Runs the name search again and indexes with its result; in this file it is called only after
     * onApplicationNotInstalled has checked that the index is not negative.
     */
    private String m_GetAppName() {
        int m_AppNumber = m_GetAppNumber();
        return MainActivity.APP_NAME_ARRAY[m_AppNumber];
    }

    private int m_GetAppIcon() {
        int m_AppNumber = m_GetAppNumber();
        return MainActivity.APP_ICON_ARRAY[m_AppNumber];
    }

    private int m_GetAppNumber() {
        // Linear search by exact, case-sensitive name; the first match wins.
        for (int i=0; i<MainActivity.APP_NAME_ARRAY.length; i++) {
            String arrayAppName = MainActivity.APP_NAME_ARRAY[i];
            if ("Maps Lite".equals(arrayAppName))
                return i;
        }
        // -1 means no entry is named "Maps Lite".
        return -1;
    }

    @Override
    public void onApplicationInfoReceived(IQApp app) {
    }

    @Override
    public void onMessageReceived(IQDevice device, IQApp app, List<Object> message, ConnectIQ.IQMessageStatus status) {
        StringBuilder sb = new StringBuilder();
        // Each non-null item that is not a map adds its text and a CRLF; a null adds "<null>
        // received" with no separator; maps add nothing. If every item is a map, the toast text is
        // empty.
        if (message.size() > 0) {
            for (Object o : message) {
                if (o == null) {
                    sb.append("<null> received");
                } else if (o instanceof HashMap) {
                    // hash maps are ignored
                } else {
                    sb.append((o.toString()));
                    sb.append("\r\n");
                }
            }
        } else {
            sb.append("Received an empty message from the application");
        }

        String l_Msg = sb.toString();
        Toast.makeText(getApplicationContext(), l_Msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDeviceStatusChanged(IQDevice device, IQDevice.IQDeviceStatus status) {
    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            // Drops the old device's registrations before switching, so events from two watches
            // are not both received.
            unregisterWithDevice();
            // position must be a valid index into mDevices; a null list or a bad index throws and
            // ends in the error toast.
            mDevice = mDevices.get(position);
            // save Garmin device's friendly name
            MainActivity.m_SaveGarminDeviceFriendlyName(mDevice.getFriendlyName());
            registerWithDevice();
        } catch (Exception e) {
            String l_Msg = "Error connecting Garmin Connect Mobile App";
            Toast.makeText(getApplicationContext(), l_Msg, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    // Implement the ConnectIQListener interface
    @Override
    public void onSdkReady() {
        // The flag is set before populateDeviceList, because registerWithDevice, reached from it,
        // checks mSdkReady.
        mSdkReady = true;
        try {
            populateDeviceList();
        } catch (Exception e) {
            String l_Msg = "Error connecting Garmin Connect Mobile App";
            Toast.makeText(getApplicationContext(), l_Msg, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onInitializeError(ConnectIQ.IQSdkErrorStatus errStatus) {
        // Leaving the flag false keeps all later registration calls doing nothing.
        mSdkReady = false;
    }

    @Override
    public void onSdkShutDown() {
        mSdkReady = false;
    }
}
