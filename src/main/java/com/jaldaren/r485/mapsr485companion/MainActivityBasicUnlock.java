/*
 * Shows a store-link page for one Garmin watch app chosen by an index from the launching intent,
 * and connects to the ConnectIQ SDK when the intent carries a non-empty BASICUNLOCK extra. The
 * flow runs from onCreate to the SDK callback onSdkReady, then to populateDeviceList, which picks
 * the only known device or asks the user. It then reaches registerWithDevice, whose callbacks
 * report whether the watch app is present and deliver incoming messages. mDevices, mDevice, mMyApp
 * and mSdkReady are shared across these callbacks, and the watch app id must be chosen before
 * initialization. onDestroy unregisters and shuts the SDK down.
 */
package com.jaldaren.r485.mapsr485companion;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garmin.android.connectiq.ConnectIQ;
import com.garmin.android.connectiq.IQApp;
import com.garmin.android.connectiq.IQDevice;
import com.garmin.android.connectiq.exception.InvalidStateException;
import com.garmin.android.connectiq.exception.ServiceUnavailableException;

import java.util.HashMap;
import java.util.List;

public class MainActivityBasicUnlock extends AppCompatActivity implements ConnectIQ.ConnectIQListener, ConnectIQ.IQApplicationInfoListener, ConnectIQ.IQDeviceEventListener, ConnectIQ.IQApplicationEventListener, AdapterView.OnItemSelectedListener {
        //Companion storepages
        private static final String mForecastAppID = "YOUR_FORECAST_APP_ID";
        /**
         * Each ...AppStore value is a path appended to mGarminAppsHome, and each ...AppID becomes
         * the IQApp and the id queried on the watch; m_SetAppIDAndStoreAddress picks both as a
         * pair by app name.
         */
        private static final String mForecastAppStore = "YOUR_FORECAST_STORE_ID";
        private static final String mTrackAppID = "YOUR_TRACK_APP_ID";
        private static final String mTrackAppStore = "YOUR_TRACK_STORE_ID";
        private static final String mTargetsAppID = "YOUR_TARGETS_APP_ID";
        private static final String mTargetsAppStore = "YOUR_TARGETS_STORE_ID";
        private static final String mFlexiFieldAppID = "YOUR_FLEXIFIELD_APP_ID";
        private static final String mFlexiFieldAppStore = "YOUR_FLEXIFIELD_STORE_ID";
        private static final String mMultiFieldAppID = "YOUR_MULTIFIELD_APP_ID";
        private static final String mMultiFieldAppStore = "YOUR_MULTIFIELD_STORE_ID";
        private static final String mMultiField2AppID = "YOUR_MULTIFIELD2_APP_ID";
        private static final String mMultiField2AppStore = "YOUR_MULTIFIELD2_STORE_ID";
        private static final String mElevationAppID = "YOUR_ELEVATION_APP_ID";
        private static final String mElevationAppStore = "YOUR_ELEVATION_STORE_ID";
        private static final String mAddressWidgetAppID= "YOUR_ADDRESSWIDGET_APP_ID";
        private static final String mAddressWidgetAppStore = "YOUR_ADDRESSWIDGET_STORE_ID";
        private static final String mSonosAppID = "YOUR_SONOS_APP_ID";
        private static final String mSonosAppStore = "YOUR_SONOS_STORE_ID";
        private static final String mPhilipsHueAppID = "YOUR_PHILIPSHUE_APP_ID";
        private static final String mPhilipsHueAppStore = "YOUR_PHILIPSHUE_STORE_ID";
        private static final String mArmyPlusAppID = "YOUR_ARMYPLUS_APP_ID";
        private static final String mArmyPlusAppStore = "YOUR_ARMYPLUS_STORE_ID";
        private static final String mTrackHRAppID = "YOUR_TRACKHR_APP_ID";
        private static final String mTrackHRAppStore = "YOUR_TRACKHR_STORE_ID";
        private static final String mWeightTrackerAppID = "YOUR_WEIGHTTRACKER_APP_ID";
        private static final String mWeightTrackerAppStore = "YOUR_WEIGHTTRACKER_STORE_ID";
        private static final String mChartsAppAppID = "YOUR_CHARTSAPP_APP_ID";
        private static final String mChartsAppAppStore = "YOUR_CHARTSAPP_STORE_ID";
        private static final String mChartsWidgetAppID = "YOUR_CHARTSWIDGET_APP_ID";
        private static final String mChartsWidgetAppStore = "YOUR_CHARTSWIDGET_STORE_ID";
        private static final String mNineAppID = "YOUR_NINE_APP_ID";
        private static final String mNineAppStore = "YOUR_NINE_STORE_ID";
        private static final String mWatchFaceBuilderAppID = "YOUR_WATCHFACEBUILDER_APP_ID";
        private static final String mWatchFaceBuilderAppStore = "YOUR_WATCHFACEBUILDER_STORE_ID";
        private static final String mChristmasThemeAppID = "YOUR_CHRISTMASTHEME_APP_ID";
        private static final String mChristmasThemeAppStore = "YOUR_CHRISTMASTHEME_STORE_ID";
        private static final String mCalendarWatchWidgetAppID = "YOUR_CALENDARWIDGET_APP_ID";
        private static final String mCalendarWatchWidgetAppStore = "YOUR_CALENDARWIDGET_STORE_ID";

        //Garmin General Home page
        private static final String mGarminAppsHome = "https://apps.garmin.com/en-US/apps/";

        // The ConnectIQ SDK instance
        private ConnectIQ mConnectIQ;

        // The device currently being used by the application
        private IQDevice mDevice;

        // The watch app to communicate with
        private IQApp mMyApp;

        // Known devices, used for device selection
        private List<IQDevice> mDevices;

        // Whether the ConnectIQ SDK is ready
        private boolean mSdkReady;

        private boolean m_IsUnlocked = false;
        private String m_UpgradeProductID ="";
        private String m_UpgradeSubscriptionID ="";
        private String mAppID = "";
        private String mAppStoreAddress = "";
        /**
         * Null when the intent lacks the BASICUNLOCK extra; only a non-empty value makes onCreate
         * start ConnectIQ.
         */
        private String m_BASICUNLOCK = "";
        /**
         * Index shared by MainActivity's name, icon and page arrays; getIntExtra falls back to 0
         * when the launching intent omits it.
         */
        private int mAppNumber = 0;

        public void btnBuyActivityBasic_onClick (View view)
        {
                // Fixed Play Store listing, the same whatever mAppNumber is.
                m_OpenWebPage("https://play.google.com/store/apps/details?id=com.jaldaren.r485.mapsr485companion2");
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_main_basic_unlock);
                Intent intent = getIntent();
                m_BASICUNLOCK = intent.getStringExtra("BASICUNLOCK");
                mAppNumber = intent.getIntExtra("INTENT_APP_NUMBER",0);
                // mAppNumber is used without a range check, so an index outside APP_NAME_ARRAY
                // throws here before anything else runs.
                setTitle(MainActivity.APP_NAME_ARRAY[mAppNumber]);
                // Must run before m_InitializeConnectIQ below, because that call reads mAppID,
                // which stays empty until this sets it.
                m_SetAppIDAndStoreAddress();


                // Without the extra the page only offers store links and the SDK is never started,
                // so mConnectIQ stays null and onDestroy skips shutdown.
                if (m_BASICUNLOCK != null && m_BASICUNLOCK.length() > 0) {
                        m_InitializeConnectIQ(mAppID);
                }
        }

        /**
         * Picks this app's watch app id and store page from the constants at the top. Apps without
         * constants of their own use MainActivity's page list.
         */
        private void m_SetAppIDAndStoreAddress()
        {
                String[] idAndStore;
                // Example: the name "Track" gives mAppID = mTrackAppID and mAppStoreAddress =
                // mGarminAppsHome + mTrackAppStore.
                switch (MainActivity.APP_NAME_ARRAY[mAppNumber]) {
                        case "Forecast": idAndStore = new String[] {mForecastAppID, mForecastAppStore}; break;
                        case "Track": idAndStore = new String[] {mTrackAppID, mTrackAppStore}; break;
                        case "Targets": idAndStore = new String[] {mTargetsAppID, mTargetsAppStore}; break;
                        case "FlexiField": idAndStore = new String[] {mFlexiFieldAppID, mFlexiFieldAppStore}; break;
                        case "MultiField": idAndStore = new String[] {mMultiFieldAppID, mMultiFieldAppStore}; break;
                        case "MultiField2": idAndStore = new String[] {mMultiField2AppID, mMultiField2AppStore}; break;
                        case "Elevation": idAndStore = new String[] {mElevationAppID, mElevationAppStore}; break;
                        case "Address Widget": idAndStore = new String[] {mAddressWidgetAppID, mAddressWidgetAppStore}; break;
                        case "Sonos": idAndStore = new String[] {mSonosAppID, mSonosAppStore}; break;
                        case "Philips Hue": idAndStore = new String[] {mPhilipsHueAppID, mPhilipsHueAppStore}; break;
                        case "ArmyPlus": idAndStore = new String[] {mArmyPlusAppID, mArmyPlusAppStore}; break;
                        case "TrackHR": idAndStore = new String[] {mTrackHRAppID, mTrackHRAppStore}; break;
                        case "Weight widget": idAndStore = new String[] {mWeightTrackerAppID, mWeightTrackerAppStore}; break;
                        case "Charts (app)": idAndStore = new String[] {mChartsAppAppID, mChartsAppAppStore}; break;
                        case "Charts (widget)": idAndStore = new String[] {mChartsWidgetAppID, mChartsWidgetAppStore}; break;
                        case "Nine": idAndStore = new String[] {mNineAppID, mNineAppStore}; break;
                        case "WFB (legacy)": idAndStore = new String[] {mWatchFaceBuilderAppID, mWatchFaceBuilderAppStore}; break;
                        case "Christmas theme": idAndStore = new String[] {mChristmasThemeAppID, mChristmasThemeAppStore}; break;
                        case "Calendar (widget)": idAndStore = new String[] {mCalendarWatchWidgetAppID, mCalendarWatchWidgetAppStore}; break;
                        // Names without a case get an empty watch app id alongside that page.
                        default: idAndStore = new String[] {"", MainActivity.INFOACTIVITYFOR_PAGE[mAppNumber]};
                }
                mAppID = idAndStore[0];
                // The store value is a suffix, so each entry must be a path relative to
                // mGarminAppsHome.
                mAppStoreAddress = mGarminAppsHome + idAndStore[1];
        }

        public void btnDownload_onClick(View view)
        {
                // mAppStoreAddress is already set by onCreate, so this works whether or not
                // ConnectIQ was started.
                m_OpenWebPage(mAppStoreAddress);
        }

        private void m_OpenWebPage(String url) {
                // The system chooses the app that handles ACTION_VIEW for this URI; the call is
                // not wrapped in a try, so a URI nothing can open raises ActivityNotFoundException
                // to the caller.
                Uri webpage = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(intent);
        }

        @Override
        public void onDestroy() {
                super.onDestroy();
                // mConnectIQ is only assigned inside m_InitializeConnectIQ, so it is null when the
                // BASICUNLOCK extra was absent or initialization failed before getInstance.
                if (mConnectIQ != null) m_DestroyConnectIQ();
        }

        @Override
        public void onResume() {
                super.onResume();
        }

        private void m_InitializeConnectIQ(String AppID)
        {
                // IQApp is created first so mMyApp exists by the time registerWithDevice and
                // m_SendHashMapToDevice use it.
                try{
                        // Create a new instance of the app
                        mMyApp = new IQApp(AppID);
                        // Get the ConnectIQ object instance
                        mConnectIQ = ConnectIQ.getInstance(this, ConnectIQ.IQConnectType.WIRELESS);
                        // Passing this activity as listener routes the result to onSdkReady,
                        // onInitializeError or onSdkShutDown; no device work happens until
                        // onSdkReady.
                        mConnectIQ.initialize(this, true, this);
                }
                catch(Exception ex)
                {
                        // Only exceptions thrown synchronously land here; a start-up failure
                        // reported later arrives through onInitializeError instead.
                        Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
                }
        }

        /**
         * Needs mConnectIQ, mDevice and mMyApp from the start-up flow; if mConnectIQ is null, the
         * NullPointerException is caught by the last catch and shows the generic toast.
         */
        private void m_SendHashMapToDevice(HashMap<Object,Object> hashmapDictionary)
        {
                try{
                        // Send the message to the app
                        Toast.makeText(getApplicationContext(), "Message sent", Toast.LENGTH_LONG).show();

                        // The "Message sent" toast above is shown before this call, so it appears
                        // even when sendMessage throws; the delivery status passed to
                        // onMessageStatus is not acted on.
                        mConnectIQ.sendMessage(mDevice, mMyApp, hashmapDictionary, new ConnectIQ.IQSendMessageListener() {
                                @Override
                                public void onMessageStatus(IQDevice device, IQApp app, ConnectIQ.IQMessageStatus status) {
                                }
                        });
                }
                catch (InvalidStateException e)
                {
                        Toast.makeText(getApplicationContext(), "ConnectIQ is not in a valid state", Toast.LENGTH_LONG).show();
                }
                catch (ServiceUnavailableException e)
                {
                        Toast.makeText(getApplicationContext(), "ConnectIQ service is unavailable.   Is Garmin Connect Mobile installed and running?", Toast.LENGTH_LONG).show();
                }
                catch(Exception ex)
                {
                        Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
                }
        }

        private void m_DestroyConnectIQ() {
                try{
                        // Both calls share one try, so if unregisterAllForEvents throws, shutdown
                        // is skipped; an InvalidStateException ends the method silently.
                        mConnectIQ.unregisterAllForEvents();
                        mConnectIQ.shutdown(this);
                        }
                catch (InvalidStateException e) {
                }
                catch(Exception ex)
                {
                        Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
                }
        }

        private void populateDeviceList()
        {
                // Retrieve the list of known Garmin devices
                try{
                // Called from onSdkReady; a null or empty list leaves mDevice unset and registers
                // nothing, with no message to the user.
                mDevices = mConnectIQ.getKnownDevices();
                // The braceless outer if governs the whole if/else below. Example: two known
                // devices open the chooser dialog, while exactly one is selected directly, its
                // name saved and registration begun.
                if (mDevices != null && !mDevices.isEmpty())
                    if (mDevices.size() > 1) {
                        // Names are filled in mDevices order so the dialog's clicked index can be
                        // used directly on mDevices.
                        String[] arrayWithPackageFriendlyNames = new String[mDevices.size()];
                        for (int i = 0; i < arrayWithPackageFriendlyNames.length; i++) {
                            arrayWithPackageFriendlyNames[i] = mDevices.get(i).getFriendlyName();
                        }

                        m_ShowChooseDeviceDialog(arrayWithPackageFriendlyNames);
                    } else {
                        mDevice = mDevices.get(0);
                        // Stored through MainActivity's static helper, the same step every
                        // device-choice path here takes.
                        MainActivity.m_SaveGarminDeviceFriendlyName(mDevice.getFriendlyName());
                        registerWithDevice();
                    }
                }
                catch(InvalidStateException e)
                {
                    Toast.makeText(getApplicationContext(), "ConnectIQ is not in a valid state", Toast.LENGTH_LONG).show();
                }
                catch (ServiceUnavailableException e) {
                    Toast.makeText(getApplicationContext(), "ConnectIQ service is unavailable.   Is Garmin Connect Mobile installed and running?", Toast.LENGTH_LONG).show();
                }
                catch(Exception ex)
                {
                    Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
                }
        }

        private void m_ShowChooseDeviceDialog(String[] arrayWithPackageFriendlyNames)
        {
            AlertDialog.Builder chooseDevice = new AlertDialog.Builder(this);
            chooseDevice.setIcon(R.mipmap.ic_launcher);
            // Not cancelable, so registration waits until the user taps a device; back and outside
            // taps do not dismiss it.
            chooseDevice.setCancelable(false);
            chooseDevice.setTitle("Choose the device which will receive the data");
            chooseDevice.setItems(arrayWithPackageFriendlyNames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the row index; example: rows ["A", "B"] and a tap on "B" give which
                    // = 1 and mDevice = mDevices.get(1).
                    mDevice = mDevices.get(which);
                    MainActivity.m_SaveGarminDeviceFriendlyName(mDevice.getFriendlyName());
                    registerWithDevice();
                }
            });

            chooseDevice.show();
        }

        private void registerWithDevice() {
                // Does nothing before onSdkReady or before a device is chosen, so callers can
                // invoke it at any point in the flow.
                if (mDevice != null && mSdkReady) {
                        // Each registration step is attempted even if an earlier one fails
                        try{
                                // Device events go to onDeviceStatusChanged.
                                mConnectIQ.registerForDeviceEvents(mDevice, this);
                        }
                        catch (InvalidStateException e) {
                        }
                        catch(Exception ex)
                        {
                                Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
                        }
                        try{
                                // The answer arrives in onApplicationInfoReceived when the watch
                                // app is present, or in onApplicationNotInstalled, which offers
                                // the download.
                                mConnectIQ.getApplicationInfo(mAppID, mDevice, this);
                        }
                        catch (InvalidStateException | ServiceUnavailableException e) {
                        }
                        catch(Exception ex)
                        {
                                Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
                        }
                        try{
                                // App events deliver incoming watch messages to onMessageReceived.
                                mConnectIQ.registerForAppEvents(mDevice, mMyApp, this);
                        }
                        catch (InvalidStateException e) {
                                Toast.makeText(this, "ConnectIQ is not in a valid state", Toast.LENGTH_LONG).show();
                        }
                        catch(Exception ex)
                        {
                                Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
                        }
                }
        }

        private void unregisterWithDevice() {
                // Same guard as registerWithDevice; here one try covers both calls, so if device
                // unregistration throws, app unregistration is skipped.
                if (mDevice != null && mSdkReady) {
                        try {
                                mConnectIQ.unregisterForDeviceEvents(mDevice);

                                if(mMyApp != null) mConnectIQ.unregisterForApplicationEvents(mDevice, mMyApp);
                        }
                        catch (InvalidStateException e) {}
                        catch(Exception ex)
                        {
                                Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
                        }
                }
        }

        public void btnUnlockActivityBasic_onClick (View view)
        {
        }

        /**
         * No action is taken when the watch app is found; only the not-installed case shows UI.
         */
        @Override
        public void onApplicationInfoReceived (IQApp app){

        }
        @Override
        public void onApplicationNotInstalled (String applicationId)
        {

                // Runs in response to the getApplicationInfo request in registerWithDevice; the
                // dialog is built from mAppNumber, not from applicationId.
                AlertDialog.Builder ad = new AlertDialog.Builder(MainActivityBasicUnlock.this);
                ad.setTitle("\"" + MainActivity.APP_NAME_ARRAY[mAppNumber] + "\" is not installed on your Garmin.");
                ad.setIcon(MainActivity.APP_ICON_ARRAY[mAppNumber]);
                ad.setMessage(MainActivity.APP_NAME_ARRAY[mAppNumber] + " is not installed on your Garmin. Do you want to open the download page?");
                // Cancelable, so back or an outside tap dismisses it just like the negative
                // button.
                ad.setCancelable(true);
                ad.setNegativeButton("No, thanks.", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                        }
                });

                ad.setPositiveButton("Yes, please.", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Builds the link from MainActivity's page list at mAppNumber
                                // rather than from mAppStoreAddress.
                                m_OpenWebPage(mGarminAppsHome + MainActivity.INFOACTIVITYFOR_PAGE[mAppNumber]);
                        }
                });

                AlertDialog alert = ad.create();
                alert.show();

        }

        private String m_GetAppName()
        {

                // Looks up the fixed entry "Maps Lite", not the app chosen by mAppNumber.
                return MainActivity.APP_NAME_ARRAY[m_GetAppNumber()];
        }
        private int m_GetAppIcon()
        {

                return MainActivity.APP_ICON_ARRAY[m_GetAppNumber()];
        }

        private int m_GetAppNumber()
        {
                // Linear search for an exact match; -1 means the name is absent, and the two
                // getters above would then throw ArrayIndexOutOfBoundsException on that index.
                int Number = -1;
                for(int x = 0; x< MainActivity.APP_NAME_ARRAY.length; x++) {

                if("Maps Lite".equals(MainActivity.APP_NAME_ARRAY[x]))
                {
                        Number = x;
                        // break keeps the first match if the name appears twice.
                        break;
                }
                }
        return Number;
        }

        @Override
        public void onMessageReceived (IQDevice device, IQApp app, List < Object > message, ConnectIQ.IQMessageStatus status)  {
                // Example: a message ["a", null, 5] yields "a\r\n<null> received5\r\n", since only
                // non-null, non-dictionary items get a line break; a list holding only
                // dictionaries yields an empty toast.
                StringBuilder builder = new StringBuilder();
                if (message.size() > 0) {
                        for (Object o : message) {
                                if (o == null) {
                                        builder.append("<null> received");
                                } else if (o instanceof HashMap) {
                                        // dictionaries are not shown
                                } else {
                                        builder.append(o.toString());
                                        builder.append("\r\n");
                                }
                        }
                }
                else
                {builder.append("Received an empty message from the application");
                }

                // One short toast per message, however many items it holds.
                Toast.makeText(getApplicationContext(), builder.toString(), Toast.LENGTH_SHORT).show();

        }


        @Override
        public void onDeviceStatusChanged (IQDevice device, IQDevice.IQDeviceStatus status){

        }


        @Override
        public void onItemSelected (AdapterView < ? > adapter, View spinner, int position, long id){
                try{
		// position indexes mDevices directly, so the adapter's rows must follow mDevices order;
		// the previous device's registrations are dropped before the new device is registered. A
		// null mDevices or an out-of-range position lands in the catch and shows the generic
		// toast.
		unregisterWithDevice();
                mDevice = mDevices.get(position);
                MainActivity.m_SaveGarminDeviceFriendlyName(mDevice.getFriendlyName());
                registerWithDevice();
                }
                catch (Exception e)
                {
                Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
                }
        }

        @Override
        public void onNothingSelected (AdapterView < ? > adapterView){
        }

        private void m_SetSharedPreference_int (String Setting,int Value) {
                // Writes into the app's default preferences; apply() makes the value visible to
                // readers of these preferences at once but writes it to disk in the background.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(Setting, Value);
                editor.apply();
        }

        @Override
        public void onInitializeError(ConnectIQ.IQSdkErrorStatus errStatus) {
                // With mSdkReady false, registerWithDevice and unregisterWithDevice become no-ops;
                // the error status itself is not shown.
                mSdkReady = false;
        }

        @Override
        public void onSdkReady() {
                // Set before populateDeviceList because the single-device path calls
                // registerWithDevice straight away, and that method does nothing while mSdkReady
                // is false.
                mSdkReady = true;
                try {
                        populateDeviceList();
                }
                catch(Exception e)
                {
                Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
                }
        }

        @Override
        public void onSdkShutDown() {
                // Clearing the flag makes later register and unregister calls no-ops until
                // onSdkReady runs again.
                mSdkReady = false;
        }

}
