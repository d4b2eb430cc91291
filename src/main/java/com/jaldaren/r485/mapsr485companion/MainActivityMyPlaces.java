/*
 * Lets the user type coordinates or an address and sends the resulting latitude and longitude as a
 * dictionary to a ConnectIQ app on a paired watch. onCreate reads the target name from the intent,
 * m_IsAppUnlocked turns it into an app ID and an index into MainActivity's name, icon and page
 * arrays, and only then is ConnectIQ initialized with that ID. The SDK reports back through
 * onSdkReady, which fills mDevices and picks mDevice directly or through a dialog before
 * registerWithDevice subscribes to events. On the send path, sendMessageToWatch normalizes the
 * text, m_TestAndSendString parses and range-checks it, getLocationFromAddress geocodes when
 * parsing fails, and m_SendHashMapToDevice hands the map to the SDK for mDevice and mMyApp.
 */
package com.jaldaren.r485.mapsr485companion;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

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

public class MainActivityMyPlaces extends AppCompatActivity implements
        ConnectIQ.ConnectIQListener,
        ConnectIQ.IQApplicationInfoListener,
        ConnectIQ.IQDeviceEventListener,
        ConnectIQ.IQApplicationEventListener,
        AdapterView.OnItemSelectedListener {

    /**
     * Filled from the "MYPLACESRFOR" intent extra in onCreate; m_IsAppUnlocked compares it against
     * two exact strings to choose the target app.
     */
    private String m_MYPLACESRFOR = "";

    /**
     * Request codes that onActivityResult uses to tell which launched activity is returning.
     */
    private static final int PLACE_PICKER_REQUEST = 48895;
    private static final int SEARCH_PLACE_REQUEST = 48896;

    private ConnectIQ mConnectIQ = null;

    /**
     * Set only by the SDK callbacks onSdkReady, onInitializeError and onSdkShutDown;
     * registerWithDevice and unregisterWithDevice do nothing while it is false.
     */
    private boolean mSdkReady = false;
    /**
     * Known devices from the last populateDeviceList call; the device dialog and onItemSelected
     * both use their positions as indexes into this list.
     */
    private List<IQDevice> mDevices = null;
    /**
     * Target of every send and registration; stays null until populateDeviceList or a selection
     * sets it.
     */
    private IQDevice mDevice = null;
    private IQApp mMyApp = null;
    private String myPlacesAppID = "YOUR_MY_PLACES_APP_ID";
    private String myPlacesWidgetID = "YOUR_MY_PLACES_WIDGET_ID";
    private String myAppID = "";
    /**
     * Index into MainActivity's parallel arrays APP_NAME_ARRAY, APP_ICON_ARRAY and
     * INFOACTIVITYFOR_PAGE; m_IsAppUnlocked overwrites this default.
     */
    private int mAppNumber = 10;
    private String mAddressToSearchStr = "";

    private Handler m_handler = new Handler();

    /**
     * Looks up the exact target name in APP_NAME_ARRAY and keeps the matching index, falling back
     * to 10 for the widget or 11 for the app when the name is absent. If the extra matches neither
     * string, myAppID stays "" and mAppNumber keeps its current value. The header title and icon
     * are then taken from the arrays at that index.
     */
    private void m_IsAppUnlocked() {
        if (m_MYPLACESRFOR.equals("My Places Widget")) {
            myAppID = myPlacesWidgetID;
            mAppNumber = 10;
            for (int i = 0; i < MainActivity.APP_NAME_ARRAY.length; i++) {
                if ("My Places Widget".equals(MainActivity.APP_NAME_ARRAY[i])) {
                    mAppNumber = i;
                    break;
                }
            }
        } else if (m_MYPLACESRFOR.equals("My Places App")) {
            myAppID = myPlacesAppID;
            mAppNumber = 11;
            for (int i = 0; i < MainActivity.APP_NAME_ARRAY.length; i++) {
                if ("My Places App".equals(MainActivity.APP_NAME_ARRAY[i])) {
                    mAppNumber = i;
                    break;
                }
            }
        }
        TextView titleApp = findViewById(R.id.lblWhichAppMapsWidget);
        titleApp.setText(MainActivity.APP_NAME_ARRAY[mAppNumber]);
        ImageView iconApp = findViewById(R.id.btnIconMapsWidget);
        iconApp.setImageDrawable(ResourcesCompat.getDrawable(getResources(), MainActivity.APP_ICON_ARRAY[mAppNumber], null));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_my_places);
        Intent intent = getIntent();
        m_MYPLACESRFOR = intent.getStringExtra("MYPLACESRFOR");

        // Must run before the next call, because m_InitializeConnectIQ builds the IQApp from the
        // myAppID chosen here.
        m_IsAppUnlocked();

        m_InitializeConnectIQ(myAppID);

        TextView textExample = findViewById(R.id.lblLatitudeLongitudeExam);
        String exampleTxt1 = "Liberty Island, New York";
        // Geocodes a sample address with popups and sending both off. Success means address lookup
        // works, so the hint offers both address and coordinate forms; otherwise it shows
        // coordinates only. A lookup that finds nothing still shows a "Not found" toast, since
        // getLocationFromAddress does not take the popup flag.
        if (m_TestAndSendString(getLocationFromAddress(exampleTxt1),false,false)) {
            textExample.setText("Liberty Island, New York" + "\n                or\n     40.689,-74.045");
        } else {
            textExample.setText("e.g. 40.689,-74.045");
        }
    }

    public void btnUnlockMapsWidget_onClick(View v) {
        m_OpenWebPage("https://play.google.com/store/apps/details?id=com.jaldaren.r485.mapsr485companion2");
    }

    /**
     * The chosen place comes back through onActivityResult under SEARCH_PLACE_REQUEST.
     */
    public void btnMapsWidgetAdvancedSearch_onClick(View v) {
        Intent MapsWidgetSearchPlace = new Intent(this, MapsActivity_SearchPlace.class);
        startActivityForResult(MapsWidgetSearchPlace, SEARCH_PLACE_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result leaves the text field as it was.
        if (resultCode != Activity.RESULT_OK) return;
        // Nothing to read without result data.
        if (data == null) return;

        if (requestCode == PLACE_PICKER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlacePicker.getPlace(this, data);
                EditText rawSearch = findViewById(R.id.txtLatitudeLongitude);
                // Writes the place as "lat,lon", the same format sendMessageToWatch parses;
                // nothing is sent until the user presses send.
                rawSearch.setText(String.valueOf(place.getLatLng().latitude).replace(",",".") + "," + String.valueOf(place.getLatLng().longitude).replace(",","."));
            }
            else {
                Toast.makeText(getApplicationContext(), "Unnexpected error (Google Places Picker 2)", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == SEARCH_PLACE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // -999.9 marks a missing extra. The check below uses it because any real latitude
                // is at least -90, so only values above -900 are copied into the field.
                double selectedLocationLat = data.getDoubleExtra("SELECTED_LOCATION_LAT", -999.9);
                double selectedLocationLon = data.getDoubleExtra("SELECTED_LOCATION_LON", -999.9);
                if (selectedLocationLat > -900) {
                    EditText rawSearch = findViewById(R.id.txtLatitudeLongitude);
                    rawSearch.setText(String.valueOf(selectedLocationLat).replace(",",".") + "," + String.valueOf(selectedLocationLon).replace(",","."));
                }
            }
        }
    }

    public void m_MapsWidgetOpenDownloadPage(View v) {
        m_OpenWebPage("https://apps.garmin.com/en-US/apps/cf120de3-22e1-4f28-942b-510605828821");
    }

    /**
     * Hands the URL to whichever activity handles ACTION_VIEW for it.
     */
    private void m_OpenWebPage(String url) {
        Uri webpage = Uri.parse(url);

        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        startActivity(intent);
    }

    /**
     * Asks the Geocoder for up to five matches and uses only the first. Returns "lat,lon" with six
     * decimals, for example "40.689247,-74.044502", or "" when nothing matches or the lookup
     * throws IOException. The "Not found" toast appears only for an empty or null result.
     */
    public String getLocationFromAddress(String strAddress) {
        String strAddressOut = "";
        Geocoder coder = new Geocoder(this);
        List<Address> address;

        try {
            address = coder.getFromLocationName(strAddress,5);
            if (address==null || address.isEmpty()) {
                Toast.makeText(getApplicationContext(), "Not found", Toast.LENGTH_LONG).show();
            } else {
                Address location=address.get(0);
                location.getLatitude();
                location.getLongitude();
                // Locale.US keeps '.' as the decimal mark; in a decimal-comma locale "%.6f" would
                // give "40,689247", and the ',' split in m_TestAndSendString would no longer see
                // two numbers.
                strAddressOut = String.format(Locale.US, "%.6f", location.getLatitude()) + "," + String.format(Locale.US, "%.6f", location.getLongitude());
            }
        } catch (IOException ex) {
        }

        return strAddressOut;
    }

    public void openGoogleMaps(View v) {
        Uri webpage = Uri.parse("http://maps.google.com/");
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        startActivity(intent);
    }

    /**
     * Tries the typed text as coordinates first and geocodes the raw text only when that fails.
     */
    public void sendMessageToWatch(View v) {
        EditText rawSearch = findViewById(R.id.txtLatitudeLongitude);

        // Normalize the input: W/S become minus signs, ';' becomes ',' and letters are dropped
        String searchString = rawSearch.getText().toString();
        searchString = searchString.replaceAll("\\s+",""); // Remove all spaces
        // Worked example: "N40.689; W74.045" loses its spaces, then W becomes '-' giving
        // "N40.689;-74.045", ';' becomes ',', and the remaining letters are removed, leaving
        // "40.689,-74.045". A trailing suffix such as "74.045W" becomes "74.045-" and fails to
        // parse.
        searchString = searchString.replaceAll("[W]","-");
        searchString = searchString.replaceAll("[w]","-");
        searchString = searchString.replaceAll("[S]","-");
        searchString = searchString.replaceAll("[s]","-");
        searchString = searchString.replaceAll("[;]",","); // Semicolon to comma
        searchString = searchString.replaceAll("[a-zA-Z]",""); // Remove all letters
        // Popups are off so that text which is not coordinates falls quietly into the address
        // path; on success the field shows the normalized form.
        if (m_TestAndSendString(searchString,false, true)) {
            rawSearch.setText(searchString);
        }
        else {
            // The raw text is used here, not searchString, because normalization turns 's' and 'w'
            // into '-' and deletes all other letters from an address.
            mAddressToSearchStr = rawSearch.getText().toString();
            // Inputs of five characters or fewer skip the lookup and get "Invalid input"; "Paris"
            // (5 characters) is rejected while "Paris, FR" is looked up.
            if (rawSearch.getText().toString().length() > 5) { // Only search as an address when the input is long enough
                String latLon = getLocationFromAddress(mAddressToSearchStr);
                if (!latLon.isEmpty()) {
                    // A geocoded string always parses, so popups are turned on here only to report
                    // an out-of-range result.
                    m_TestAndSendString(latLon, true, true);
                }
            }
            else {
                Toast.makeText(getApplicationContext(), "Invalid input", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Splits on ',' and parses the first two parts as floats; any further parts are ignored. A
     * missing second part raises ArrayIndexOutOfBoundsException, which the generic catch turns
     * into false. bErrPopup decides whether failures show a toast and bSend whether a valid pair
     * is sent. The result is true for any valid pair, even when sending fails.
     */
    private boolean m_TestAndSendString(String txtLatLon, boolean bErrPopup, boolean bSend) {
        float lat_ponto = 0;
        float lon_ponto = 0;

        String[] string = txtLatLon.split(",");
        try {
            lat_ponto = Float.parseFloat(string[0]);
        } catch(Exception e) {
            if (bErrPopup) Toast.makeText(getApplicationContext(),"Invalid input", Toast.LENGTH_LONG).show();
            return false;
        }
        try {
            lon_ponto = Float.parseFloat(string[1]);
        } catch (Exception e2) {
            if (bErrPopup) Toast.makeText(getApplicationContext(), "Invalid input", Toast.LENGTH_LONG).show();
            return false;
        }

        // The bounds are exclusive: "90,0" and "0,180" are rejected while "89.9,179.9" passes.
        if (!(lat_ponto > -90 && lat_ponto < 90 && lon_ponto > -180 && lon_ponto < 180)) {
            if (bErrPopup) Toast.makeText(getApplicationContext(),"Invalid input", Toast.LENGTH_LONG).show();
            return false;
        }

        if (bSend) {
            // Lat/Lon and aLat/aLon carry the same float values, and m_Unlock is always 0 on this
            // path.
            final HashMap<Object, Object> myDictionary = new HashMap<Object, Object>();
            myDictionary.put("Lat", lat_ponto);
            myDictionary.put("Lon", lon_ponto);
            myDictionary.put("aLat", lat_ponto);
            myDictionary.put("aLon", lon_ponto);
            myDictionary.put("m_Unlock", 0);
            if (m_SendHashMapToDevice(myDictionary)) {
                // Adds a space after each comma, so "40.689,-74.045" is shown as "Sent: 40.689,
                // -74.045".
                Toast.makeText(getApplicationContext(), "Sent: " + txtLatLon.replaceAll("[,]", ", "), Toast.LENGTH_LONG).show();
            }
        }
        return true;
    }

    /**
     * Sends an empty dictionary through the same path as coordinate messages.
     */
    private void m_SendHashMapToUnlock() {
        final HashMap<Object, Object> myDictionary = new HashMap<Object, Object>();
        m_SendHashMapToDevice(myDictionary);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters and shuts down the SDK session opened in onCreate.
        m_DestroyConnectIQ();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds mMyApp before getting the wireless ConnectIQ instance. Initialization reports back
     * asynchronously through onSdkReady or onInitializeError with this activity as listener; any
     * exception here shows a toast and leaves mSdkReady false.
     */
    private void m_InitializeConnectIQ(String strAppID) {
        try {
            mMyApp = new IQApp(strAppID);

            mConnectIQ = ConnectIQ.getInstance(this, ConnectIQ.IQConnectType.WIRELESS);
            mConnectIQ.initialize(this, true, this);
        }
        catch(Exception e) {
            Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
            return;
        }
    }

    /**
     * Shows "Message sent" before the call is made and returns true whenever sendMessage does not
     * throw. The status listener is empty, so a delivery failure reported later never reaches the
     * user. Each exception type maps to its own toast, and the method then returns false.
     */
    private boolean m_SendHashMapToDevice(HashMap<Object, Object> myDictionary) {
        try {
            Toast.makeText(getApplicationContext(), "Message sent", Toast.LENGTH_LONG).show();
            mConnectIQ.sendMessage(mDevice, mMyApp, myDictionary,
                    new ConnectIQ.IQSendMessageListener() {

                @Override
                public void onMessageStatus(IQDevice iqDevice, IQApp iqApp, ConnectIQ.IQMessageStatus iqMessageStatus) {

                }
            });
            return true;
        } catch (InvalidStateException e) {
            Toast.makeText(getApplicationContext(), "ConnectIQ is not in a valid state", Toast.LENGTH_LONG).show();
        } catch (ServiceUnavailableException e) {
            Toast.makeText(getApplicationContext(), "ConnectIQ service is unavailable.   Is Garmin Connect Mobile installed and running?", Toast.LENGTH_LONG).show();
        } catch(Exception e) {
            Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
        }
        return false;
    }

    private void m_DestroyConnectIQ() {
        try {
            // Unregistering comes before shutdown. If initialization failed before mConnectIQ was
            // assigned, the resulting NullPointerException lands in the generic catch and shows a
            // toast.
            mConnectIQ.unregisterAllForEvents();
            mConnectIQ.shutdown(this);
        } catch (InvalidStateException e) {
        } catch(Exception e) {
            Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
            return;
        }
    }

    /**
     * With exactly one known device it is selected, saved and registered at once. With several,
     * the user chooses in a dialog. With none or null, mDevice stays null. ConnectIQ state and
     * service exceptions are dropped without a toast.
     */
    private void populateDeviceList() {
        try {
            mDevices = mConnectIQ.getKnownDevices();
            if (mDevices != null && !mDevices.isEmpty()) {
                if (mDevices.size() > 1) {
                    String[] arrayDevices = new String[mDevices.size()];
                    for (int i = 0; i < arrayDevices.length; i++) {
                        arrayDevices[i] = mDevices.get(i).getFriendlyName();
                    }
                    m_ShowChooseDeviceDialog(arrayDevices);
                } else {
                    mDevice = mDevices.get(0);
                    MainActivity.m_SaveGarminDeviceFriendlyName(mDevice.getFriendlyName());
                    registerWithDevice();
                }
            }
        } catch (InvalidStateException e2) {

        } catch (ServiceUnavailableException e3) {

        } catch(Exception e) {
            Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
            return;
        }
    }

    private void m_ShowChooseDeviceDialog(String[] arrayDevices) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        // Not cancelable, so the dialog closes only when a device is picked; 'which' indexes
        // mDevices because the names were built from that list in order.
        builder.setCancelable(false);
        builder.setTitle("Choose the device which will receive the data");

        builder.setItems(arrayDevices, new DialogInterface.OnClickListener() {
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
     * Three independent steps run in order: device events, an application info query whose answer
     * arrives in onApplicationInfoReceived or onApplicationNotInstalled, then app events. The
     * inner catches let later steps run after earlier ones fail; only registerForAppEvents
     * failures reach the outer catches.
     */
    private void registerWithDevice() {
        if (mDevice != null && mSdkReady) {
            try {
                try {
                    mConnectIQ.registerForDeviceEvents(mDevice, this);
                }
                catch (InvalidStateException e) {
                    // Ignored; the remaining registrations are still attempted
                }
                catch(Exception e) {
                    Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
                }
                try {
                    mConnectIQ.getApplicationInfo(myAppID, mDevice, this);
                }
                catch (InvalidStateException | ServiceUnavailableException e) {
                    // Ignored; app events are still registered
                }
                catch(Exception e) {
                    Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
                }
                mConnectIQ.registerForAppEvents(mDevice, mMyApp, this);
            } catch (InvalidStateException e) {
                Toast.makeText(this, "ConnectIQ is not in a valid state", Toast.LENGTH_LONG).show();
                return;
            }
            catch(Exception e) {
                Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
                return;
            }
        }
    }

    /**
     * Drops device and app event registrations for the current mDevice; onItemSelected calls this
     * before replacing the device.
     */
    private void unregisterWithDevice() {
        if (mDevice != null && mSdkReady) {
            try {
                mConnectIQ.unregisterForDeviceEvents(mDevice);
                if( mMyApp != null ) {
                    mConnectIQ.unregisterForApplicationEvents(mDevice, mMyApp);
                }
            } catch (InvalidStateException e) {
            } catch(Exception e) {
                Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
                return;
            }
        }
    }

    @Override
    public void onApplicationInfoReceived(IQApp app) {
    }

    /**
     * Offers the download page for the app at mAppNumber, using the same index for the dialog
     * title, the icon and the page suffix from INFOACTIVITYFOR_PAGE.
     */
    @Override
    public void onApplicationNotInstalled(String appID) {
        if (mAppNumber >= 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("\"" + m_GetAppName() + "\" is not installed on your Garmin.");
            builder.setIcon(m_GetAppIcon());
            builder.setMessage(m_GetAppName() + " is not installed on your Garmin. Do you want to open the download page?");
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
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            m_OpenWebPage("https://apps.garmin.com/en-US/apps/" + MainActivity.INFOACTIVITYFOR_PAGE[mAppNumber]);
                        }
                    });


            final AlertDialog alert = builder.create();

            alert.show();
        }
    }

    /**
     * Both getters read the shared parallel arrays at mAppNumber.
     */
    private String m_GetAppName() {
        return MainActivity.APP_NAME_ARRAY[mAppNumber];
    }

    private int m_GetAppIcon() {
        return MainActivity.APP_ICON_ARRAY[mAppNumber];
    }

    @Override
    public void onDeviceStatusChanged(IQDevice device, IQDevice.IQDeviceStatus newStatus) {
    }

    /**
     * Each non-null, non-map element is added on its own line, and a null element adds a "<null>
     * received" marker. An empty list produces a fixed notice, and the whole text is shown in one
     * short toast.
     */
    @Override
    public void onMessageReceived(IQDevice device, IQApp app, List<Object> message, ConnectIQ.IQMessageStatus status) {
        // Show the received values as a toast; dictionaries are skipped.
        StringBuilder builder = new StringBuilder();
        if (message.size() > 0) {
            for (Object o : message) {
                if (o == null) {
                    builder.append("<null> received");
                } else if (o instanceof HashMap<?, ?>) {
                    // Skipped
                } else {
                    builder.append(o.toString());
                    builder.append("\r\n");
                }
            }
        } else {
            builder.append("Received an empty message from the application");
        }
        Toast.makeText(getApplicationContext(), builder.toString(), Toast.LENGTH_SHORT).show();
    }

    // Switch to the device selected in the list
    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        try {
            // The old device is unregistered first so its event registrations do not remain. Any
            // exception, such as a null mDevices or a position past its end, ends in the error
            // toast.
            unregisterWithDevice();
            mDevice = mDevices.get(position);
            MainActivity.m_SaveGarminDeviceFriendlyName(mDevice.getFriendlyName());
            registerWithDevice();
        }
        catch(Exception e) {
            Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }

    @Override
    public void onInitializeError(ConnectIQ.IQSdkErrorStatus iqSdkErrorStatus) {
        // Keeps registration calls disabled after a failed initialization.
        mSdkReady = false;
    }

    @Override
    public void onSdkReady() {
        // The flag is set before populateDeviceList because registerWithDevice, reached from
        // there, does nothing while it is false.
        mSdkReady = true;
        try {
            populateDeviceList();
        }
        catch(Exception e) {
            Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSdkShutDown() {
        // Stops later register and unregister calls from reaching the SDK after it has shut down.
        mSdkReady = false;
    }
}
