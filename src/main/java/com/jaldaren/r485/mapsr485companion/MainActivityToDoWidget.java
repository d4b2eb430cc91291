/*
 * Keeps fifteen to-do task descriptions in the default shared preferences, shows them in one
 * label, and sends them to a watch app over ConnectIQ. onCreate fills the list with "." entries,
 * starts the SDK asynchronously and draws the list. onSdkReady then picks a device and registers
 * for its events: one known device is taken at once, and several bring up a chooser. Editing goes
 * through two chained dialogs that share m_EditSaveslot. The sync button turns the in-memory list
 * into a map for sendMessage.
 */
package com.jaldaren.r485.mapsr485companion;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.garmin.android.connectiq.ConnectIQ;
import com.garmin.android.connectiq.IQApp;
import com.garmin.android.connectiq.IQDevice;
import com.garmin.android.connectiq.exception.InvalidStateException;
import com.garmin.android.connectiq.exception.ServiceUnavailableException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivityToDoWidget extends AppCompatActivity  implements ConnectIQ.ConnectIQListener, ConnectIQ.IQApplicationInfoListener, ConnectIQ.IQDeviceEventListener,
        ConnectIQ.IQApplicationEventListener, AdapterView.OnItemSelectedListener
{
    private ConnectIQ               mConnectIQ;
    /**
     * Set true only in onSdkReady, and false on an init error or shutdown. registerWithDevice and
     * unregisterWithDevice do nothing while it is false.
     */
    private boolean                 mSdkReady;
    /**
     * Filled from getKnownDevices; the device dialog and onItemSelected pick from it by index.
     */
    private List<IQDevice>          mDevices;
    /**
     * Target of sync messages. It is set when exactly one device is known or when the user picks
     * one.
     */
    private IQDevice                mDevice;
    private IQApp                   mMyApp;
    /**
     * elapsedRealtime of the last accepted sync click, used for the one-second debounce.
     */
    private long mLastClickTime = 0;
    /**
     * 0-based slot picked in the first edit dialog and read by the OK handler of the second; -1
     * until a slot is picked.
     */
    private int   m_EditSaveslot    = -1;
    /**
     * Sizes the task list, the preference keys, the dialog items and the outgoing map keys.
     */
    private static final int NUM_SAVE_SLOTS = 15;
    /**
     * One entry per slot, with "." standing for an empty task.
     */
    private ArrayList<String> m_TasksDescription = new ArrayList<>();
    /**
     * Passed to IQApp and to getApplicationInfo so both refer to the same watch app.
     */
    private String mAppID    = "YOUR_JALDAREN_APP_ID";


    public void btnUnlockToDoWidget_onClick(View view) {
        m_OpenWebPage("https://play.google.com/store/apps/details?id=com.jaldaren.r485.mapsr485companion2");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_to_do_widget);

        final Button buttonSave = (Button) findViewById(R.id.btnSaveTaskSetToDoWidget);
        final Button buttonLoad = (Button) findViewById(R.id.btnLoadTaskSetToDoWidget);
        // Both buttons stay hidden; their click handlers at the end of the class are empty.
        buttonSave.setVisibility(View.INVISIBLE);
        buttonLoad.setVisibility(View.INVISIBLE);

        // Initialization only starts here; the SDK reports back later through onSdkReady or
        // onInitializeError.
        m_InitializeConnectIQ(mAppID);
        // Must run before m_RefreshView, because loading loops over the current list size and
        // would read nothing from an empty list.
        m_InitializeVectors();

        m_RefreshView();
    }

    /**
     * Appends rather than sets, so each call adds NUM_SAVE_SLOTS more entries; onCreate calls it
     * once.
     */
    private void m_InitializeVectors() {
        for (int i = 0; i < NUM_SAVE_SLOTS; i++) {
            m_TasksDescription.add(".");
        }
    }

    //Save in shared preferences:
    private void m_SaveInSharedPreferences() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        for (int i = 0; i < m_TasksDescription.size(); i++) {
            // Slot 0 is stored under TO_DO_WIDGET_0_TASK_DESCRIPTION and slot 14 under
            // TO_DO_WIDGET_14_TASK_DESCRIPTION.
            String s = "TO_DO_WIDGET_" + i + "_TASK_DESCRIPTION";
            editor.putString(s, m_TasksDescription.get(i));
        }
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // the reload in m_RefreshView sees the new text.
        editor.apply();           //Commit the changes
    }

    //Load from shared preferences:
    private void m_LoadFromSharedPreferences() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        for (int i = 0; i < m_TasksDescription.size(); i++) {
            // Same keys as the save loop; a slot never saved falls back to ".".
            String s = "TO_DO_WIDGET_" + String.valueOf(i) + "_TASK_DESCRIPTION";
            m_TasksDescription.set(i, settings.getString(s, "."));
        }
    }

    /**
     * Reloads from preferences before drawing, so the label shows the stored values.
     */
    private void m_RefreshView() {
        m_LoadFromSharedPreferences();
        TextView lblAllTasksToDoWidget = findViewById(R.id.lblAllTasksToDoWidget);
        // Html.fromHtml with a mode flag needs API 24; older versions get the same layout as plain
        // text with newlines.
        if (Build.VERSION.SDK_INT >= 24) {
            String res = "<br>";
            for (int i = 0; i < m_TasksDescription.size(); i++) {
                // Numbering is 1-based: slot 0 holding "Buy milk" becomes "<b>Task 1</b>:<br>Buy
                // milk<br><br>".
                res += "<b>Task " + (i + 1) + "</b>:<br>";
                res += m_TasksDescription.get(i) + "<br><br>";
            }
            lblAllTasksToDoWidget.setText(Html.fromHtml(res, Html.FROM_HTML_MODE_COMPACT));
        } else {
            String result = "\n";
            for (int i = 0; i < m_TasksDescription.size(); i++) {
                result += "Task " + (i + 1) + ":\n";
                result += m_TasksDescription.get(i) + "\n\n";
            }
            lblAllTasksToDoWidget.setText(result);
        }
    }

    /*----------------------------- OPEN WEB PAGE ----------------------------------------*/
    public void m_ToDoWidgetOpenDownloadPage(View view) {
        m_OpenWebPage("https://apps.garmin.com/en-US/apps/bd57da88-6530-4360-a07a-c43cd8f89643");
    }

    /**
     * ACTION_VIEW lets whichever installed app handles the URI open the page.
     */
    private void m_OpenWebPage(String m_Url) {
        Uri webpage = Uri.parse(m_Url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        startActivity(intent);
    }

    public void btnSyncToDoWidget_onClick(View view) {
        //Prevent double click:
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        HashMap<Object, Object> m_DataHashMap = new HashMap<>();
        // m_Unlock is sent as 0 with every sync.
        m_DataHashMap.put("m_Unlock", 0);

        for (int i = 0; i < m_TasksDescription.size(); i++) {
            // Keys are 1-based and zero-padded: slot 0 goes out as m_ToDo_01_txt and slot 14 as
            // m_ToDo_15_txt.
            m_DataHashMap.put("m_ToDo_" + String.format("%02d", (i + 1)) + "_txt", m_TasksDescription.get(i));
        }

        //Send to device:
        m_SendHashMapToDevice(m_DataHashMap);
    }

    public void btnEditTaskToDoWidget_onClick(View view) {
        m_EditTask_1_ChooseSaveslot();
    }

    /**
     * First edit step. Items read "Task 1" to "Task 15", and the 0-based which it returns indexes
     * m_TasksDescription directly.
     */
    private void m_EditTask_1_ChooseSaveslot() {
        CharSequence [] m_SaveslotsList = new CharSequence[NUM_SAVE_SLOTS];
        for (int i = 0; i < NUM_SAVE_SLOTS; i++) {
            m_SaveslotsList[i] = "Task " + (i + 1);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose a task");
        builder.setItems(m_SaveslotsList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                m_EditSaveslot = which;     ///which is the saveslot chosen
                // The text dialog opens only after a slot has been picked, so m_EditSaveslot is
                // already set when OK is pressed.
                m_EditTask_2_TypeAddress();
            }
        });
        builder.show();
    }

    /**
     * Second edit step. The input accepts multi-line text and starts empty rather than showing the
     * current description.
     */
    private void m_EditTask_2_TypeAddress() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Enter task description:");

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        builder.setView(input);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Overwrites the chosen slot, even with empty text, then saves every slot and
                // redraws. Cancel leaves both list and preferences untouched.
                m_TasksDescription.set(m_EditSaveslot, input.getText().toString());
                m_SaveAndRefresh();
                dialog.cancel();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    private void m_SaveAndRefresh() {
        m_SaveInSharedPreferences();
        m_RefreshView();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Releases the SDK registrations when the activity goes away.
        m_DestroyConnectIQ();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /*------------------CONNECT IQ--------------------*/
    private void m_InitializeConnectIQ(String AppUUID){
        try {
            //Create application object:
            mMyApp = new IQApp(AppUUID);

            /*Instantiate ConnectIQ object and initialize it with wireless connection type,
            which will allow communication with Garmin Connect Mobile.
             Initialize ConnectIQ object*/
            mConnectIQ = ConnectIQ.getInstance(this, ConnectIQ.IQConnectType.WIRELESS);
            mConnectIQ.initialize(this, true, this);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
        }
    }

    private void m_SendHashMapToDevice(HashMap<Object, Object> m_DataHashMap) {
        try {
            // The toast appears as soon as the send is requested; the status listener below
            // ignores the delivery status.
            Toast.makeText(getApplicationContext(), "Message sent", Toast.LENGTH_LONG).show();
            mConnectIQ.sendMessage(mDevice, mMyApp, m_DataHashMap, new ConnectIQ.IQSendMessageListener() {
                @Override
                public void onMessageStatus(IQDevice device, IQApp app, ConnectIQ.IQMessageStatus status) {
                }
            });
        } catch (InvalidStateException e) {
            Toast.makeText(getApplicationContext(), "ConnectIQ is not in a valid state", Toast.LENGTH_LONG).show();
        } catch (ServiceUnavailableException e) {
            Toast.makeText(getApplicationContext(), "ConnectIQ service is unavailable.   Is Garmin Connect Mobile installed and running?",
                    Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
        }
    }

    private void m_DestroyConnectIQ(){
        try {
            /*Let the ConnectIQ SDK shutdown cleanly*/
            mConnectIQ.unregisterAllForEvents();
            mConnectIQ.shutdown(this);
        } catch (InvalidStateException e) {
            //This is usually because the SDK was already shut down so no worries.
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called from onSdkReady. A null or empty device list leaves mDevice unchanged.
     */
    private void populateDeviceList() {
        try {
            mDevices = mConnectIQ.getKnownDevices();
            if (mDevices != null && !mDevices.isEmpty()) {
                if (mDevices.size() > 1) {
                    String[] temp = new String[mDevices.size()];
                    for (int i = 0; i < temp.length; i++) {
                        temp[i] = mDevices.get(i).getFriendlyName();
                    }
                    m_ShowChooseDeviceDialog(temp);
                } else {
                    mDevice = mDevices.get(0);
                    MainActivity.m_SaveGarminDeviceFriendlyName(mDevice.getFriendlyName());
                    registerWithDevice();
                }
            }
        }  catch (InvalidStateException e) {
            // this is safe to ignore because we are getting devices
        } catch (ServiceUnavailableException e) {
            //This will happen if for some reason your app was not able to connect
            //to the ConnectIQ service running within Garmin Connect Mobile.  This
            //could be because Garmin Connect Mobile is not installed or needs to
            //be upgraded.
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Not cancelable, so the user has to choose. The names were built in mDevices order, so which
     * maps straight back to a device.
     */
    private void m_ShowChooseDeviceDialog(String [] m_Devices) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(false);
        builder.setTitle("Choose the device which will receive the data");
        builder.setItems(m_Devices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDevice = mDevices.get(which);
                MainActivity.m_SaveGarminDeviceFriendlyName(mDevice.getFriendlyName());
                registerWithDevice();
            }
        });
        builder.show();
    }

    /**
     * Needs both a chosen device and a ready SDK. Each step has its own try, so a failed device
     * registration still lets the info request and app registration run. getApplicationInfo
     * answers through onApplicationInfoReceived or onApplicationNotInstalled.
     */
    private void registerWithDevice() {
        if(mDevice != null)
        {
            if(mSdkReady)
            {
                // Each registration step is attempted even if an earlier one failed
                try {
                    mConnectIQ.registerForDeviceEvents(mDevice, this);
                } catch(InvalidStateException e) {
                    // ignored, continue with the remaining steps
                }
                catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
                }
                try {
                    mConnectIQ.getApplicationInfo(mAppID, mDevice, this);
                } catch(InvalidStateException | ServiceUnavailableException e) {
                    // ignored, continue with the remaining steps
                }
                catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
                }
                try {
                    mConnectIQ.registerForAppEvents(mDevice, mMyApp, this);
                } catch(InvalidStateException e)
                {
                    Toast.makeText(this, "ConnectIQ is not in a valid state", Toast.LENGTH_LONG).show();
                }
                catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Counterpart of registerWithDevice with the same preconditions; app events are dropped only
     * when mMyApp exists.
     */
    private void unregisterWithDevice() {
        if (mDevice != null) {
            if (mSdkReady) {
                try {
                    mConnectIQ.unregisterForDeviceEvents(mDevice);
                    if (mMyApp != null) {
                        mConnectIQ.unregisterForApplicationEvents(mDevice, mMyApp);
                    }
                } catch (InvalidStateException e) {
                    //Not really an error. We might call this when were in a weird state, so no need to do anything.
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /*---------------------IQApplicationInfoListener-----------------------*/
    //when the watch app is not installed on the device
    @Override
    public void onApplicationNotInstalled(String p_AppID){
        // Looked up by the name "To-do Widget"; when it is absent the result is -1 and no dialog
        // is shown.
        final int mAppNumber = m_GetAppNumber();
        if (mAppNumber >= 0) {
            android.app.AlertDialog.Builder mDialogBuilder        = new android.app.AlertDialog.Builder(this);
            mDialogBuilder.setTitle("\"" + m_GetAppName() + "\" is not installed on your Garmin.");
            mDialogBuilder.setIcon(m_GetAppIcon());
            mDialogBuilder.setMessage(m_GetAppName() + " is not installed on your Garmin. Do you want to open the download page?");
            mDialogBuilder.setCancelable(true);
            mDialogBuilder.setNegativeButton("No, thanks.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            mDialogBuilder.setPositiveButton("Yes, please.",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // The page id comes from INFOACTIVITYFOR_PAGE at the same index as the
                            // name and icon.
                            m_OpenWebPage("https://apps.garmin.com/en-US/apps/" + MainActivity.INFOACTIVITYFOR_PAGE[mAppNumber]);
                        }
                    });
            android.app.AlertDialog mAlert = mDialogBuilder.create();
            mAlert.show();
        }
    }

    /**
     * Indexes with m_GetAppNumber, so it is only called from inside the >= 0 branch above.
     */
    private String m_GetAppName() {
        return MainActivity.APP_NAME_ARRAY[m_GetAppNumber()];
    }

    private int m_GetAppIcon() {
        return MainActivity.APP_ICON_ARRAY[m_GetAppNumber()];
    }

    /**
     * Linear search returning the first matching index, or -1 when none matches.
     */
    private int m_GetAppNumber() { //Get the number of the current application
        int m_AppNumber = -1;
        for (int i = 0; i < MainActivity.APP_NAME_ARRAY.length; i++) {
            if ("To-do Widget".equals(MainActivity.APP_NAME_ARRAY[i])) {
                m_AppNumber = i;
                break;
            }
        }
        return m_AppNumber;
    }

    //when a message is received from the watch app
    @Override
    public void onMessageReceived(IQDevice device, IQApp app, List<Object> message, ConnectIQ.IQMessageStatus status) {
        // Text for the toast: a null element gives "<null> received", maps are skipped and
        // everything else is followed by CRLF. For example ["ok", 3] shows "ok\r\n3\r\n", and an
        // empty list gives a fixed notice.
        StringBuilder mResponseStringBuilder = new StringBuilder();
        if (message.size() > 0) {
            for (Object mObject : message) {
                if (mObject == null) {
                    mResponseStringBuilder.append("<null> received");
                } else if (mObject instanceof HashMap) {
                    // maps are not displayed
                } else {
                    mResponseStringBuilder.append(mObject.toString());
                    mResponseStringBuilder.append("\r\n");
                }
            }
        } else {
            mResponseStringBuilder.append("Received an empty message from the application");
        }
        Toast.makeText(getApplicationContext(), mResponseStringBuilder.toString(), Toast.LENGTH_SHORT).show();
    }

    /*---------------------AdapterView.OnItemSelectedListener-----------------------*/
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            unregisterWithDevice();
            mDevice = mDevices.get(position);
            MainActivity.m_SaveGarminDeviceFriendlyName(mDevice.getFriendlyName());
            registerWithDevice();
        }
        catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
        }
    }

    public void onNothingSelected(AdapterView<?> parent) {}

    @Override
    public void onDeviceStatusChanged(IQDevice device, IQDevice.IQDeviceStatus status) {}

    @Override
    public void onApplicationInfoReceived(IQApp app) {}

    /**
     * Leaves mSdkReady false, so no device is ever registered.
     */
    public void onInitializeError(ConnectIQ.IQSdkErrorStatus errStatus)
    {
        mSdkReady = false;
    }

    /**
     * The flag is set before populateDeviceList because registerWithDevice checks it.
     */
    public void onSdkReady()
    {
        mSdkReady = true;
        try {
            populateDeviceList();
        }
        catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Once this runs, registerWithDevice and unregisterWithDevice do nothing.
     */
    public void onSdkShutDown()
    {
        mSdkReady = false;
    }

    public void btnLoadTaskSetToDoWidget_onClick(View view) {

    }

    public void btnSaveTaskSetToDoWidget_onClick(View view) {

    }

}
