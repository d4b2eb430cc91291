/*
 * Keeps nine location slots, each an address with a latitude and longitude, and lets the user
 * replace them, saves them and sends their coordinates to a watch app through the ConnectIQ SDK.
 * onCreate loads every slot from default shared preferences, falling back to the field
 * initializers, then draws the slots into nine labels and starts the SDK. The SDK's onSdkReady
 * callback picks a known device and registers for its events. A new place comes in through
 * onActivityResult or the WebView geocode path and is staged in the TEMP fields; the slot dialog
 * then copies it into the chosen slot, saves all slots and redraws. The send button packs only the
 * eighteen coordinates plus an m_UNLOCKED flag into a map for the selected device.
 */
package com.jaldaren.r485.mapsr485companion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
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

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own listener for SDK readiness, application info, device events, application events
 * and adapter selection, so every SDK callback below arrives on this activity and works on its
 * shared device fields.
 */
public class MainActivityWorldClock extends AppCompatActivity implements ConnectIQ.ConnectIQListener, ConnectIQ.IQApplicationInfoListener, ConnectIQ.IQDeviceEventListener, ConnectIQ.IQApplicationEventListener, AdapterView.OnItemSelectedListener {

    /**
     * Application id used both to build mMyApp for sending and in getApplicationInfo to ask
     * whether the watch app is installed, so the two always refer to the same app.
     */
    private String            	myAppID                  	= "YOUR_JALDAREN_APP_ID";
    /**
     * Written under LAST_VERSION_CONFIRMED when the user acknowledges the update notice.
     */
    private final static String VERSION_COMPATIBLE          = "1.0";
    private final static String LAST_VERSION_CONFIRMED		    = "LastUpdateVersionConfirmed";
    /**
     * Device chosen by populateDeviceList, the choose-device dialog or onItemSelected. Every send
     * and registration targets it.
     */
    private IQDevice            mDevice;
    private IQApp				mMyApp;
    /**
     * Snapshot of the SDK's known devices. Dialog and spinner positions index straight into this
     * list, so it must keep the order used to build their labels.
     */
    private List<IQDevice>      mDevices;
    /**
     * Set only by the SDK callbacks. registerWithDevice and unregisterWithDevice do nothing while
     * it is false.
     */
    private boolean             mSdkReady;
    private ConnectIQ           mConnectIQ;
    /**
     * Request codes let onActivityResult tell the place picker result from the search screen
     * result. Their values only need to differ from each other.
     */
    private final static int	PLACE_PICKER_REQUEST				= 48895;
    private final static int	SEARCH_PLACE_REQUEST				= 48896;

    /**
     * Staging area for a place that has been found but not yet assigned a slot.
     * m_Dialog_WhichPosition copies these three values into the slot the user taps.
     */
    private String				m_Location_TEMP_add					= "";      // temporary
    private float				m_Location_TEMP_lat					= 0.0f;    // temporary
    private float				m_Location_TEMP_lon					= 0.0f;    // temporary

    /**
     * Nine slots, each with its own address, latitude and longitude field. These initializers are
     * the first-run defaults, because onCreate passes them as fallbacks to the preference reads.
     */
    private String				m_Location_01_add					= "Brussels";
    private float				m_Location_01_lat					= 50.8370f;
    private float				m_Location_01_lon					= 4.3530f;

    private String				m_Location_02_add					= "New York";
    private float				m_Location_02_lat					= 40.68952f;
    private float				m_Location_02_lon					= -74.04507f;

    private String				m_Location_03_add					= "London";
    private float				m_Location_03_lat					= 51.5330f;
    private float				m_Location_03_lon					= -0.0830f;

    private String				m_Location_04_add					= "Tokio";
    private float				m_Location_04_lat					= 35.7150f;
    private float				m_Location_04_lon					= 139.7610f;

    private String				m_Location_05_add					= "Beijing";
    private float				m_Location_05_lat					= 39.8750f;
    private float				m_Location_05_lon					= 116.3690f;

    private String				m_Location_06_add					= "Sao Paulo";
    private float				m_Location_06_lat					= -23.5650f;
    private float				m_Location_06_lon					= -46.6310f;

    private String				m_Location_07_add					= "Buenos Aires";
    private float				m_Location_07_lat					= -34.5830f;
    private float				m_Location_07_lon					= -58.3670f;

    private String				m_Location_08_add					= "Sidney";
    private float				m_Location_08_lat					= -33.8650f;
    private float				m_Location_08_lon					= 151.2090f;

    private String				m_Location_09_add					= "New Delhi";
    private float				m_Location_09_lat					= 28.6010f;
    private float				m_Location_09_lon					= 77.2060f;

    /**
     * Shared by the Add and Send buttons, so a tap on either one within 1000 ms of the last
     * accepted tap on either is ignored.
     */
    private long				mLastClickTime						= 0;
    /**
     * 0 means the main view, -1 means a back press from the main view is already on its way to the
     * system. Any other value would make back return to the main view instead of leaving.
     */
    private int					m_CurrentView           			= 0;
    private Handler 			handler 							= new Handler();

    /**
     * Opens the store page of a separate package through m_OpenWebPage.
     */
    public void btnUnlockWorldClock_onClick(View v){
        m_OpenWebPage("https://play.google.com/store/apps/details?id=com.jaldaren.r485.mapsr485companion2");
    }
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or one without an Intent stops here, so the branches below only ever
        // see RESULT_OK with non-null data.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (data == null) { return; }
        if (requestCode == PLACE_PICKER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // The picked place is narrowed from double to float because every slot and every
                // preference value is stored as a float.
                final Place place = PlacePicker.getPlace(this, data);
                m_Location_TEMP_lat = (float)place.getLatLng().latitude;
                m_Location_TEMP_lon = (float)place.getLatLng().longitude;
                m_Location_TEMP_add = place.getName().toString();
                m_Dialog_WhichPosition();
            } else {
                Toast.makeText(getApplicationContext(),"Unnexpected error (Google Places Picker 2)", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == SEARCH_PLACE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // -999.9 marks a missing extra. Real latitudes lie between -90 and 90, so the lat
                // > -900 check accepts any genuine value; for example, an absent extra yields
                // -999.9 and the result is silently ignored.
                final double lat = data.getDoubleExtra("SELECTED_LOCATION_LAT", -999.9);
                final double lon = data.getDoubleExtra("SELECTED_LOCATION_LON", -999.9);
                if (lat > -900) {
                    String address = data.getStringExtra("SELECTED_LOCATION_FORMATTED_ADDESS");
                    // A missing address becomes an empty string, so the slot label shows only the
                    // coordinates and no "null" text.
                    if (address == null) { address = ""; }
                    m_Location_TEMP_lat = (float)lat;
                    m_Location_TEMP_lon = (float)lon;
                    m_Location_TEMP_add = address;
                    m_Dialog_WhichPosition();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_world_clock);
        // Keys here must match those written in m_StoreLocationsAsSharedPref exactly. A renamed
        // key would silently fall back to the initializer default.
        SharedPreferences prf = PreferenceManager.getDefaultSharedPreferences(this);
        m_Location_01_add = prf.getString("m_Location_01_add", m_Location_01_add);
        m_Location_01_lat = prf.getFloat("m_Location_01_lat", m_Location_01_lat);
        m_Location_01_lon = prf.getFloat("m_Location_01_lon", m_Location_01_lon);
        m_Location_02_add = prf.getString("m_Location_02_add", m_Location_02_add);
        m_Location_02_lat = prf.getFloat("m_Location_02_lat", m_Location_02_lat);
        m_Location_02_lon = prf.getFloat("m_Location_02_lon", m_Location_02_lon);
        m_Location_03_add = prf.getString("m_Location_03_add", m_Location_03_add);
        m_Location_03_lat = prf.getFloat("m_Location_03_lat", m_Location_03_lat);
        m_Location_03_lon = prf.getFloat("m_Location_03_lon", m_Location_03_lon);
        m_Location_04_add = prf.getString("m_Location_04_add", m_Location_04_add);
        m_Location_04_lat = prf.getFloat("m_Location_04_lat", m_Location_04_lat);
        m_Location_04_lon = prf.getFloat("m_Location_04_lon", m_Location_04_lon);
        m_Location_05_add = prf.getString("m_Location_05_add", m_Location_05_add);
        m_Location_05_lat = prf.getFloat("m_Location_05_lat", m_Location_05_lat);
        m_Location_05_lon = prf.getFloat("m_Location_05_lon", m_Location_05_lon);
        m_Location_06_add = prf.getString("m_Location_06_add", m_Location_06_add);
        m_Location_06_lat = prf.getFloat("m_Location_06_lat", m_Location_06_lat);
        m_Location_06_lon = prf.getFloat("m_Location_06_lon", m_Location_06_lon);
        m_Location_07_add = prf.getString("m_Location_07_add", m_Location_07_add);
        m_Location_07_lat = prf.getFloat("m_Location_07_lat", m_Location_07_lat);
        m_Location_07_lon = prf.getFloat("m_Location_07_lon", m_Location_07_lon);
        m_Location_08_add = prf.getString("m_Location_08_add", m_Location_08_add);
        m_Location_08_lat = prf.getFloat("m_Location_08_lat", m_Location_08_lat);
        m_Location_08_lon = prf.getFloat("m_Location_08_lon", m_Location_08_lon);
        m_Location_09_add = prf.getString("m_Location_09_add", m_Location_09_add);
        m_Location_09_lat = prf.getFloat("m_Location_09_lat", m_Location_09_lat);
        m_Location_09_lon = prf.getFloat("m_Location_09_lon", m_Location_09_lon);
        // The slots are drawn before ConnectIQ starts, so the list is visible even if SDK setup
        // fails. The boolean from m_InitializeConnectIQ is not checked.
        m_ShowMainView();
        m_InitializeConnectIQ();
    }

    public void m_WorldClockOpenDownloadPage(View v) {
        m_OpenWebPage("https://apps.garmin.com/en-US/apps/78ecc6a9-2813-4176-a8b4-18a606a151a7");
    }
    /**
     * Hands the URI to whatever app handles ACTION_VIEW. startActivity throws
     * ActivityNotFoundException if no app can handle it.
     */
    private void m_OpenWebPage(String url) {
        Uri webpage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        startActivity(intent);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back from any sub view returns to the main view and consumes the key. Back from the main
        // view sets -1 and lets the default handling close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (m_CurrentView!=0 && m_CurrentView!=-1) {
                    m_ShowMainView();
                    return true;
                } else if (m_CurrentView!=-1){
                    m_CurrentView = -1;
                }
            } catch (Exception ex)  {
                Toast.makeText(getApplicationContext(),"Looks like we have a problem (2)", Toast.LENGTH_LONG).show();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Resets every toggled control to INVISIBLE, which keeps its layout space, so each screen
     * method starts from a known state.
     */
    private void setAllControlsInvisible() {
        final ScrollView scrollview = (ScrollView) findViewById(R.id.scroller_id2);
        final TextView lblLatLon = (TextView) findViewById(R.id.lblLatitudeLongitude);
        final TextView lblLatLon_exam = (TextView) findViewById(R.id.lblLatitudeLongitudeExam);
        final EditText txtLatLon = (EditText) findViewById(R.id.txtLatitudeLongitude);
        final Button btnAdd = (Button) findViewById(R.id.btnAdd);
        final Button btnSend = (Button) findViewById(R.id.btnSend);
        final Button btnHelp = (Button) findViewById(R.id.btnHelp);
        scrollview.setVisibility(View.INVISIBLE);
        lblLatLon.setVisibility(View.INVISIBLE);
        lblLatLon_exam.setVisibility(View.INVISIBLE);
        txtLatLon.setVisibility(View.INVISIBLE);
        btnAdd.setVisibility(View.INVISIBLE);
        btnSend.setVisibility(View.INVISIBLE);
        btnHelp.setVisibility(View.INVISIBLE);
    }
    /**
     * After the reset, only the scroll list and the Add and Send buttons are made visible. The
     * latitude/longitude input, its labels and Help stay hidden. All nine labels are then
     * rewritten from the current slot fields.
     */
    private void m_ShowMainView() {
        m_CurrentView = 0;
        setAllControlsInvisible();
        final ScrollView scrollview = (ScrollView) findViewById(R.id.scroller_id2);
        final TextView lblLatLon = (TextView) findViewById(R.id.lblLatitudeLongitude);
        final TextView lblLatLon_exam = (TextView) findViewById(R.id.lblLatitudeLongitudeExam);
        final EditText txtLatLon = (EditText) findViewById(R.id.txtLatitudeLongitude);
        final Button btnAdd = (Button) findViewById(R.id.btnAdd);
        final Button btnSend = (Button) findViewById(R.id.btnSend);
        final Button btnHelp = (Button) findViewById(R.id.btnHelp);
        scrollview.setVisibility(View.VISIBLE);
        btnAdd.setVisibility(View.VISIBLE);
        btnSend.setVisibility(View.VISIBLE);
        m_WriteLocation(1,m_Location_01_add,m_Location_01_lat,m_Location_01_lon);
        m_WriteLocation(2,m_Location_02_add,m_Location_02_lat,m_Location_02_lon);
        m_WriteLocation(3,m_Location_03_add,m_Location_03_lat,m_Location_03_lon);
        m_WriteLocation(4,m_Location_04_add,m_Location_04_lat,m_Location_04_lon);
        m_WriteLocation(5,m_Location_05_add,m_Location_05_lat,m_Location_05_lon);
        m_WriteLocation(6,m_Location_06_add,m_Location_06_lat,m_Location_06_lon);
        m_WriteLocation(7,m_Location_07_add,m_Location_07_lat,m_Location_07_lon);
        m_WriteLocation(8,m_Location_08_add,m_Location_08_lat,m_Location_08_lon);
        m_WriteLocation(9,m_Location_09_add,m_Location_09_lat,m_Location_09_lon);
    }
    /**
     * Maps an index of 2 to 9 to its label. Index 1, or any value outside 2 to 9, falls through to
     * lblLocation1. For example, (1, "Brussels", 50.837f, 4.353f) shows "1)  Brussels", then an
     * indented line "Lat: 50.837, Lon: 4.353".
     */
    public void m_WriteLocation(int m_index,String m_address,float m_latitude,float m_longitude) {
        TextView lblLocation = (TextView) findViewById(R.id.lblLocation1);
        if (m_index == 2) {
            lblLocation = (TextView) findViewById(R.id.lblLocation2);
        } else if (m_index == 3) {
            lblLocation = (TextView) findViewById(R.id.lblLocation3);
        } else if (m_index == 4) {
            lblLocation = (TextView) findViewById(R.id.lblLocation4);
        } else if (m_index == 5) {
            lblLocation = (TextView) findViewById(R.id.lblLocation5);
        } else if (m_index == 6) {
            lblLocation = (TextView) findViewById(R.id.lblLocation6);
        } else if (m_index == 7) {
            lblLocation = (TextView) findViewById(R.id.lblLocation7);
        } else if (m_index == 8) {
            lblLocation = (TextView) findViewById(R.id.lblLocation8);
        } else if (m_index == 9) {
            lblLocation = (TextView) findViewById(R.id.lblLocation9);
        }
        lblLocation.setText(String.valueOf(m_index) + ")  "  +  m_address + "\n      Lat: " +  String.valueOf(m_latitude) + ", Lon: " + String.valueOf(m_longitude) + "\n");
    }
    public void btnAdd_onClick(View v) {
        // Tap debounce. The timestamp uses elapsedRealtime, so changes to the wall clock cannot
        // block or release taps.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        // The search screen returns its result to onActivityResult under SEARCH_PLACE_REQUEST,
        // through the extras SELECTED_LOCATION_LAT, SELECTED_LOCATION_LON and
        // SELECTED_LOCATION_FORMATTED_ADDESS.
        Intent intent = new Intent(this, MapsActivity_SearchPlace.class);
        startActivityForResult(intent, SEARCH_PLACE_REQUEST);
    }
    /**
     * Fetches a geocode JSON response in the hidden WebView and passes the page text to
     * m_ProcessAddressOutput.
     */
    private void m_SearchAddress(String search_address) {
        final String append = "https://maps.google.com/maps/api/geocode/json?address=";
        // Removing '&' and '=' keeps the typed text inside the single address parameter so it
        // cannot start extra query parameters. Other characters, including spaces, are appended
        // unencoded.
        search_address = search_address.replace("&","");
        search_address = search_address.replace("=","");
        final String url = append + search_address;
        final WebView webWebView2 = (WebView)findViewById(R.id.webWebView2);
        try {
            // JavaScript must be on for the injected javascript: URL below to run and call back
            // into the interface.
            webWebView2.getSettings().setJavaScriptEnabled(true);
            // receives the page body text (the geocode JSON) from the WebView
            class MyJavaScriptInterface2 {
                @JavascriptInterface
                public void processContent(String aContent) {
                    final String result = aContent;
                    m_ProcessAddressOutput(result);
                }
            }
            webWebView2.addJavascriptInterface(new MyJavaScriptInterface2(), "INTERFACE");
            // The first page finish injects a call that hands the body's innerText, the raw JSON,
            // to processContent.
            webWebView2.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    view.loadUrl("javascript:window.INTERFACE.processContent(document.getElementsByTagName('body')[0].innerText);");
                    // The interface is then removed and the client is swapped before about:blank
                    // loads. As a result, the blank page's finish only redraws the main view and
                    // does not inject the callback again.
                    webWebView2.removeJavascriptInterface("INTERFACE");
                    webWebView2.setWebViewClient(new WebViewClient() {
                        public void onPageFinished(WebView view, String url) {
                            m_ShowMainView();
                        }
                    });
                    webWebView2.loadUrl("about:blank");
                }
            });
            webWebView2.loadUrl(url);
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(),"No route found. (0)", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Reads results[0].geometry.location.lat/lng and results[0].formatted_address, stages them in
     * the TEMP fields and opens the slot dialog.
     */
    private void m_ProcessAddressOutput(String content) {
        try {
            // With org.json, getJSONObject, getJSONArray and getDouble throw on a missing or
            // mistyped key, so malformed or partial responses end in the "(2)" catch. An empty
            // results array gives "(1)".
            final JSONObject json = new JSONObject(content);
            final JSONArray jsonArrayRoutes = json.getJSONArray("results");
            if (jsonArrayRoutes.length() > 0) {
                final JSONObject routesObject = jsonArrayRoutes.getJSONObject(0);
                final JSONObject geometry = routesObject.getJSONObject("geometry");
                if (geometry == null) {
                    Toast.makeText(getApplicationContext(), "Address not found (0)", Toast.LENGTH_LONG).show();
                } else {
                    final JSONObject location = geometry.getJSONObject("location");
                    if (location != null) {
                        m_Location_TEMP_lat = (float) location.getDouble("lat");
                        m_Location_TEMP_lon = (float) location.getDouble("lng");
                        m_Location_TEMP_add = routesObject.getString("formatted_address");
                        m_Dialog_WhichPosition();
                    }
                }
            } else {
                Toast.makeText(getApplicationContext(), "Address not found (1)", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "Address not found (2)", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Items 0 to 8 are shown as "1" to "9", and which maps to slot which + 1. Closing the dialog
     * without a choice leaves every slot unchanged and the TEMP values staged.
     */
    public void m_Dialog_WhichPosition() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select a slot to store it:");
        CharSequence[] items = new CharSequence[9];
        items[0] = "1";
        items[1] = "2";
        items[2] = "3";
        items[3] = "4";
        items[4] = "5";
        items[5] = "6";
        items[6] = "7";
        items[7] = "8";
        items[8] = "9";
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each case overwrites all three fields of one slot, so a slot never mixes an old
                // address with new coordinates.
                switch(which) {
                    case 0:
                        m_Location_01_lat = m_Location_TEMP_lat;
                        m_Location_01_lon = m_Location_TEMP_lon;
                        m_Location_01_add = m_Location_TEMP_add;
                        break;
                    case 1:
                        m_Location_02_lat = m_Location_TEMP_lat;
                        m_Location_02_lon = m_Location_TEMP_lon;
                        m_Location_02_add = m_Location_TEMP_add;
                        break;
                    case 2:
                        m_Location_03_lat = m_Location_TEMP_lat;
                        m_Location_03_lon = m_Location_TEMP_lon;
                        m_Location_03_add = m_Location_TEMP_add;
                        break;
                    case 3:
                        m_Location_04_lat = m_Location_TEMP_lat;
                        m_Location_04_lon = m_Location_TEMP_lon;
                        m_Location_04_add = m_Location_TEMP_add;
                        break;
                    case 4:
                        m_Location_05_lat = m_Location_TEMP_lat;
                        m_Location_05_lon = m_Location_TEMP_lon;
                        m_Location_05_add = m_Location_TEMP_add;
                        break;
                    case 5:
                        m_Location_06_lat = m_Location_TEMP_lat;
                        m_Location_06_lon = m_Location_TEMP_lon;
                        m_Location_06_add = m_Location_TEMP_add;
                        break;
                    case 6:
                        m_Location_07_lat = m_Location_TEMP_lat;
                        m_Location_07_lon = m_Location_TEMP_lon;
                        m_Location_07_add = m_Location_TEMP_add;
                        break;
                    case 7:
                        m_Location_08_lat = m_Location_TEMP_lat;
                        m_Location_08_lon = m_Location_TEMP_lon;
                        m_Location_08_add = m_Location_TEMP_add;
                        break;
                    case 8:
                        m_Location_09_lat = m_Location_TEMP_lat;
                        m_Location_09_lon = m_Location_TEMP_lon;
                        m_Location_09_add = m_Location_TEMP_add;
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
                // Saves all nine slots, not just the changed one, then redraws the list.
                // runOnUiThread runs at once when already on the UI thread.
                MainActivityWorldClock.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        m_StoreLocationsAsSharedPref();
                        m_ShowMainView();
                    }
                });
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Shows a static help dialog that the user can cancel or dismiss with OK.
     */
    public void btnHelp_onClick(View v) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Help");
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setMessage("Thanks for using the app.\n\nPlease make sure you have the most recent versions of both apps (on your Garmin device and on your phone).\n\nCheck if the Garmin Connect IQ app is communicating normally with your phone. Bluetooth must be on.\n\nContact the developer if you have any question. Use the 'Contact developer' link on the download page at Garmin Connect IQ store.");
        dialog.setCancelable(true);
        dialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        dialog.create().show();
    }
    /**
     * Records the acknowledgement only when OK is tapped. Cancelling the dialog leaves the stored
     * value unchanged.
     */
    public void m_ConfirmVersionDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Just a sec...");
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setMessage("Recent updates took place on the watch app. Please download the latest version on the Garmin Connect IQ store, otherwise the communication may fail.\n\nThis message will not be shown again.");
        dialog.setCancelable(true);
        dialog.setPositiveButton("OK, I got it.",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        m_ConfirmVersion();
                        dialog.dismiss();
                    }
                });
        dialog.create().show();
    }
    /**
     * Saves VERSION_COMPATIBLE under LAST_VERSION_CONFIRMED in the same default preferences the
     * slots use. apply writes asynchronously.
     */
    public void m_ConfirmVersion() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(LAST_VERSION_CONFIRMED, VERSION_COMPATIBLE);
        editor.apply();
    }

    public void btnSend_onClick(View v) {
        // Same one-second debounce as Add, sharing mLastClickTime.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        sendMessageToWatchAll();
    }
    /**
     * Only coordinates go to the watch. Addresses stay on the phone. Each value is boxed as a
     * Float from the float field, and m_UNLOCKED is always sent as Integer 0.
     */
    public void sendMessageToWatchAll() {
        final HashMap<Object, Object> m_Settings = new HashMap<Object, Object>();
        m_Settings.put("m_Location_01_lat",m_Location_01_lat);
        m_Settings.put("m_Location_01_lon",m_Location_01_lon);
        m_Settings.put("m_Location_02_lat",m_Location_02_lat);
        m_Settings.put("m_Location_02_lon",m_Location_02_lon);
        m_Settings.put("m_Location_03_lat",m_Location_03_lat);
        m_Settings.put("m_Location_03_lon",m_Location_03_lon);
        m_Settings.put("m_Location_04_lat",m_Location_04_lat);
        m_Settings.put("m_Location_04_lon",m_Location_04_lon);
        m_Settings.put("m_Location_05_lat",m_Location_05_lat);
        m_Settings.put("m_Location_05_lon",m_Location_05_lon);
        m_Settings.put("m_Location_06_lat",m_Location_06_lat);
        m_Settings.put("m_Location_06_lon",m_Location_06_lon);
        m_Settings.put("m_Location_07_lat",m_Location_07_lat);
        m_Settings.put("m_Location_07_lon",m_Location_07_lon);
        m_Settings.put("m_Location_08_lat",m_Location_08_lat);
        m_Settings.put("m_Location_08_lon",m_Location_08_lon);
        m_Settings.put("m_Location_09_lat",m_Location_09_lat);
        m_Settings.put("m_Location_09_lon",m_Location_09_lon);
        m_Settings.put("m_UNLOCKED",0);
        m_SendHashMapToDevice(m_Settings);
        // The toast appears right after the send call, whether or not m_SendHashMapToDevice
        // reported success.
        Toast.makeText(getApplicationContext(),"Sending to watch...", Toast.LENGTH_LONG).show();
    }
    /**
     * Must write the same keys onCreate reads. apply queues the write, so the in-memory fields are
     * the current values until it completes.
     */
    private void m_StoreLocationsAsSharedPref() {
        SharedPreferences prf = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = prf.edit();
        edit.putString("m_Location_01_add",m_Location_01_add);
        edit.putFloat("m_Location_01_lat",m_Location_01_lat);
        edit.putFloat("m_Location_01_lon",m_Location_01_lon);
        edit.putString("m_Location_02_add",m_Location_02_add);
        edit.putFloat("m_Location_02_lat",m_Location_02_lat);
        edit.putFloat("m_Location_02_lon",m_Location_02_lon);
        edit.putString("m_Location_03_add",m_Location_03_add);
        edit.putFloat("m_Location_03_lat",m_Location_03_lat);
        edit.putFloat("m_Location_03_lon",m_Location_03_lon);
        edit.putString("m_Location_04_add",m_Location_04_add);
        edit.putFloat("m_Location_04_lat",m_Location_04_lat);
        edit.putFloat("m_Location_04_lon",m_Location_04_lon);
        edit.putString("m_Location_05_add",m_Location_05_add);
        edit.putFloat("m_Location_05_lat",m_Location_05_lat);
        edit.putFloat("m_Location_05_lon",m_Location_05_lon);
        edit.putString("m_Location_06_add",m_Location_06_add);
        edit.putFloat("m_Location_06_lat",m_Location_06_lat);
        edit.putFloat("m_Location_06_lon",m_Location_06_lon);
        edit.putString("m_Location_07_add",m_Location_07_add);
        edit.putFloat("m_Location_07_lat",m_Location_07_lat);
        edit.putFloat("m_Location_07_lon",m_Location_07_lon);
        edit.putString("m_Location_08_add",m_Location_08_add);
        edit.putFloat("m_Location_08_lat",m_Location_08_lat);
        edit.putFloat("m_Location_08_lon",m_Location_08_lon);
        edit.putString("m_Location_09_add",m_Location_09_add);
        edit.putFloat("m_Location_09_lat",m_Location_09_lat);
        edit.putFloat("m_Location_09_lon",m_Location_09_lon);
        edit.apply();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        m_DestroyConnectIQ();
    }
    /**
     * getInstance with WIRELESS selects the Bluetooth connection. initialize's second argument
     * asks the SDK to show its own UI where needed, and the listener receives onSdkReady or
     * onInitializeError later. The return value only reports whether these calls threw.
     */
    private boolean m_InitializeConnectIQ() {
        boolean     m_IsInitialized = true;
        try {
            mMyApp = new IQApp(myAppID);
            mConnectIQ = ConnectIQ.getInstance(this, ConnectIQ.IQConnectType.WIRELESS);
            mConnectIQ.initialize(this, true, this);
        } catch (Exception ex) {
            m_IsInitialized = false;
            Toast.makeText(getApplicationContext(),"Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
        }
        return m_IsInitialized;
    }
    /**
     * Returns true once sendMessage accepts the request without throwing. The status listener is
     * empty, so the actual delivery outcome is not reported anywhere.
     */
    private boolean m_SendHashMapToDevice(HashMap<Object, Object> m_HashMap) {
        boolean   m_WasSent = false;
        try {
            mConnectIQ.sendMessage(mDevice, mMyApp, m_HashMap, new ConnectIQ.IQSendMessageListener() {
                @Override
                public void onMessageStatus(IQDevice device, IQApp app, final ConnectIQ.IQMessageStatus status) {
                }
            });
            m_WasSent = true;
        } catch (InvalidStateException ex) {
            Toast.makeText(getApplicationContext(),"ConnectIQ is not in a valid state", Toast.LENGTH_LONG).show();
        } catch (ServiceUnavailableException ex) {
            Toast.makeText(getApplicationContext(),"ConnectIQ service is unavailable.   Is Garmin Connect Mobile installed and running?", Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(),"Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
        }
        return m_WasSent;
    }

    private void m_DestroyConnectIQ() {
        try {
            // Unregistering before shutdown drops every device and application listener. An
            // InvalidStateException here, for example when the SDK never became ready, is ignored.
            mConnectIQ.unregisterAllForEvents();
            mConnectIQ.shutdown(this);
        } catch (InvalidStateException ex) {
            // do nothing
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(),"Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * With no known devices nothing is selected. With exactly one, it is chosen and registered at
     * once. With several, the user picks from a dialog whose labels are built in list order, so
     * the tapped index maps back into mDevices.
     */
    private void populateDeviceList() {
        try {
            mDevices = mConnectIQ.getKnownDevices();
            if ((null != mDevices) && (!mDevices.isEmpty())) {
                if (mDevices.size() > 1) {
                    final int len = mDevices.size();
                    final String[] list = new String[len];
                    for (int index = 0; index < len; index++) {
                        final IQDevice device = mDevices.get(index);
                        list[index] = device.getFriendlyName();
                    }
                    m_ShowChooseDeviceDialog(list);
                } else {
                    mDevice = mDevices.get(0);
                    // Passes the chosen device's friendly name to
                    // MainActivity.m_SaveGarminDeviceFriendlyName before registering.
                    MainActivity.m_SaveGarminDeviceFriendlyName(mDevice.getFriendlyName());
                    registerWithDevice();
                }
            }
        } catch (InvalidStateException ex) {
            // do nothing
        } catch (ServiceUnavailableException ex) {
            // do nothing
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(),"Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Not cancelable, so the dialog stays until one device is tapped. The tapped position indexes
     * mDevices directly.
     */
    private void m_ShowChooseDeviceDialog(String[] list) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(false);
        builder.setTitle("Choose the device which will receive the data");
        builder.setItems(list, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDevice = mDevices.get(which);
                MainActivity.m_SaveGarminDeviceFriendlyName(mDevice.getFriendlyName());
                registerWithDevice();
            }
        });
        builder.show();
    }
    @Override
    public void onSdkReady() {
        // The flag is set before populateDeviceList because registerWithDevice returns early while
        // it is false.
        mSdkReady = true;
        try {
            populateDeviceList();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(),"Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onInitializeError(final ConnectIQ.IQSdkErrorStatus errStatus) {
        mSdkReady = false;
    }
    @Override
    public void onSdkShutDown() {
        mSdkReady = false;
    }
    /**
     * Undoes device events and, when mMyApp exists, application events for the current mDevice. It
     * must run before mDevice is replaced, or the old registrations would stay in place.
     */
    private void unregisterWithDevice() {
        if ((null != mDevice) && (mSdkReady)) {
            try {
                mConnectIQ.unregisterForDeviceEvents(mDevice);
                if (mMyApp != null) {
                    mConnectIQ.unregisterForApplicationEvents(mDevice, mMyApp);
                }
            } catch (InvalidStateException ex) {
                // do nothing
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(),"Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Three independent try blocks make one failed call skip none of the others. The calls
     * register device events, request app info (answered in onApplicationInfoReceived or
     * onApplicationNotInstalled) and register for app events.
     */
    private void registerWithDevice() {
        if ((null != mDevice) && (mSdkReady)) {
            try {
                mConnectIQ.registerForDeviceEvents(mDevice, this);
            } catch (InvalidStateException ex) {
                // do nothing
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(),"Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
            }
            try {
                mConnectIQ.getApplicationInfo(myAppID, mDevice, this);
            } catch (InvalidStateException | ServiceUnavailableException ex) {
                // do nothing
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(),"Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
            }
            try {
                mConnectIQ.registerForAppEvents(mDevice, mMyApp, this);
            } catch (InvalidStateException ex) {
                Toast.makeText(this, "ConnectIQ is not in a valid state", Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(),"Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Required by IQDeviceEventListener. Status changes are not acted on.
     */
    @Override
    public void onDeviceStatusChanged(IQDevice device, IQDevice.IQDeviceStatus status) {
    }

    /**
     * Required by OnItemSelectedListener. The current device is kept.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Switches the target device from an adapter selection. The old device is unregistered first,
     * and the new position indexes mDevices.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            unregisterWithDevice();
            mDevice = mDevices.get(position);
            MainActivity.m_SaveGarminDeviceFriendlyName(mDevice.getFriendlyName());
            registerWithDevice();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(),"Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Indexes MainActivity.APP_NAME_ARRAY with m_GetAppNumber's result, so callers must first make
     * sure that result is not -1.
     */
    private String m_GetAppName() {
        String  m_AppName       = "";
        int     app_number      = 0;
        app_number              = m_GetAppNumber();
        m_AppName               = MainActivity.APP_NAME_ARRAY[app_number];
        return m_AppName;
    }
    /**
     * Same lookup as m_GetAppName, using the parallel APP_ICON_ARRAY.
     */
    private int m_GetAppIcon() {
        int   m_AppIcon         = 0;
        int   app_number        = 0;
        app_number              = m_GetAppNumber();
        m_AppIcon               = MainActivity.APP_ICON_ARRAY[app_number];
        return m_AppIcon;
    }
    /**
     * Linear search for the exact string "World Clock". It returns the first matching index, or -1
     * when the name is absent.
     */
    private int m_GetAppNumber() {
        int   m_app_number       = -1;
        int   app_number         = 0;
        for (final String application_name : MainActivity.APP_NAME_ARRAY) {
            if ("World Clock".equals(application_name)) {
                m_app_number = app_number;
                break;
            }
            app_number++;
        }
        return m_app_number;
    }

    /**
     * Required callback. The installed app's info is not used.
     */
    @Override
    public void onApplicationInfoReceived(IQApp app) {
    }

    @Override
    public void onApplicationNotInstalled(String applicationId) {
        final int m_AppNumber               = m_GetAppNumber();
        if (m_AppNumber >= 0) {
            final AlertDialog.Builder dialog  = new AlertDialog.Builder(this);
            dialog.setTitle("\"" + m_GetAppName() + "\"" + " is not installed on your Garmin.");
            dialog.setIcon(m_GetAppIcon());
            dialog.setMessage(m_GetAppName() + " is not installed on your Garmin. Do you want to open the download page?");
            dialog.setCancelable(true);
            dialog.setNegativeButton("No, thanks.",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            dialog.setPositiveButton("Yes, please.",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            m_OpenWebPage("https://apps.garmin.com/en-US/apps/" + MainActivity.INFOACTIVITYFOR_PAGE[m_AppNumber]);
                        }
                    });
            dialog.create().show();
        }
    }

    /**
     * Required callback. Messages from the watch are ignored.
     */
    @Override
    public void onMessageReceived(IQDevice device, IQApp app, List<Object> message, ConnectIQ.IQMessageStatus status) {
    }
}
