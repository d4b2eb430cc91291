/*
 * Keeps one route as '>'-terminated entries in m_Route_str. Every change goes through m_SetRoute,
 * which also writes the file and redraws the list. m_NewPoint turns input into a point held in
 * m_PendingPoint, then either appends it bare or requests the walking leg from the route's last
 * point. The answer flows through m_ReadLeg_* and m_OfferLeg into m_AddLeg or m_AddPointOnly.
 * Saved routes go through SavedRoutesManager and return in onActivityResult. Sending needs
 * ConnectIQ initialized, onSdkReady fired and a device chosen; a message refused for an invalid
 * state is kept and retried once after a fresh initialize.
 */
package com.jaldaren.r485.mapsr485companion;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.garmin.android.connectiq.ConnectIQ;
import com.garmin.android.connectiq.IQApp;
import com.garmin.android.connectiq.IQDevice;
import com.garmin.android.connectiq.exception.InvalidStateException;
import com.garmin.android.connectiq.exception.ServiceUnavailableException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Route maker of the route apps (0, 1, 2, 3, 6 and 7). The route is a list of points kept in the
 * file route_r485 in SavedRoutesManager's format ("lat,lon[,instruction]>" entries). A new point
 * is added alone or with the leg that openrouteservice or Google calculates from the last point,
 * as the options say; the route is saved, loaded and sent to the watch app.
 */
public class MainActivityRouteMaker2 extends AppCompatActivity implements ConnectIQ.ConnectIQListener, ConnectIQ.IQApplicationInfoListener,
        ConnectIQ.IQDeviceEventListener, ConnectIQ.IQApplicationEventListener {

    /** The remembered watch, as the options show it. */
    public static String DEVICE_FRIENDLY_NAME = "Other";
    /** 0 "Automatic", 1 "Automatic, and skip pop-up window", 2 "Add only the selected point". */
    public static int ROUTE_CALCULATION_MODE = 0;
    /** Raised by the options when the provider changed: the route is then cleared. */
    public static boolean m_ResetRouteAfterChangingOptions = false;

    /**
     * Holds the current route so it survives restarts. m_SaveRoute refuses this name and
     * LIST_OF_SAVED_ROUTES_FILENAME, so a saved route cannot overwrite either file.
     */
    private static final String CURRENT_ROUTE_FILENAME = "route_r485";
    /**
     * The saved route names, each followed by '>', e.g. "home>work>".
     */
    private static final String LIST_OF_SAVED_ROUTES_FILENAME = "saves_r485";
    /**
     * Sent as the api_key query parameter of each openrouteservice request.
     */
    private static final String OPENROUTESERVICE_API_KEY = "YOUR_OPENROUTESERVICE_API_KEY";
    /**
     * Both defaults are used when the preferences hold no base URL of their own; the request path
     * and query are appended to them.
     */
    private static final String OPENROUTESERVICE_URL_DEFAULT = "https://api.openrouteservice.org";
    private static final String GOOGLE_DIRECTIONS_URL_DEFAULT = "https://maps.googleapis.com";
    /**
     * Tells the options' result apart from SavedRoutesManager.ROUTE_MANAGER_REQUEST_CODE in
     * onActivityResult.
     */
    private static final int OPTIONS_REQUEST = 4851;
    /** The watch app of each route app, by app number. */
    private static final String[][] ROUTE_APP_IDS = {{"0", "YOUR_MAPSR485_APP_ID"}, {"1", "YOUR_OUTDOORMASTER_APP_ID"},
            {"2", "YOUR_DIRECTIONS_APP_ID"}, {"3", "YOUR_ROUTEPLANNER_APP_ID"}, {"6", "YOUR_ROUTEDATAFIELD_APP_ID"},
            {"7", "YOUR_WAYPOINTSDATAFIELD_APP_ID"}};

    /**
     * The last openrouteservice answer, read by the runnable below, so it must be set before that
     * runnable runs.
     */
    JSONObject result_openrouteservice;
    /**
     * Bound to the main looper, so runnables posted from the probe thread in
     * m_CalculateRoute_openrouteservice_testURL run on the UI thread, where toasts and views may
     * be touched.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Takes the same path as the Google listener: parse, offer, or fall back to the bare point
     * when the JSON lacks an expected field.
     */
    final Runnable m_ProcessResult_openrouteservice_RunnableCode = new Runnable() {
        @Override
        public void run() {
            try {
                m_OfferLeg(m_ReadLeg_openrouteservice(result_openrouteservice));
            } catch (JSONException e) {
                m_NoRouteFound();
            }
        }
    };
    /**
     * 0 is off and 1 is on; in this class only m_Debug changes it.
     */
    int m_DebugMode = 0;
    String m_DebugInfo = "";
    private int m_DebugCount = 0;

    /**
     * The route app served, from INTENT_APP_NUMBER. It indexes MainActivity's name, icon and store
     * page arrays.
     */
    private int m_AppNumber = 0;
    /**
     * The watch app id for m_AppNumber, taken from ROUTE_APP_IDS; it stays empty if the number has
     * no row there.
     */
    private String mAppID = "";
    private String m_Route_str = "";
    /** The point that waits for its leg: "lat,lon". */
    private String m_PendingPoint = "";
    /**
     * 1 selects Google; any other value selects openrouteservice.
     */
    private int m_Provider = 0;
    /**
     * Created on the first leg request and reused for every later one.
     */
    private RequestQueue m_RequestQueue;

    private ConnectIQ mConnectIQ;
    private boolean mSdkReady;
    private List<IQDevice> mDevices;
    /**
     * Null until populateDeviceList or the device dialog picks a device.
     */
    private IQDevice mDevice;
    private IQApp mMyApp;
    /** A message that waits for ConnectIQ, which another screen shut down, to be ready again. */
    private HashMap<Object, Object> m_MessageAfterInitialize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_route_maker2);
        Intent intent = getIntent();
        // Defaults to 0, the first route app, when the extra is missing.
        m_AppNumber = intent.getIntExtra("INTENT_APP_NUMBER", 0);
        // Rows are keyed by the app number as text, hence parseInt; the row {"6", ...} matches app
        // 6.
        for (String[] appID : ROUTE_APP_IDS)
            if (Integer.parseInt(appID[0]) == m_AppNumber)
                mAppID = appID[1];
        ((TextView) findViewById(R.id.lblRouteMakerTitle)).setText(MainActivity.APP_NAME_ARRAY[m_AppNumber]);
        // Only Outdoor Master has the Nine data screens.
        findViewById(R.id.btnNineLayout).setVisibility(m_AppNumber == 1 ? View.VISIBLE : View.GONE);
        m_ReadSettings();
        // On a first run the file is missing, m_ReadFile returns "", and the route starts empty.
        // ConnectIQ is started next, and its readiness arrives later in onSdkReady.
        m_Route_str = m_ReadFile(CURRENT_ROUTE_FILENAME);
        m_ShowRoute();
        m_InitializeConnectIQ();

        String savedRoute = intent.getStringExtra("LOAD_ROUTE_INTENT_FILENAME");
        String nextPoint = intent.getStringExtra("ROUTE_MAKER_NEXT_POINT");
        // A saved route to load wins over a shared point. The load is asked of SavedRoutesManager,
        // and its answer replaces the route in onActivityResult.
        if (savedRoute != null)
            m_RequestSavedRoutes(SavedRoutesManager.ROUTE_MANAGER_INTENT_ACTION_GET_ROUTE_STR_WIDGET, savedRoute);
        else if (nextPoint != null)
            m_NewPoint(nextPoint);
    }

    private void m_ReadSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // m_UseDevice stores a newly chosen name through MainActivity and then calls this method
        // again, so the label shows it.
        DEVICE_FRIENDLY_NAME = prefs.getString("SHARED_PREF_DEVICE_NAME", "Other");
        m_Provider = prefs.getInt("SHARED_PREF_ROUTE_CALCULATION_PROVIDER", 0);
        // Indexed by ROUTE_CALCULATION_MODE, which must be 0 to 2.
        String[] modes = {"Automatic", "Automatic, and skip pop-up window", "Add only the selected point"};
        ((TextView) findViewById(R.id.lblRouteOptions)).setText("Device: " + DEVICE_FRIENDLY_NAME + "\nMode: "
                + modes[ROUTE_CALCULATION_MODE] + "\nProvider: " + (m_Provider == 1 ? "Google Maps" : "openrouteservice"));
    }

    /*----------------------------- THE ROUTE ----------------------------------------*/
    private void m_ShowRoute() {
        // The route parser yields one label per entry, and each label takes its own line.
        List<String> labels = new SavedRoutesManager.M_ReadLatiLong_ALL_str(m_Route_str).invoke().getaCurrentLatiLong_all_str_list();
        StringBuilder text = new StringBuilder();
        for (String label : labels)
            text.append(label).append("\n");
        ((TextView) findViewById(R.id.lblRoute)).setText(text.toString());
    }

    private void m_SetRoute(String route) {
        // Field, file and display are updated together; the file write is what lets onCreate
        // restore the route.
        m_Route_str = route;
        m_WriteFile(CURRENT_ROUTE_FILENAME, m_Route_str);
        m_ShowRoute();
    }

    private String m_ReadFile(String filename) {
        StringBuilder content = new StringBuilder();
        // Lines are joined without separators. A missing file raises FileNotFoundException, which
        // is an IOException, so the result is "".
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(openFileInput(filename)))) {
            String line;
            while ((line = reader.readLine()) != null)
                content.append(line);
        } catch (IOException e) {
        }
        return content.toString();
    }

    private void m_WriteFile(String filename, String content) {
        // MODE_PRIVATE replaces the file's previous content rather than appending.
        try (OutputStreamWriter writer = new OutputStreamWriter(openFileOutput(filename, MODE_PRIVATE))) {
            writer.write(content);
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), "Error saving " + filename, Toast.LENGTH_LONG).show();
        }
    }

    /** Commas and '>' separate the fields and entries of the route, so they leave the instruction. */
    private static String m_Entry(double lat, double lon, String instruction) {
        // Locale.US keeps '.' as the decimal mark, so the only commas are field separators. For
        // example, 48.1234567, 11.5 and "Turn left, then >" give "48.123457,11.500000,Turn left
        // then  ".
        String entry = String.format(Locale.US, "%.6f,%.6f", lat, lon);
        return instruction.isEmpty() ? entry : entry + "," + instruction.replace(",", " ").replace(">", " ");
    }

    public void btnAddPoint_onClick(View v) {
        m_NewPoint(((EditText) findViewById(R.id.txtPoint)).getText().toString());
    }

    /**
     * A point typed as "lat,lon" or an address. The first one starts the route; the next ones are
     * added with their leg, unless the mode adds the bare point.
     */
    private void m_NewPoint(String text) {
        // The text gets a closing '>' so the route parser reads it as one entry. Exactly one
        // parsed point means coordinates were typed; for example, "48.1,11.5" becomes
        // "48.100000,11.500000".
        SavedRoutesManager.M_ReadLatiLong_ALL_str typed = new SavedRoutesManager.M_ReadLatiLong_ALL_str(text.trim() + ">").invoke();
        String point;
        if (typed.getaLats().size() == 1) {
            point = m_Entry(typed.getaLats().get(0), typed.getaLons().get(0), "");
        } else {
            List<Address> found = null;
            try {
                // Anything else is treated as an address. getFromLocationName throws IOException
                // when the lookup fails and IllegalArgumentException on bad input, and both end in
                // "Invalid input" just like an empty result.
                found = new Geocoder(this).getFromLocationName(text, 1);
            } catch (IOException | IllegalArgumentException e) {
            }
            if (found == null || found.isEmpty()) {
                Toast.makeText(getApplicationContext(), "Invalid input", Toast.LENGTH_LONG).show();
                return;
            }
            point = m_Entry(found.get(0).getLatitude(), found.get(0).getLongitude(), "");
        }
        // Kept in a field because the bare-point and leg paths may run later, from a dialog button
        // or a network callback.
        m_PendingPoint = point;
        SavedRoutesManager.M_ReadLatiLong_ALL_str route = new SavedRoutesManager.M_ReadLatiLong_ALL_str(m_Route_str).invoke();
        // A first point has no leg to calculate, and mode 2 never asks for one.
        if (route.getaLats().isEmpty() || ROUTE_CALCULATION_MODE == 2) {
            m_AddPointOnly();
            return;
        }
        // The leg is requested from the route's last entry.
        int last = route.getaLats().size() - 1;
        m_CalculateRoute(route.getaLats().get(last), route.getaLons().get(last), point);
    }

    private void m_AddPointOnly() {
        // Every entry ends with '>', so appending keeps the format: "" plus "1.000000,2.000000"
        // gives "1.000000,2.000000>".
        m_SetRoute(m_Route_str + m_PendingPoint + ">");
    }

    /** One request for the leg from the last point to the pending one, with the chosen provider. */
    private void m_CalculateRoute(float fromLat, float fromLon, String to) {
        // to comes from m_Entry with no instruction, so the split gives exactly [lat, lon].
        String[] toLatLon = to.split(",");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (m_RequestQueue == null)
            m_RequestQueue = Volley.newRequestQueue(this);
        if (m_Provider == 1) {
            // Google takes lat,lng in both origin and destination.
            final String url = prefs.getString("SHARED_PREF_GOOGLE_DIRECTIONS_URL", GOOGLE_DIRECTIONS_URL_DEFAULT)
                    + "/maps/api/directions/json?mode=walking&origin=" + fromLat + "," + fromLon
                    + "&destination=" + toLatLon[0] + "," + toLatLon[1] + "&key=" + BuildConfig.MAPS_API_KEY;
            m_RequestQueue.add(new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        m_OfferLeg(m_ReadLeg_Google(response));
                    } catch (JSONException e) {
                        m_NoRouteFound();
                    }
                }
            }, new MainActivityRouteMaker2ErrorListener(this, url)));
        } else {
            // openrouteservice takes lon,lat instead: a leg from 48.1, 11.5 to "48.2,11.6" becomes
            // start=11.5,48.1 and end=11.6,48.2.
            final String url = prefs.getString("SHARED_PREF_OPENROUTESERVICE_URL", OPENROUTESERVICE_URL_DEFAULT)
                    + "/v2/directions/foot-walking?api_key=" + OPENROUTESERVICE_API_KEY
                    + "&start=" + fromLon + "," + fromLat + "&end=" + toLatLon[1] + "," + toLatLon[0];
            // The answer goes to MainActivityRouteMaker2ResponseListener, which gets this
            // activity. Failed requests of both providers go to
            // MainActivityRouteMaker2ErrorListener together with the URL.
            m_RequestQueue.add(new JsonObjectRequest(Request.Method.GET, url, null,
                    new MainActivityRouteMaker2ResponseListener(this), new MainActivityRouteMaker2ErrorListener(this, url)));
        }
    }

    /** The GeoJSON answer: the line's points, each step's instruction on its first point. */
    private List<String> m_ReadLeg_openrouteservice(JSONObject answer) throws JSONException {
        // Only the first feature and its first segment are read. A missing key throws
        // JSONException, which the callers turn into m_NoRouteFound.
        JSONObject feature = answer.getJSONArray("features").getJSONObject(0);
        JSONArray coordinates = feature.getJSONObject("geometry").getJSONArray("coordinates");
        JSONArray steps = feature.getJSONObject("properties").getJSONArray("segments").getJSONObject(0).getJSONArray("steps");
        String[] instructions = new String[coordinates.length()];
        // way_points[0] is a step's first index into coordinates, and when two steps start at the
        // same index the first one keeps it. For example, way_points [0,3] and [3,7] put
        // instructions on entries 0 and 3 only.
        for (int i = 0; i < steps.length(); i++) {
            int first = steps.getJSONObject(i).getJSONArray("way_points").getInt(0);
            if (instructions[first] == null)
                instructions[first] = steps.getJSONObject(i).getString("instruction");
        }
        List<String> leg = new ArrayList<>();
        // GeoJSON coordinates are [lon, lat], hence index 1 before index 0.
        for (int i = 0; i < coordinates.length(); i++)
            leg.add(m_Entry(coordinates.getJSONArray(i).getDouble(1), coordinates.getJSONArray(i).getDouble(0),
                    instructions[i] == null ? "" : instructions[i]));
        return leg;
    }

    /** Google's answer: each step's start with its instruction, then the end of the last step. */
    private List<String> m_ReadLeg_Google(JSONObject answer) throws JSONException {
        JSONArray steps = answer.getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0).getJSONArray("steps");
        List<String> leg = new ArrayList<>();
        // Each step adds one entry at its start, with HTML tags stripped from its instruction; a
        // missing instruction gives "".
        for (int i = 0; i < steps.length(); i++) {
            JSONObject start = steps.getJSONObject(i).getJSONObject("start_location");
            leg.add(m_Entry(start.getDouble("lat"), start.getDouble("lng"),
                    steps.getJSONObject(i).optString("html_instructions").replaceAll("<[^>]*>", "")));
        }
        // The last step's end closes the leg, so n steps give n + 1 entries. An empty steps array
        // makes getJSONObject(-1) throw, which ends as "No route found".
        JSONObject end = steps.getJSONObject(steps.length() - 1).getJSONObject("end_location");
        leg.add(m_Entry(end.getDouble("lat"), end.getDouble("lng"), ""));
        return leg;
    }

    private void m_NoRouteFound() {
        Toast.makeText(getApplicationContext(), "No route found", Toast.LENGTH_LONG).show();
        // Falls back to the bare point, so the chosen point is still added.
        m_AddPointOnly();
    }

    /** Mode 1 adds the leg at once; mode 0 shows it first. */
    private void m_OfferLeg(final List<String> leg) {
        // Mode 2 never reaches here, because m_NewPoint adds its point directly.
        if (ROUTE_CALCULATION_MODE == 1) {
            m_AddLeg(leg);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Route calculated");
        builder.setIcon(R.mipmap.ic_launcher);
        // The dialog lists every entry of the leg. Dismissing it without pressing a button adds
        // nothing.
        builder.setMessage("The leg to the new point has " + leg.size() + " points:\n\n" + String.join("\n", leg) + "\n\nAdd it to the route?");
        builder.setPositiveButton("Yes, add it", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                m_AddLeg(leg);
            }
        });
        builder.setNegativeButton("Only the point", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                m_AddPointOnly();
            }
        });
        builder.create().show();
    }

    /** The leg starts at the route's last point, which takes the leg's first entry and its instruction. */
    private void m_AddLeg(List<String> leg) {
        // Cleared while the leg was on its way: the new point starts the route alone.
        if (m_Route_str.isEmpty()) {
            m_AddPointOnly();
            return;
        }
        // Drops the route's last entry: first the final '>' is cut, then everything after the
        // previous '>'. Example: "A>B>" becomes "A>B", then "A>", and appending the leg "B2", "C"
        // gives "A>B2>C>". With a single entry "A>", lastIndexOf gives -1, the cut reaches index
        // 0, and the route becomes the leg alone.
        String route = m_Route_str.substring(0, m_Route_str.length() - 1);
        route = route.substring(0, route.lastIndexOf('>') + 1);
        for (String entry : leg)
            route += entry + ">";
        m_SetRoute(route);
    }

    /**
     * After a failed request: asks the same address once more, off the main thread, only to show
     * what the service answered, then adds the bare point. The request is not queued again.
     */
    public void m_CalculateRoute_openrouteservice_testURL(final String url) {
        // A thread of its own, because Android forbids network calls on the main thread; the
        // result comes back through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String answer;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    int code = connection.getResponseCode();
                    // Codes of 400 and up carry their text on the error stream, the others on the
                    // input stream; either body may be null.
                    InputStream body = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    StringBuilder text = new StringBuilder(code + " ");
                    if (body != null)
                        try (BufferedReader reader = new BufferedReader(new InputStreamReader(body))) {
                            String line;
                            while ((line = reader.readLine()) != null)
                                text.append(line);
                        }
                    answer = text.toString();
                } catch (IOException e) {
                    answer = "no answer (" + e.getClass().getSimpleName() + ")";
                }
                // At most 100 characters are shown: the status code, a space and the start of the
                // body.
                final String shown = answer.length() > 100 ? answer.substring(0, 100) : answer;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "The route service answered: " + shown + "\nOnly the point is added.", Toast.LENGTH_LONG).show();
                        // Runs on the main thread, like every other route change.
                        m_AddPointOnly();
                    }
                });
            }
        }).start();
    }

    public void m_Debug(View v) {
        // The first eight taps only count; the ninth and every later tap set debug mode and show
        // the toast.
        if (m_DebugCount < 8) {
            m_DebugCount++;
        } else {
            m_DebugMode = 1;
            Toast.makeText(getApplicationContext(), "Debug mode", Toast.LENGTH_LONG).show();
        }
    }

    public void m_CopyToClipBoard(String text_to_copy) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The label is only a random number's text; the clip replaces the previous primary clip.
        ClipData clip = ClipData.newPlainText(Double.toString(Math.random()), text_to_copy);
        clipboard.setPrimaryClip(clip);
    }

    public void btnClearRoute_onClick(View v) {
        // Empties the field, the file route_r485 and the shown list together.
        m_SetRoute("");
    }

    /*----------------------------- OPTIONS ----------------------------------------*/
    public void btnOptions_onClick(View v) {
        // The result comes back in onActivityResult under OPTIONS_REQUEST.
        startActivityForResult(new Intent(this, MainActivityRouteMakerOptions.class), OPTIONS_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled result from either screen changes nothing.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == OPTIONS_REQUEST) {
            m_ReadSettings();
            if (m_ResetRouteAfterChangingOptions) {
                // The flag is lowered before clearing, so one change of provider clears the route
                // once.
                m_ResetRouteAfterChangingOptions = false;
                m_SetRoute("");
            }
        } else if (requestCode == SavedRoutesManager.ROUTE_MANAGER_REQUEST_CODE && data != null) {
            // A file list answers a list request, and a route string answers a load. An empty
            // route string means the file was not found, and a result with neither extra does
            // nothing.
            String names = data.getStringExtra(SavedRoutesManager.ROUTE_MANAGER_INTENT_RETURN_FILE_LIST);
            String route = data.getStringExtra(SavedRoutesManager.ROUTE_MANAGER_INTENT_RETURN_ROUTE_STR_WIDGET);
            if (names != null)
                m_ChooseSavedRoute(SavedRoutesManager.m_ReadFileNames_List(names));
            else if (route != null && !route.isEmpty())
                m_SetRoute(route);
            else if (route != null)
                Toast.makeText(getApplicationContext(), "Route not found", Toast.LENGTH_LONG).show();
        }
    }

    /*----------------------------- SAVE AND LOAD ----------------------------------------*/
    public void btnSaveRoute_onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Save the route as:");
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                m_SaveRoute(input.getText().toString().trim());
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /** The route goes to a file of its name, and the name to the list of saved routes. */
    private void m_SaveRoute(String name) {
        // A '>' would split the name list, and '/' is refused in openFileOutput file names. The
        // two working files must not be overwritten.
        if (name.isEmpty() || name.contains(">") || name.contains("/") || name.equals(CURRENT_ROUTE_FILENAME) || name.equals(LIST_OF_SAVED_ROUTES_FILENAME)) {
            Toast.makeText(getApplicationContext(), "Invalid name", Toast.LENGTH_LONG).show();
            return;
        }
        // The route file is written first, then the name list. The name is added only once, so
        // saving "home" again rewrites the route but leaves "home>work>" as it is, while "park"
        // makes the list "home>work>park>".
        m_WriteFile(name, m_Route_str);
        String names = m_ReadFile(LIST_OF_SAVED_ROUTES_FILENAME);
        if (!SavedRoutesManager.m_ReadFileNames_List(names).contains(name))
            m_WriteFile(LIST_OF_SAVED_ROUTES_FILENAME, names + name + ">");
        Toast.makeText(getApplicationContext(), "Saved: " + name, Toast.LENGTH_LONG).show();
    }

    public void btnLoadRoute_onClick(View v) {
        m_RequestSavedRoutes(SavedRoutesManager.ROUTE_MANAGER_INTENT_ACTION_GET_FILE_LIST, null);
    }

    private void m_RequestSavedRoutes(String action, String filename) {
        Intent intent = new Intent(this, SavedRoutesManager.class);
        intent.putExtra(SavedRoutesManager.ROUTE_MANAGER_INTENT_ACTION, action);
        // The filename is null for the list request.
        intent.putExtra(SavedRoutesManager.ROUTE_MANAGER_INTENT_PARAMETER_GET_IDX_FILENAME, filename);
        startActivityForResult(intent, SavedRoutesManager.ROUTE_MANAGER_REQUEST_CODE);
    }

    private void m_ChooseSavedRoute(final List<String> names) {
        if (names.isEmpty()) {
            Toast.makeText(getApplicationContext(), "No saved routes", Toast.LENGTH_LONG).show();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("Load a route")
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice starts a second request, for the route of that name; its
                        // answer returns through onActivityResult and replaces the current route.
                        m_RequestSavedRoutes(SavedRoutesManager.ROUTE_MANAGER_INTENT_ACTION_GET_ROUTE_STR_WIDGET, names.get(which));
                    }
                }).show();
    }

    /*----------------------------- OTHER SCREENS ----------------------------------------*/
    public void btnNineLayout_onClick(View v) {
        // ROUTEMAKERFOR carries the watch app id; onCreate shows this button only for Outdoor
        // Master.
        startActivity(new Intent(this, MainActivityNine.class).putExtra("ROUTEMAKERFOR", mAppID));
    }

    public void btnUnlockRouteMaker_onClick(View v) {
        m_OpenWebPage("https://play.google.com/store/apps/details?id=com.jaldaren.r485.mapsr485companion2");
    }

    public void btnDownloadRouteMaker_onClick(View v) {
        // m_AppNumber indexes MainActivity's store page array.
        m_OpenWebPage("https://apps.garmin.com/en-US/apps/" + MainActivity.INFOACTIVITYFOR_PAGE[m_AppNumber]);
    }

    /** The route's static map, on the options' map layer, with the key of the directions requests. */
    public void btnShowMap_onClick(View v) {
        // An empty URL means the route has no points yet.
        String url = SavedRoutesManager.m_BuildURLGoogleMaps(m_Route_str);
        if (url.isEmpty()) {
            Toast.makeText(getApplicationContext(), "The route has no points yet", Toast.LENGTH_LONG).show();
            return;
        }
        String[] mapTypes = {"roadmap", "hybrid", "satellite", "terrain"};
        // A stored map type code from 0 to 3; for example, 2 selects "satellite".
        int layer = PreferenceManager.getDefaultSharedPreferences(this).getInt("SHARED_PREF_MAPS_ACTIVITY_MAP_TYPE_CODE", 0);
        m_OpenWebPage(url + "&maptype=" + mapTypes[layer] + "&key=" + BuildConfig.MAPS_API_KEY);
    }

    private void m_OpenWebPage(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /*----------------------------- SEND ----------------------------------------*/
    public void btnSendRoute_onClick(View v) {
        SavedRoutesManager.M_ReadLatiLong_ALL_str route = new SavedRoutesManager.M_ReadLatiLong_ALL_str(m_Route_str).invoke();
        HashMap<Object, Object> data = new HashMap<>();
        // The three lists come from one parse of the route, with entry i at index i in each.
        data.put("m_Route_Lats", route.getaLats());
        data.put("m_Route_Lons", route.getaLons());
        data.put("m_Route_Instructions", route.getaInstructions());
        data.put("m_Unlock", 0);
        m_SendHashMapToDevice(data);
    }

    private void m_SendHashMapToDevice(HashMap<Object, Object> data) {
        try {
            // The status callback is empty, so the toast below follows the call's return rather
            // than the delivery.
            mConnectIQ.sendMessage(mDevice, mMyApp, data, new ConnectIQ.IQSendMessageListener() {
                @Override
                public void onMessageStatus(IQDevice device, IQApp app, ConnectIQ.IQMessageStatus status) {
                }
            });
            Toast.makeText(getApplicationContext(), "Message sent", Toast.LENGTH_LONG).show();
        } catch (InvalidStateException e) {
            // The ConnectIQ instance is shared: Nine shuts it down when it closes. It is started
            // again once, and the message goes when it is ready.
            if (m_MessageAfterInitialize == null) {
                // Kept only when nothing is pending. onSdkReady sends the message and then clears
                // the field, so a second InvalidStateException during that send shows the toast
                // instead of starting again.
                m_MessageAfterInitialize = data;
                m_InitializeConnectIQ();
            } else
                Toast.makeText(getApplicationContext(), "ConnectIQ is not in a valid state", Toast.LENGTH_LONG).show();
        } catch (ServiceUnavailableException e) {
            Toast.makeText(getApplicationContext(), "ConnectIQ service is unavailable.   Is Garmin Connect Mobile installed and running?", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
        }
    }

    /*------------------CONNECT IQ--------------------*/
    private void m_InitializeConnectIQ() {
        try {
            // The app id was fixed in onCreate, before the first call.
            mMyApp = new IQApp(mAppID);
            mConnectIQ = ConnectIQ.getInstance(this, ConnectIQ.IQConnectType.WIRELESS);
            // Completion arrives as onSdkReady or onInitializeError, with this activity as the
            // listener.
            mConnectIQ.initialize(this, true, this);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Events are unregistered before the shared instance shuts down; an
            // InvalidStateException here means it was already shut down.
            mConnectIQ.unregisterAllForEvents();
            mConnectIQ.shutdown(this);
        } catch (InvalidStateException e) {
            // already shut down
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
        }
    }

    private void populateDeviceList() {
        try {
            mDevices = mConnectIQ.getKnownDevices();
            if (mDevices != null && !mDevices.isEmpty()) {
                // A single known device is taken directly and several go to a dialog; with none,
                // mDevice keeps its previous value.
                if (mDevices.size() > 1) {
                    String[] names = new String[mDevices.size()];
                    for (int i = 0; i < names.length; i++)
                        names[i] = mDevices.get(i).getFriendlyName();
                    m_ShowChooseDeviceDialog(names);
                } else {
                    m_UseDevice(mDevices.get(0));
                }
            }
        } catch (InvalidStateException | ServiceUnavailableException e) {
            // ConnectIQ is not there: nothing can be sent
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
        }
    }

    private void m_ShowChooseDeviceDialog(String[] names) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        // Not cancelable, so the dialog closes only when a device is picked.
        builder.setCancelable(false);
        builder.setTitle("Choose the device which will receive the data");
        builder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                m_UseDevice(mDevices.get(which));
            }
        });
        builder.show();
    }

    private void m_UseDevice(IQDevice device) {
        mDevice = device;
        // The name is saved only if MainActivity has set its context; m_ReadSettings then reads it
        // back and refreshes the options label.
        MainActivity.m_SaveGarminDeviceFriendlyName(mDevice.getFriendlyName());
        m_ReadSettings();
        // Before the SDK is ready only the choice is kept, since event registration needs a ready
        // SDK.
        if (!mSdkReady)
            return;
        try {
            mConnectIQ.registerForDeviceEvents(mDevice, this);
            // The answer arrives as onApplicationInfoReceived or, when the app is missing on the
            // watch, as onApplicationNotInstalled.
            mConnectIQ.getApplicationInfo(mAppID, mDevice, this);
            mConnectIQ.registerForAppEvents(mDevice, mMyApp, this);
        } catch (InvalidStateException | ServiceUnavailableException e) {
            Toast.makeText(getApplicationContext(), "ConnectIQ is not in a valid state", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onApplicationNotInstalled(String applicationId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("\"" + MainActivity.APP_NAME_ARRAY[m_AppNumber] + "\" is not installed on your Garmin.");
        builder.setIcon(MainActivity.APP_ICON_ARRAY[m_AppNumber]);
        builder.setMessage(MainActivity.APP_NAME_ARRAY[m_AppNumber] + " is not installed on your Garmin. Do you want to open the download page?");
        builder.setCancelable(true);
        builder.setNegativeButton("No, thanks.", null);
        builder.setPositiveButton("Yes, please.", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reuses the download button's handler, which does not read its view.
                btnDownloadRouteMaker_onClick(null);
            }
        });
        builder.create().show();
    }

    @Override
    public void onMessageReceived(IQDevice device, IQApp app, List<Object> message, ConnectIQ.IQMessageStatus status) {
        StringBuilder text = new StringBuilder();
        // HashMap items are skipped; null items show as "<null> received" and the others one per
        // line.
        for (Object item : message)
            if (!(item instanceof HashMap))
                text.append(item == null ? "<null> received" : item + "\r\n");
        // An empty message gets its own text instead of an empty toast.
        Toast.makeText(getApplicationContext(), message.isEmpty() ? "Received an empty message from the application" : text.toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onApplicationInfoReceived(IQApp app) {
    }

    @Override
    public void onDeviceStatusChanged(IQDevice device, IQDevice.IQDeviceStatus status) {
    }

    @Override
    public void onInitializeError(ConnectIQ.IQSdkErrorStatus errStatus) {
        // Keeps m_UseDevice from registering until a later onSdkReady.
        mSdkReady = false;
    }

    @Override
    public void onSdkReady() {
        mSdkReady = true;
        // Devices are handled first, so a single device is set before the pending message is sent.
        // With several devices, the choice is still open in the dialog at that point.
        populateDeviceList();
        if (m_MessageAfterInitialize != null) {
            m_SendHashMapToDevice(m_MessageAfterInitialize);
            m_MessageAfterInitialize = null;
        }
    }

    @Override
    public void onSdkShutDown() {
        mSdkReady = false;
    }
}
