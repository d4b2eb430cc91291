/*
 * Lets the user choose a destination as coordinates or an address and sends it as a
 * latitude/longitude pair to an app on a Garmin watch through the ConnectIQ SDK. onCreate starts
 * ConnectIQ and opens the place-search screen at once; the result fills the read-only coordinate
 * field. When the SDK reports ready, a device is chosen, either directly or from a dialog, and
 * registered for events. sendMessageToWatch then normalizes the field text, falls back to a
 * Geocoder lookup, and sends a map with Lat, Lon, Des and m_Unlock to mDevice. mSdkReady and
 * mDevice gate registration, and onDestroy shuts the SDK down.
 */
package com.jaldaren.r485.mapsr485companion;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garmin.android.connectiq.ConnectIQ;
import com.garmin.android.connectiq.IQApp;
import com.garmin.android.connectiq.IQDevice;
import com.garmin.android.connectiq.exception.InvalidStateException;
import com.garmin.android.connectiq.exception.ServiceUnavailableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The activity passes itself as the listener for SDK state, app info, device and app events, and
 * for the device spinner, so all of those callbacks arrive on this object.
 */
public class MainActivityMapsWidget extends AppCompatActivity implements
        ConnectIQ.ConnectIQListener, ConnectIQ.IQApplicationInfoListener,
        ConnectIQ.IQDeviceEventListener, ConnectIQ.IQApplicationEventListener, AdapterView.OnItemSelectedListener {

    /**
     * Filled by populateDeviceList from getKnownDevices; dialog item indexes and spinner positions
     * are used directly as indexes into this list.
     */
    private List<IQDevice> mDevices;
    /**
     * Target of every sendMessage call; stays null until populateDeviceList, the dialog or
     * onItemSelected picks a device.
     */
    private IQDevice mDevice;
    private IQApp mMyApp;
    private ConnectIQ mConnectIQ;
    private String myAppID = "YOUR_JALDAREN_APP_ID";
    /**
     * Set in onSdkReady and cleared on init error or shutdown; registerWithDevice and
     * unregisterWithDevice do nothing while it is false.
     */
    private boolean mSdkReady;
    /**
     * Holds the raw field text before normalization, because the geocoder needs the letters that
     * sendMessageToWatch strips out.
     */
    private String mAddressToSearchStr = "";

    /**
     * The two request codes only need to differ so that onActivityResult can tell which screen
     * returned.
     */
    private static final int PLACE_PICKER_REQUEST = 48895;
    private static final int SEARCH_PLACE_REQUEST = 48896;

    private Handler m_handler = new Handler();

    public void btnUnlockMapsWidget_onClick(View v) {
        String browserUrlString = "https://play.google.com/store/apps/details?id=com.jaldaren.r485.mapsr485companion2";
        m_OpenWebPage(browserUrlString);
    }

    /**
     * The search screen reports back through onActivityResult under SEARCH_PLACE_REQUEST.
     */
    public void btnMapsWidgetAdvancedSearch_onClick(View v) {
        Intent intent = new Intent(MainActivityMapsWidget.this, MapsActivity_SearchPlace.class);
        startActivityForResult(intent, SEARCH_PLACE_REQUEST);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK (-1) is handled
        if (resultCode != -1) {
            return;
        }
        if (data == null) return;
        if (requestCode == PLACE_PICKER_REQUEST) {
            if (resultCode == -1) {
                final Place place = PlacePicker.getPlace(this, data);
                EditText editText = (EditText) findViewById(R.id.txtLatitudeLongitude);
                // The comma is the separator that m_TestAndSendString later splits on, so any
                // comma inside a number becomes a dot first; for example 48.8584 and 2.2945 become
                // "48.8584,2.2945".
                String latlong = String.valueOf(place.getLatLng().latitude).replace(",", ".") + "," + String.valueOf(place.getLatLng().longitude).replace(",", ".");
                editText.setText(latlong);
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), "Unnexpected error (Google Places Picker 2)", Toast.LENGTH_LONG);
                toast.show();
            }
        } else if (requestCode == SEARCH_PLACE_REQUEST) {
            if (resultCode == -1) {
                // -999.9 is the default when the extra is absent; a real latitude is never below
                // -90, so the test Lat > -900 tells a returned location from a missing one. Only
                // the latitude is checked.
                double Lat = data.getDoubleExtra("SELECTED_LOCATION_LAT", -999.9);
                double Lon = data.getDoubleExtra("SELECTED_LOCATION_LON", -999.9);
                if (Lat > -900.0) {
                    EditText editText = (EditText) findViewById(R.id.txtLatitudeLongitude);
                    String latlong = String.valueOf(Lat).replace(",", ".") + "," + String.valueOf(Lon).replace(",", ".");
                    editText.setText(latlong);
                }
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_maps_widget);

        // Initialization runs first; onSdkReady, and with it device selection, arrives later
        // through the listener callback.
        m_InitializeConnectIQ(myAppID);
        ((TextView) findViewById(R.id.lblLatitudeLongitudeExam)).setText("");
        EditText editText = (EditText) findViewById(R.id.txtLatitudeLongitude);
        // The field cannot be focused or typed into, so its text comes from the picker or search
        // results only.
        editText.setClickable(false);
        editText.setFocusable(false);
        editText.setLongClickable(false);
        ((TextView) findViewById(R.id.lblLatitudeLongitude)).setVisibility(View.INVISIBLE);

        // Opening the search screen right away means the user starts by choosing a place.
        Intent intent = new Intent(MainActivityMapsWidget.this, MapsActivity_SearchPlace.class);
        startActivityForResult(intent, SEARCH_PLACE_REQUEST);

    }

    public void m_MapsWidgetOpenDownloadPage(View vw) {
        String browserUrlString = "https://apps.garmin.com/en-US/apps/cf120de3-22e1-4f28-942b-510605828821";
        m_OpenWebPage(browserUrlString);
    }

    /**
     * Opens the URL with an ACTION_VIEW intent, which is handed to whatever app handles it,
     * normally a browser.
     */
    private void m_OpenWebPage(String browserUrlString) {
        Uri uri = Uri.parse(browserUrlString);
        Intent browser_intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(browser_intent);
    }

    /**
     * Asks the Geocoder for up to five matches and uses only the first one. It returns an empty
     * string when nothing is found, with a "Not found" toast, or silently on IOException.
     * Locale.US keeps a dot as the decimal separator whatever the device locale, so 40.7127753 is
     * formatted as "40.712775".
     */
    public String getLocationFromAddress(String strAddress) {
        Geocoder coder = new Geocoder(this);
        List<Address> address;
        String LatLon = "";
        double Latti;
        double Longi;
        try {
            address = coder.getFromLocationName(strAddress, 5);
            if (address == null || address.isEmpty()) {
                Toast.makeText(getApplicationContext(), "Not found", Toast.LENGTH_LONG).show();
                return LatLon;
            }
            Address location = address.get(0);
            Latti = location.getLatitude();
            Longi = location.getLongitude();
            LatLon = String.format(Locale.US, "%.6f", Latti) + "," + String.format(Locale.US, "%.6f", Longi);
        } catch (IOException exception) {
            return LatLon;
        }
        return LatLon;
    }

    public void openGoogleMaps(View v) {
        Uri uri = Uri.parse("http://maps.google.com/");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    public void sendMessageToWatch(View v) {
        EditText editText = (EditText) findViewById(R.id.txtLatitudeLongitude);
        // Normalization: whitespace is removed, W/w/S/s become a minus sign, ';' becomes ',' and
        // the remaining letters are dropped. For example "S33.9; E18.4" becomes "-33.9,E18.4" and
        // then "-33.9,18.4".
        String textEntered = editText.getText().toString().replaceAll("\\s+", "");
        textEntered = textEntered.replaceAll("[W]", "-").replaceAll("[w]", "-").replaceAll("[S]", "-").replaceAll("[s]", "-").replaceAll("[;]", ",").replaceAll("[a-zA-Z]", "");
        // The first attempt passes addressInside=false, so text that does not parse shows no error
        // and falls through to the address lookup. On success the normalized form is written back
        // to the field.
        if (m_TestAndSendString(textEntered, false, true)) {
            editText.setText(textEntered);
            return;
        }

        // The text seems to be an address so we'll try to search and get corresponding latitude and longitude
        mAddressToSearchStr = editText.getText().toString();
        // Five characters or fewer is too short to be worth geocoding and is rejected.
        if (editText.getText().toString().length() > 5) {
            String LatLonfromAddress = getLocationFromAddress(mAddressToSearchStr);
            if (!LatLonfromAddress.isEmpty()) {
                // addressInside=true makes a geocoded result that fails the range check show
                // "Invalid input".
                m_TestAndSendString(LatLonfromAddress, true, true);
            }
        } else {
            Toast.makeText(getApplicationContext(), "Invalid input", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Splits on commas and parses the first two parts as floats; parts after the second are
     * ignored, so "1,2,3" is read as 1,2. A missing second part throws an index exception that the
     * generic catch handles. The bounds are strict, so exactly 90 or 180 is rejected. Float
     * parsing keeps about seven significant digits. The return value reflects only whether parsing
     * succeeded, not whether the send worked.
     */
    private boolean m_TestAndSendString(String textEntered, boolean addressInside, boolean bSend) {
        float  Lat = 0.0F, Lon = 0.0F;
        String [] LatLon;
        boolean isOK = false;
        LatLon = textEntered.split(",");
        // Test if it is a coordinates sequence
        try {
            Lat = Float.parseFloat(LatLon[0]);
            Lon = Float.parseFloat(LatLon[1]);
            if ((Lat > -90) && (Lat < 90) && (Lon > -180) && (Lon < 180)) {
                isOK = true;
            } else {
                if (addressInside) Toast.makeText(getApplicationContext(), "Invalid input", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            if (addressInside) Toast.makeText(getApplicationContext(), "Invalid input", Toast.LENGTH_LONG).show();
        }

        if (isOK && bSend) {
            HashMap<Object, Object> data = new HashMap<Object, Object>();
            data.put("Lat", Lat);
            data.put("Lon", Lon);
            Switch switchDestination = (Switch) findViewById(R.id.switch1);
            // Des carries the switch state to the watch as 1 when checked and -1 otherwise.
            if (switchDestination.isChecked()) data.put("Des", Integer.valueOf(1)); else data.put("Des", Integer.valueOf(-1));
            data.put("m_Unlock", 0);
            if (m_SendHashMapToDevice(data)) {
                // The comma is widened to ", " for display only; the sent values were already
                // parsed.
                textEntered = textEntered.replaceAll("[,]", ", ");
                Toast.makeText(getApplicationContext(), "Sent: " + textEntered, Toast.LENGTH_LONG).show();
            }
        }
        return isOK;
    }

    // Method not used right now
    private void m_SendHashMapToUnlock() {
        HashMap<Object, Object> data = new HashMap<Object, Object>();
        m_SendHashMapToDevice(data);
     }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the SDK when the activity goes away so its event registrations do not outlive
        // it.
        m_DestroyConnectIQ();
    }

    /////////////////////////////////////////////////////////
    // Initialize the SDK communication with the Garmin Connect Mobile app
    //
    private void m_InitializeConnectIQ(String appId) {
        try {
            mMyApp = new IQApp(appId);
            // Uses the wireless connection type, and passes this activity as the ConnectIQListener
            // so onSdkReady or onInitializeError are called here.
            mConnectIQ = ConnectIQ.getInstance(this, ConnectIQ.IQConnectType.WIRELESS);
            mConnectIQ.initialize(this, true, this);

        } catch (Exception e) {
            Toast toast = Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG);
            toast.show();
        }

    }


    /**
     * Returns false only when sendMessage throws. The "Message sent" toast appears before the call
     * is made, and delivery status goes to a listener that ignores it.
     */
    private boolean m_SendHashMapToDevice(HashMap<Object, Object> HashMapDeviceObject) {
        MessageStatusListner MyMessageStatusListener;
        boolean isOK = true; 
        try {
            Toast toast = Toast.makeText(getApplicationContext(), "Message sent", Toast.LENGTH_LONG);
            toast.show();
            MyMessageStatusListener = new MessageStatusListner();
            mConnectIQ.sendMessage(mDevice, mMyApp, HashMapDeviceObject, MyMessageStatusListener);
        } catch (InvalidStateException e) {
            Toast toast = Toast.makeText(getApplicationContext(), "ConnectIQ is not in a valid state", Toast.LENGTH_LONG);
            toast.show();
            isOK = false;
        } catch (ServiceUnavailableException e) {
            Toast toast = Toast.makeText(getApplicationContext(), "ConnectIQ service is unavailable.   Is Garmin Connect Mobile installed and running?", Toast.LENGTH_LONG);
            toast.show();
            isOK = false;
        } catch (Exception e) {
            Toast toast = Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG);
            toast.show();
            isOK = false;
        }
        return isOK;

    }

    private void m_DestroyConnectIQ() {
        try {
            // Unregisters all events before shutdown. An InvalidStateException is ignored, since
            // there is then nothing left to release.
            mConnectIQ.unregisterAllForEvents();
            mConnectIQ.shutdown(this);
        } catch (InvalidStateException e) {
        } catch (Exception e) {
            Toast toast = Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG);
            toast.show();
        }
    }


    /**
     * With several known devices the user picks one from a dialog. A single device is chosen
     * directly. A null or empty list leaves mDevice null, so later sends have no target. The
     * chosen name is saved through MainActivity.
     */
    private void populateDeviceList() {
        try {
            mDevices = mConnectIQ.getKnownDevices();
            if ((mDevices != null) && (!mDevices.isEmpty())) {
                if (mDevices.size() > 1) {  // Ask for the device (watch) where to send the data
                    int numDevices = mDevices.size();
                    String[] items = new String[numDevices];
                    for (int index = 0; index < numDevices; index++) {
                        items[index] = mDevices.get(index).getFriendlyName();
                    }
                    m_ShowChooseDeviceDialog(items);
                } else {
                    mDevice = mDevices.get(0);
                    MainActivity.m_SaveGarminDeviceFriendlyName(mDevice.getFriendlyName());
                    registerWithDevice();
                }
            }
        }catch (InvalidStateException | ServiceUnavailableException e) {}
        catch (Exception e) {
            Toast toast = Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    // Let the user choose the device (Garmin watch) where he wants to send the data.
    private void m_ShowChooseDeviceDialog(String[] items) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(MainActivityMapsWidget.this);
        mBuilder.setIcon(R.mipmap.ic_launcher);
        // The dialog cannot be dismissed without a choice, so a device is always selected once it
        // is shown.
        mBuilder.setCancelable(false);
        mBuilder.setTitle("Choose the device which will receive the data");
        mBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which matches the index in items, which was built in mDevices order.
                mDevice = mDevices.get(which);
                MainActivity.m_SaveGarminDeviceFriendlyName(mDevice.getFriendlyName());
                registerWithDevice();
            }
        });
        mBuilder.show();
    }


    private void registerWithDevice() {
        // Registration needs both a device and a ready SDK. The three steps use separate try
        // blocks, so a failure in one does not skip the others.
        if ((null != mDevice) && mSdkReady) {
            try {
                mConnectIQ.registerForDeviceEvents(mDevice, this);
            } catch (InvalidStateException e) {}
            catch (Exception e) {
                Toast toast = Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG);
                toast.show();
            }
            try {
                // The SDK answers through onApplicationInfoReceived, or through
                // onApplicationNotInstalled if the watch lacks the app.
                mConnectIQ.getApplicationInfo(myAppID, mDevice, this);
            } catch (InvalidStateException | ServiceUnavailableException e) {}
            catch (Exception e) {
                Toast toast = Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG);
                toast.show();
            }
            try {
                mConnectIQ.registerForAppEvents(mDevice, mMyApp, this);
            } catch (InvalidStateException e) {
                Toast toast = Toast.makeText(MainActivityMapsWidget.this, "ConnectIQ is not in a valid state", Toast.LENGTH_LONG);
                toast.show();
            }
            catch (Exception e) {
                Toast toast = Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    /**
     * Called before switching devices so that events from the previous watch stop arriving here.
     */
    private void unregisterWithDevice() {
        if ((mDevice != null) && mSdkReady) {
            try {
                mConnectIQ.unregisterForDeviceEvents(mDevice);
                if (mMyApp != null) mConnectIQ.unregisterForApplicationEvents(mDevice, mMyApp);

            } catch (InvalidStateException e) {/* no worries */}
            catch (Exception e) {
                Toast toast = Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }


    @Override
    public void onSdkReady() {
        // The flag is set before populateDeviceList because registerWithDevice checks it.
        mSdkReady = true;
        try {
            populateDeviceList();
        }catch (Exception e) {
            Toast toast = Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG);
            toast.show();
        }
    }


    @Override
    public void onInitializeError(ConnectIQ.IQSdkErrorStatus iqSdkErrorStatus) {
        mSdkReady = false;
    }

    @Override
    public void onSdkShutDown() {
        mSdkReady = false;
    }


    @Override
    public void onApplicationNotInstalled(String appID) {
        final int mAppNumber;
        // The index is final so the click listener below can use it to build the download page
        // address from INFOACTIVITYFOR_PAGE. When the name is not found, with a result of -1, no
        // dialog is shown.
        mAppNumber = m_GetAppNumber();

        if (mAppNumber >= 0) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("\"" + m_GetAppName() + "\" is not installed on your Garmin.");
            dialog.setIcon(m_GetAppIcon());
            dialog.setMessage(m_GetAppName() + " is not installed on your Garmin. Do you want to open the download page?");
            dialog.setCancelable(true);
            dialog.setNegativeButton("No, thanks.", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton("Yes, please.", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    String browserUrlString = "https://apps.garmin.com/en-US/apps/" + MainActivity.INFOACTIVITYFOR_PAGE[mAppNumber];
                    Uri uri = Uri.parse(browserUrlString);
                    Intent browser_intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Open the page for download
                    startActivity(browser_intent);
                }
            });

            dialog.create().show();
        }
    }

    @Override
    public void onApplicationInfoReceived(IQApp iqApp) {   }

    @Override
    public void onDeviceStatusChanged(IQDevice iqDevice, IQDevice.IQDeviceStatus iqDeviceStatus) {
    }

    /////////////////////////////////////////////////////////////////////
    // Useful methods


    // Return this app's name from APP_NAME_ARRAY
    private String m_GetAppName() {
        // Indexing with -1 would throw, so callers check m_GetAppNumber() >= 0 first, as
        // onApplicationNotInstalled does.
        int intAppID = m_GetAppNumber();
        return MainActivity.APP_NAME_ARRAY[intAppID];
    }

    // Return this app's icon from APP_ICON_ARRAY
    private int m_GetAppIcon() {
        int intAppID = m_GetAppNumber();
        return MainActivity.APP_ICON_ARRAY[intAppID];
    }

    // Find this app in APP_NAME_ARRAY and return its index, or -1 if not found
    private int m_GetAppNumber() {
        // The comparison is exact and case-sensitive against the entries in APP_NAME_ARRAY.
        String strAppID = "Maps Widget";
        for (int intCounter = 0; intCounter < MainActivity.APP_NAME_ARRAY.length; intCounter++)
            if (strAppID.equals(MainActivity.APP_NAME_ARRAY[intCounter]))
                return intCounter;
        return -1;
    }

    /////////////////////////////////////////
    /* Receiving messages from Garmin watch
    */
    @Override
    public void onMessageReceived(IQDevice device, IQApp app, List<Object> message, ConnectIQ.IQMessageStatus status) {

        //notification if messages received
        StringBuilder builder = new StringBuilder();
        // Builds a single toast: null items show "<null> received", HashMap items are skipped, and
        // other items are added with toString plus CRLF. An empty list gets a fixed notice
        // instead.
        if (message.size() > 0) {
            for (Object data : message) {
                if (data == null)
                    builder.append("<null>" + " received");
                else if(data instanceof HashMap) {
                } else {
                    builder.append(data.toString());
                    builder.append("\r\n");
                }
            }
        }
        else {
            builder.append("Received an empty message from the application");
        }
        Toast toast = Toast.makeText(getApplicationContext(), builder.toString(), Toast.LENGTH_SHORT);
        toast.show();

    }


    /**
     * Message status is ignored, so a failed delivery produces no feedback after the "Message
     * sent" toast.
     */
    protected class MessageStatusListner implements ConnectIQ.IQSendMessageListener {

        @Override
        public void onMessageStatus(IQDevice device, IQApp app, ConnectIQ.IQMessageStatus status) {
            // Empty untill something relevant to be here
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // pos indexes mDevices directly. The old device is unregistered before the new one is
        // registered. An exception, such as pos being out of range, only shows a toast.
        try {
            unregisterWithDevice();
            mDevice = mDevices.get(pos);
            MainActivity.m_SaveGarminDeviceFriendlyName(mDevice.getFriendlyName());
            registerWithDevice();
        } catch (Exception e) {
            Toast toast = Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG);
            toast.show();
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {        /* nothing to do */    }



}
