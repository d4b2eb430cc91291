/*
 * Start screen of the companion, built on parallel arrays indexed by app number. A tapped row's
 * position is that app number, and it goes to m_AppIntent, the one place that maps a number to a
 * screen and its extras. onCreate also reads the launching intent and acts on at most one of its
 * extras, in a fixed priority: open an app directly, offer the note apps for a shared text, offer
 * the route apps for a shared place, or open a route app with a saved route to load. Both choosers
 * turn the dialog row into an app number through ROUTE_APP_NUMBERS or NOTE_APP_NUMBERS and then
 * reuse m_AppIntent. m_AppContext is the state other screens reach, through the static
 * m_SaveGarminDeviceFriendlyName.
 */
package com.jaldaren.r485.mapsr485companion;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The start: lists the watch apps and opens the screen of the one that is tapped. It also takes
 * what ShortcutActivity and IntentActivity hand it (an app number, a shared text).
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Index i is app i in every array below, in the order of MainActivityInfo.INFOACTIVITYFOR_IMAGE.
     */
    public static final String[] APP_NAME_ARRAY = {
            "Maps r.485", "Outdoor Master", "Directions", "Route planner", "Maps Widget", "Maps Lite",
            "Route data field", "Waypoints data field", "World Clock", "Address Widget", "My Places Widget",
            "My Places App", "Charts (app)", "Charts (widget)", "Calendar", "Calendar (widget)", "Nine",
            "Data Field Builder", "Colornotes", "Andronote", "Notepad", "Phone book", "Publictransport", "WFB",
            "To-do Widget", "Maps r.485 (beta)", "Waypoints & Routes", "Directions (widget)", "Weight widget",
            "Sailing", "Elevation", "Christmas theme", "Philips Hue", "Sonos", "FlexiField", "MultiField",
            "MultiField2", "Targets", "Track", "TrackHR", "ArmyPlus", "WFB (legacy)", "Forecast"};

    /**
     * Icon i belongs to APP_NAME_ARRAY[i], and both arrays feed the same list adapter. An app is
     * therefore added or removed at the same index in every per-app array of this class.
     */
    public static final int[] APP_ICON_ARRAY = {
            R.drawable.ic_mapsr485, R.drawable.ic_outdoormaster, R.drawable.ic_directions, R.drawable.ic_routeplanner,
            R.drawable.ic_mapswidget, R.drawable.ic_mapslite, R.drawable.ic_routedatafield, R.drawable.ic_waypointsdatafield,
            R.drawable.ic_worldclock, R.drawable.ic_addresswidget, R.drawable.ic_myplaceswidget, R.drawable.ic_myplacesapp,
            R.drawable.ic_chartsapp, R.drawable.ic_chartswidget, R.drawable.ic_calendar, R.drawable.ic_calendarwidget,
            R.drawable.ic_nine, R.drawable.ic_dfb, R.drawable.ic_colornotes, R.drawable.ic_andronote, R.drawable.ic_notepad,
            R.drawable.ic_phonebook, R.drawable.ic_publictransport, R.drawable.ic_wfb, R.drawable.ic_todowidget,
            R.drawable.ic_mapsr485beta, R.drawable.ic_waypointsandroutes, R.drawable.ic_directionswidget,
            R.drawable.ic_weightwidget, R.drawable.ic_sailing, R.drawable.ic_elevation, R.drawable.ic_christmastheme,
            R.drawable.ic_philipshue, R.drawable.ic_sonos, R.drawable.ic_flexifield, R.drawable.ic_multifield,
            R.drawable.ic_multifield2, R.drawable.ic_targets, R.drawable.ic_track, R.drawable.ic_trackhr,
            R.drawable.ic_armyplus, R.drawable.ic_wfblegacy, R.drawable.ic_forecast};

    /**
     * Each app's page on the store, appended to "https://apps.garmin.com/en-US/apps/".
     */
    public static final String[] INFOACTIVITYFOR_PAGE = {
            "YOUR_MAPSR485_STORE_ID", "YOUR_OUTDOORMASTER_STORE_ID", "YOUR_DIRECTIONS_STORE_ID",
            "YOUR_ROUTEPLANNER_STORE_ID", "cf120de3-22e1-4f28-942b-510605828821", "4bd72b25-02a2-4072-ac4d-783d9ff9171c",
            "YOUR_ROUTEDATAFIELD_STORE_ID", "YOUR_WAYPOINTSDATAFIELD_STORE_ID", "78ecc6a9-2813-4176-a8b4-18a606a151a7",
            "YOUR_ADDRESSWIDGET_STORE_ID", "YOUR_MYPLACESWIDGET_STORE_ID", "YOUR_MYPLACESAPP_STORE_ID",
            "YOUR_CHARTSAPP_STORE_ID", "YOUR_CHARTSWIDGET_STORE_ID", "a983be66-9e7e-4a73-98b0-3466c2007dfc",
            "YOUR_CALENDARWIDGET_STORE_ID", "YOUR_NINE_STORE_ID", "YOUR_DFB_STORE_ID", "YOUR_COLORNOTES_STORE_ID",
            "YOUR_ANDRONOTE_STORE_ID", "YOUR_NOTEPAD_STORE_ID", "16da825e-f6d2-4f73-b238-b57f9a47bd6b",
            "YOUR_PUBLICTRANSPORT_STORE_ID", "YOUR_WFB_STORE_ID", "bd57da88-6530-4360-a07a-c43cd8f89643",
            "YOUR_MAPSR485BETA_STORE_ID", "YOUR_WAYPOINTSANDROUTES_STORE_ID", "YOUR_DIRECTIONSWIDGET_STORE_ID",
            "YOUR_WEIGHTTRACKER_STORE_ID", "YOUR_SAILING_STORE_ID", "YOUR_ELEVATION_STORE_ID",
            "YOUR_CHRISTMASTHEME_STORE_ID", "YOUR_PHILIPSHUE_STORE_ID", "YOUR_SONOS_STORE_ID",
            "YOUR_FLEXIFIELD_STORE_ID", "YOUR_MULTIFIELD_STORE_ID", "YOUR_MULTIFIELD2_STORE_ID",
            "YOUR_TARGETS_STORE_ID", "YOUR_TRACK_STORE_ID", "YOUR_TRACKHR_STORE_ID", "YOUR_ARMYPLUS_STORE_ID",
            "YOUR_WATCHFACEBUILDER_STORE_ID", "YOUR_FORECAST_STORE_ID"};

    /**
     * The apps that make routes (0, 1, 2, 3, 6, 7), in the order ShortcutActivity maps them back.
     */
    public static final String[] APP_NAME_ARRAY_ROUTE_APPS = {
            APP_NAME_ARRAY[0], APP_NAME_ARRAY[1], APP_NAME_ARRAY[2], APP_NAME_ARRAY[3], APP_NAME_ARRAY[6], APP_NAME_ARRAY[7]};
    /**
     * Picks the same indices as APP_NAME_ARRAY_ROUTE_APPS, so row i of the route chooser shows a
     * matching name and icon.
     */
    public static final int[] APP_ICON_ARRAY_ROUTE_APPS = {
            APP_ICON_ARRAY[0], APP_ICON_ARRAY[1], APP_ICON_ARRAY[2], APP_ICON_ARRAY[3], APP_ICON_ARRAY[6], APP_ICON_ARRAY[7]};

    /** The route apps' numbers, in the order of APP_NAME_ARRAY_ROUTE_APPS. */
    private static final int[] ROUTE_APP_NUMBERS = {0, 1, 2, 3, 6, 7};
    /** The note apps (18, 19, 20) that shared text is offered to. */
    private static final int[] NOTE_APP_NUMBERS = {18, 19, 20};

    /** The application context, known once MainActivity has started. */
    private static Context m_AppContext;

    /**
     * Remembers the chosen watch for the route maker's options. Before MainActivity has started
     * there is nowhere to keep it, and the name is dropped.
     */
    public static void m_SaveGarminDeviceFriendlyName(String name) {
        if (m_AppContext == null)
            return;
        // Written under SHARED_PREF_DEVICE_NAME, the key MainActivityRouteMaker2.m_ReadSettings
        // reads back with "Other" as its default. apply() stores it in the background without
        // blocking the caller.
        PreferenceManager.getDefaultSharedPreferences(m_AppContext).edit().putString("SHARED_PREF_DEVICE_NAME", name).apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so the static name saving works from any screen opened after
        // this one. The application context is kept rather than the activity, so the static field
        // does not hold this screen after it closes.
        m_AppContext = getApplicationContext();
        setContentView(R.layout.activity_main);

        ListView lstApps = findViewById(R.id.lstApps);
        // The adapter takes Integer[] icons, so the int resource ids are converted first. Row i
        // shows APP_NAME_ARRAY[i] with APP_ICON_ARRAY[i].
        lstApps.setAdapter(new ArrayAdapterWithIcon(this, APP_NAME_ARRAY, MainActivityInfo.m_ToIntegerArray(APP_ICON_ARRAY)));
        lstApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list shows APP_NAME_ARRAY in order, so the row position is the app number
                // itself; for example, row 8 opens World Clock.
                m_OpenApp(position);
            }
        });

        // A value of -1 marks a missing extra for both numeric extras; the string extras are null
        // when missing.
        Intent intent = getIntent();
        int widgetAppNumber = intent.getIntExtra("WIDGET_INTENT_APP_NUMBER", -1);
        String textPlain = intent.getStringExtra("TEXT_PLAIN_INTENT");
        String mapsPlace = intent.getStringExtra("com.jaldaren.r485.drivingassistantcompanion.GOOGLE_MAPS_URL");
        // The file name of a saved route is forwarded as LOAD_ROUTE_INTENT_FILENAME, which the
        // route maker's onCreate turns into a request to SavedRoutesManager.
        int routeAppNumber = intent.getIntExtra("LOAD_ROUTE_INTENT_APP_NUMBER", -1);
        // Only one extra is acted on, in this order: a widget app number from 0 to
        // APP_NAME_ARRAY.length - 1, a shared text, a shared place, then a route app number. A
        // widget number of 43, for instance, fails the range test, and the later extras are
        // checked instead.
        if (widgetAppNumber >= 0 && widgetAppNumber < APP_NAME_ARRAY.length)
            m_OpenApp(widgetAppNumber);
        else if (textPlain != null)
            m_ChooseNoteApp(textPlain);
        else if (mapsPlace != null)
            m_ChooseRouteApp(mapsPlace);
        else if (routeAppNumber >= 0)
            startActivity(m_AppIntent(routeAppNumber).putExtra("LOAD_ROUTE_INTENT_FILENAME", intent.getStringExtra("LOAD_ROUTE_INTENT_FILENAME")));
    }

    public void btnInfo_onClick(View view) {
        startActivity(new Intent(this, MainActivityInfo.class));
    }

    private void m_OpenApp(int AppNumber) {
        startActivity(m_AppIntent(AppNumber));
    }

    /**
     * What opens app AppNumber's screen; the apps without one get the page of
     * MainActivityBasicUnlock.
     */
    private Intent m_AppIntent(int AppNumber) {
        Intent intent;
        // Apps with a screen of their own get it. All others, among them 9, 12, 13 and the note
        // apps 18 to 20, go to MainActivityBasicUnlock with their name and number. Cases 10, 11
        // and the default index APP_NAME_ARRAY, so there AppNumber must lie within it.
        switch (AppNumber) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 6:
            case 7:
                // One screen serves all six route apps; INTENT_APP_NUMBER tells it which watch
                // app, title and store page to use.
                intent = new Intent(this, MainActivityRouteMaker2.class);
                intent.putExtra("INTENT_APP_NUMBER", AppNumber);
                break;
            case 4:
                intent = new Intent(this, MainActivityMapsWidget.class);
                break;
            case 5:
                intent = new Intent(this, MainActivityMapsAct.class);
                break;
            case 8:
                intent = new Intent(this, MainActivityWorldClock.class);
                break;
            case 10:
            case 11:
                intent = new Intent(this, MainActivityMyPlaces.class);
                // Both My Places apps share one screen and are told apart by the app name, e.g.
                // "My Places App" for 11.
                intent.putExtra("MYPLACESRFOR", APP_NAME_ARRAY[AppNumber]);
                break;
            case 14:
                intent = new Intent(this, MainActivityCalendarWidget.class);
                break;
            case 16:
                intent = new Intent(this, MainActivityNine.class);
                break;
            case 17:
                intent = new Intent(this, MainActivityDFB.class);
                break;
            case 21:
                intent = new Intent(this, MainActivityPhoneBook.class);
                break;
            case 23:
                intent = new Intent(this, MainActivityWFB.class);
                break;
            case 24:
                intent = new Intent(this, MainActivityToDoWidget.class);
                break;
            default:
                intent = new Intent(this, MainActivityBasicUnlock.class);
                intent.putExtra("BASICUNLOCK", APP_NAME_ARRAY[AppNumber]);
                intent.putExtra("INTENT_APP_NUMBER", AppNumber);
        }
        return intent;
    }

    /** Offers the route apps for a shared place; the chosen one gets it as its next point. */
    private void m_ChooseRouteApp(final String place) {
        // Same order as APP_NAME_ARRAY_ROUTE_APPS, so dialog row which shows the name and icon of
        // app ROUTE_APP_NUMBERS[which].
        Integer[] icons = MainActivityInfo.m_ToIntegerArray(APP_ICON_ARRAY_ROUTE_APPS);
        new AlertDialog.Builder(this)
                .setTitle("Add the place to a route of:")
                .setAdapter(new ArrayAdapterWithIcon(this, APP_NAME_ARRAY_ROUTE_APPS, icons), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the dialog row, mapped back through ROUTE_APP_NUMBERS: row 4 is
                        // app 6, Route data field. The place rides along as
                        // ROUTE_MAKER_NEXT_POINT, which the route maker's onCreate hands to
                        // m_NewPoint.
                        startActivity(m_AppIntent(ROUTE_APP_NUMBERS[which]).putExtra("ROUTE_MAKER_NEXT_POINT", place));
                    }
                }).show();
    }

    /**
     * Offers the note apps for a shared text. The chosen app's page opens, with the text on the
     * clipboard to be pasted there.
     */
    private void m_ChooseNoteApp(final String text) {
        String[] names = new String[NOTE_APP_NUMBERS.length];
        Integer[] icons = new Integer[NOTE_APP_NUMBERS.length];
        // Each note app's name and icon are looked up by its app number; for example, i = 0 gives
        // app 18, Colornotes.
        for (int i = 0; i < NOTE_APP_NUMBERS.length; i++) {
            names[i] = APP_NAME_ARRAY[NOTE_APP_NUMBERS[i]];
            icons[i] = APP_ICON_ARRAY[NOTE_APP_NUMBERS[i]];
        }
        new AlertDialog.Builder(this)
                .setTitle("Send the text to:")
                .setAdapter(new ArrayAdapterWithIcon(this, names, icons), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text goes on the clipboard before the app's page opens, so it is
                        // there to paste. Apps 18, 19 and 20 all fall to the default case of
                        // m_AppIntent, so the page is MainActivityBasicUnlock.
                        m_CopyToClipBoard(text);
                        Toast.makeText(getApplicationContext(), "The text is on the clipboard", Toast.LENGTH_LONG).show();
                        m_OpenApp(NOTE_APP_NUMBERS[which]);
                    }
                }).show();
    }

    public void m_CopyToClipBoard(String text_to_copy) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The label is only the text of a random number. The clip's content is the shared text as
        // plain text, and it replaces the previous primary clip.
        ClipData clip = ClipData.newPlainText(Double.toString(Math.random()), text_to_copy);
        clipboard.setPrimaryClip(clip);
    }
}
