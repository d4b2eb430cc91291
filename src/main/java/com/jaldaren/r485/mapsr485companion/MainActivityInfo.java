/*
 * Shows an info carousel for a catalog of watch apps: one intro page, then one page per app, each
 * with a series of screenshots. Two fields hold the whole state: m_SelectedApp_idx picks the page
 * (negative means intro) and m_ImageIterator picks the screenshot within that app's row of
 * INFOACTIVITYFOR_IMAGE. Swipes, the previous and next buttons and a chooser dialog only change
 * those two fields, then call m_UpdateView, which redraws title, description, icon and image from
 * them. The download button builds a store or web link for the current page. Rows of the local
 * image and description arrays must stay in the same order as MainActivity's name, icon and page
 * arrays.
 */
package com.jaldaren.r485.mapsr485companion;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

/**
 * Activity behind the info screen; it reads app names, icons and page paths from MainActivity and
 * pairs them by index with its own image and description tables.
 */
public class MainActivityInfo extends AppCompatActivity {

        /**
         * Current page: -1 is the intro page, and 0 or more is an index into
         * MainActivity.APP_NAME_ARRAY and the local per-app tables.
         */
        private int m_SelectedApp_idx = SELECTED_APP_IDX_INITIAL;
        /**
         * Position within INFOACTIVITYFOR_IMAGE[m_SelectedApp_idx]; it only has meaning while the
         * index is 0 or more and must be reset whenever the app changes, because rows have
         * different lengths.
         */
        private int m_ImageIterator = 0;
        private static final String INFOACTIVITYFOR_DESCRIPTION_navi_r_485  = "✧ Beta version of Maps r.485\n\n";

    /**
     * Wires swipe gestures to the same navigation methods the buttons use, then draws the intro
     * page, since the index starts at SELECTED_APP_IDX_INITIAL.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main_info);
            Button btnPrevious = findViewById(R.id.btnPrevious);
            Button btnNext = findViewById(R.id.btnNext);
            // The button captions are set here in code, not taken from the layout.
            btnPrevious.setText("<<");
            btnNext.setText(">>");
            OnSwipeTouchListener swipeListener;
            // Swiping left moves forward and swiping right moves back; vertical swipes are
            // accepted but do nothing.
            swipeListener = new OnSwipeTouchListener (MainActivityInfo.this) {
                public void onSwipeLeft () {
                    m_ShowNext ();
                }
                public void onSwipeRight () {
                    m_ShowPrevious ();
                }

                public void onSwipeTop () {
                }

                public void onSwipeBottom () {
                }
            };

            RelativeLayout layout = (RelativeLayout) findViewById(R.id.mainRelativeLayoutInfo);

            // One listener instance is shared by the layout and the three views below, so a swipe
            // that starts over the title, the description or the swipe button is handled the same
            // way.
            layout.setOnTouchListener (swipeListener);

            TextView  lblTitle = findViewById (R.id.lblTitle);
            TextView  lblDescription = findViewById (R.id.lblDescription);
            ImageButton  btnSwipe = findViewById (R.id.btnSwipe);

            lblTitle.setOnTouchListener(swipeListener);
            lblDescription.setOnTouchListener(swipeListener);
            btnSwipe.setOnTouchListener(swipeListener);
            m_UpdateView();
    }

    /**
     * Click handler for the download button, referenced by name from the layout rather than
     * registered in code.
     */
    public void btnDownloadApp_onClick (View v) {
        m_DownloadApp ();
    }

    /**
     * Chooses a target from the current page: an app page opens its store page, built from
     * MainActivity.INFOACTIVITYFOR_PAGE at the same index, while the intro page uses its entry in
     * INFOACTIVITYFOR_INTRO_LINKS.
     */
    private void m_DownloadApp() {
            if (m_SelectedApp_idx >= 0)
                m_OpenWebPage("https://apps.garmin.com/en-US/apps/" + MainActivity.INFOACTIVITYFOR_PAGE[ m_SelectedApp_idx] );
            else {
                    // Negating the index maps the intro value -1 to slot 1 of the intro arrays.
                    String theURL = INFOACTIVITYFOR_INTRO_LINKS[-m_SelectedApp_idx];
                    // An empty intro link sends the user to this companion app's own store listing
                    // instead of to a web page.
                    if (theURL.isEmpty()) {
                            try {
                                    // The market URI needs a store app on the device; if starting
                                    // it throws, the catch below opens the same listing as a web
                                    // page.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.jaldaren.r485.mapsr485companion2")));
                            } catch (Exception ex) {
                                    m_OpenWebPage("https://play.google.com/store/apps/details?id=com.jaldaren.r485.mapsr485companion2");
                            }
                    }
                    else
                            m_OpenWebPage(theURL);
            }
    }


    /**
     * Starts a view intent for the URL and leaves it to the system to pick a handler;
     * startActivity throws ActivityNotFoundException when none exists, and this method does not
     * catch it.
     */
    private void m_OpenWebPage(String url) {
            Uri webpage = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);

            startActivity(intent);

    }

    /**
     * Shows a list dialog of all app names with their icons; picking entry n jumps straight to app
     * page n.
     */
    public void btnChooseApp_onClick(View view) {
            // The adapter takes boxed Integer icon ids, so the int[] from MainActivity is
            // converted first.
            final ArrayAdapterWithIcon adapter = new ArrayAdapterWithIcon(this, MainActivity.APP_NAME_ARRAY, m_ToIntegerArray(MainActivity.APP_ICON_ARRAY));

            new AlertDialog.Builder(this)
                    .setTitle("Choose an app")
                    .setAdapter(adapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) { // The 'which' argument contains the index position of the selected item
                                    // The dialog rows are built from MainActivity.APP_NAME_ARRAY,
                                    // so 'which' lines up directly with the index used by the
                                    // local tables.
                                    m_SelectedApp_idx = which ;
                                    // Reset to the first screenshot, since the old position may be
                                    // past the end of the new app's shorter row.
                                    m_ImageIterator = 0;
                                    m_UpdateView ();
                            }
                    }).show();
    }

    /**
     * Boxes each int into an Integer in the same order; for example {5, 9} becomes {5, 9} as
     * Integer[]. An empty array gives an empty result.
     */
    static Integer[] m_ToIntegerArray(int[] arr) {
            Integer[] result = new Integer[arr.length];
            int i = 0;
            for (int e : arr) {
                    result[i++] = e;
            }

            return result;
    }


    /**
     * Click handler for the previous button, referenced by name from the layout.
     */
    public void btnPrevious_onClick (View v) {
            m_ShowPrevious ();
    }
    /**
     * Steps back one screenshot, or to the previous app's last screenshot when the current one is
     * the first. Example: on app 3, image 0, the index drops to 2 and the image becomes the last
     * in app 2's row.
     */
    private void m_ShowPrevious() {
        try {
            if (m_SelectedApp_idx >= 0) {

                if (m_SelectedApp_idx >= 0 && m_ImageIterator > 0) {
                    m_ImageIterator--;
                } else {
                    // From app 0 the index drops to -1, which the next check turns into the last
                    // app, so going back from the first app wraps to the end of the catalog
                    // instead of returning to the intro page.
                    m_SelectedApp_idx--;
                    if (m_SelectedApp_idx == (SELECTED_APP_IDX_INITIAL))
                        m_SelectedApp_idx = MainActivity.APP_NAME_ARRAY.length - 1;
                    // Jumping to the last screenshot makes a backward walk show each app's images
                    // in reverse.
                    m_ImageIterator = INFOACTIVITYFOR_IMAGE[m_SelectedApp_idx].length - 1;
                }
            } else {
                // On the intro page the state is set back to the intro values, so going back from
                // the intro stays on it; only the next direction leaves it.
                m_ImageIterator = 0;
                m_SelectedApp_idx = SELECTED_APP_IDX_INITIAL;
            }
        } catch (Exception ex) {
            Toast.makeText(MainActivityInfo.this, "Oops", Toast.LENGTH_LONG).show();
            m_ImageIterator = 0;
            m_SelectedApp_idx = SELECTED_APP_IDX_INITIAL;
        }
        // The redraw sits after the try and catch, so the view is refreshed both after a normal
        // step and after the reset.
        m_UpdateView();
    }

    /**
     * Click handler for the next button, referenced by name from the layout.
     */
    public void btnNext_onClick (View v) {
            m_ShowNext ();
    }
    /**
     * Steps forward one screenshot, or to the next app's first screenshot when the current one is
     * the last. From the intro page (-1) the first check fails, so the index rises to 0 and app 0
     * is shown.
     */
    private void m_ShowNext() {

        try {
            // The bound is the row length minus one; for a three-image row, positions 0 and 1
            // advance and position 2 moves on to the next app.
            if (m_SelectedApp_idx >= 0 && m_ImageIterator < INFOACTIVITYFOR_IMAGE[m_SelectedApp_idx].length - 1) {
                m_ImageIterator++;
            } else {
                m_SelectedApp_idx++;
                // Passing the last app wraps to the intro page, so forward navigation runs in a
                // loop: intro, every app, intro.
                if (m_SelectedApp_idx == MainActivity.APP_NAME_ARRAY.length)
                    m_SelectedApp_idx = SELECTED_APP_IDX_INITIAL;
                m_ImageIterator = 0;
            }
            // Here the redraw is inside the try, so when the catch runs the fields are reset but
            // the screen is not redrawn until the next navigation.
            m_UpdateView();
        } catch (Exception ex) {
            Toast.makeText(MainActivityInfo.this, "Oops", Toast.LENGTH_LONG).show();
            m_ImageIterator = 0;
            m_SelectedApp_idx = SELECTED_APP_IDX_INITIAL;
        }
    }

    /**
     * Redraws the page from m_SelectedApp_idx and m_ImageIterator; it is the only place the
     * labels, icon and image are set, so every navigation path ends by calling it.
     */
    private void m_UpdateView () {

            ImageButton btnSwipe = findViewById (R.id.btnSwipe);
            ImageView myImgView = (ImageView)findViewById(R.id.image_view);
            // The image starts hidden and is shown again only in the app branch, so the intro page
            // shows text and icon only.
            myImgView.setVisibility(View.INVISIBLE);

            // The swipe hint button is hidden as soon as any app page is shown; this method never
            // makes it visible again.
            if (m_SelectedApp_idx != SELECTED_APP_IDX_INITIAL)
                    btnSwipe.setVisibility(View.INVISIBLE);

            TextView  lblTitle = findViewById (R.id.lblTitle);
            ImageButton btnDownloadApp = findViewById (R.id.btnDownloadApp);
            TextView  lblDescription  = findViewById (R.id.lblDescription);

            // Index 0 or more selects an app page; it must be below both
            // MainActivity.APP_NAME_ARRAY.length and the length of the local tables, or the
            // lookups below throw.
            if (m_SelectedApp_idx >= 0) {
                    myImgView.setVisibility(View.VISIBLE);
                    // Reset to transparent first, so a white background from an earlier screenshot
                    // does not carry over.
                    myImgView.setBackgroundColor(Color.TRANSPARENT);

                    // Two screenshots get a white background; the check compares resource ids, so
                    // any app row that reuses one of those drawables also gets it.
                    if (INFOACTIVITYFOR_IMAGE[m_SelectedApp_idx][m_ImageIterator] == R.drawable.directions1 || INFOACTIVITYFOR_IMAGE[m_SelectedApp_idx][m_ImageIterator] == R.drawable.directions2)
                            myImgView.setBackgroundColor(Color.WHITE);
                    // A null theme loads the drawable without applying a theme.
                    myImgView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), INFOACTIVITYFOR_IMAGE[m_SelectedApp_idx][m_ImageIterator],null));
                    lblTitle.setText(MainActivity.APP_NAME_ARRAY[m_SelectedApp_idx]);
                    // The download button shows the selected app's icon, so it changes with each
                    // page.
                    btnDownloadApp.setImageDrawable(ResourcesCompat.getDrawable(getResources(), MainActivity.APP_ICON_ARRAY[m_SelectedApp_idx],null));
                    lblDescription.setText( INFOACTIVITYFOR_DESCRIPTION [m_SelectedApp_idx] );

                    btnSwipe = findViewById (R.id.btnSwipe);

            } else {
                    // Negative indices select the intro pages
                    lblTitle.setText ( INFOACTIVITYFOR_INTRO_TITLE [-m_SelectedApp_idx ]);
                    // The intro page shows the icon for its slot in INFOACTIVITYFOR_INTRO_ICONS;
                    // slot 0 holds 0 and is never used while the index stays at -1.
                    btnDownloadApp.setImageDrawable(ResourcesCompat.getDrawable(getResources(), INFOACTIVITYFOR_INTRO_ICONS[-m_SelectedApp_idx],null));
                    lblDescription.setText ( INFOACTIVITYFOR_INTRO [-m_SelectedApp_idx ]);
            }
    }



    /**
     * The only negative page index used; negating it gives 1, the first real slot of every intro
     * array.
     */
    private static final int SELECTED_APP_IDX_INITIAL = -1;
    /**
     * Per-app description texts; the same strings also appear, as literals, in
     * INFOACTIVITYFOR_DESCRIPTION below, which is the array m_UpdateView reads.
     */
    private static final String INFOACTIVITYFOR_DESCRIPTION_address_widget = "✧ Shows the address of your location";
    private static final String INFOACTIVITYFOR_DESCRIPTION_andronote = "✧ Send notes and reminders to your watch";
    private static final String INFOACTIVITYFOR_DESCRIPTION_armyplus = "✧ Watch face inspired by Garmin's \"Army\"\n\n";
    private static final String INFOACTIVITYFOR_DESCRIPTION_calendar = "✧ Send events from your phone calendar to your watch";
    private static final String INFOACTIVITYFOR_DESCRIPTION_calendarwatchwidget = "✧ Moon calendar\n\n✧ Sunrise and sunset times\n\n✧ Activity monitoring data";
    private static final String INFOACTIVITYFOR_DESCRIPTION_charts_app = "✧ All data from the sensors (app)";
    private static final String INFOACTIVITYFOR_DESCRIPTION_charts_widget = "✧ All data from the sensors (widget)";
    private static final String INFOACTIVITYFOR_DESCRIPTION_christmas_theme = "✧ Festive watch face\n\n";
    private static final String INFOACTIVITYFOR_DESCRIPTION_colornotes = "✧ Send notes and reminders to your watch\n\n✧ Colors and icons";
    private static final String INFOACTIVITYFOR_DESCRIPTION_dfb = "✧ Very configurable data field\n\n✧ As many fields as you want on one screen (if available...)";
    private static final String INFOACTIVITYFOR_DESCRIPTION_directions = "✧ Navigation\n\n✧ Saves battery and data (no map image)\n\n";
    private static final String INFOACTIVITYFOR_DESCRIPTION_directions_widget = "✧ Widget version of the Directions app\n\n";
    private static final String INFOACTIVITYFOR_DESCRIPTION_elevation = "✧ Retrieves the elevation of your location from the internet\n\n✧ Useful to check the calibration of your sensors\n\n";
    private static final String INFOACTIVITYFOR_DESCRIPTION_flexifield = "✧  Customizable data field that shows up to 8 metrics\n\n";
    private static final String INFOACTIVITYFOR_DESCRIPTION_forecast = "✧ A watch face focused on weather forecast\n\n";
    private static final String INFOACTIVITYFOR_DESCRIPTION_maps_activities = "✧ Map image\n\n✧ Activity recording\n\n✧ Configurable data screens";
    private static final String INFOACTIVITYFOR_DESCRIPTION_maps_widget = "✧ Map image\n\n✧ Distance and direction to a single destination";
    private static final String INFOACTIVITYFOR_DESCRIPTION_mapsr485 = "✧ Map image\n\n✧ Navigation\n\n✧ Activity recording (only CIQ 2)\n\n";
    private static final String INFOACTIVITYFOR_DESCRIPTION_multifield = "✧ Customizable data field that shows up to 6 metrics\n\n✧ Combine with MultiField 2 for more\n\n";
    private static final String INFOACTIVITYFOR_DESCRIPTION_multifield2 = "✧ Customizable data field that shows up to 6 metrics\n\n✧ Combine with MultiField 1 for more\n\n";
    private static final String INFOACTIVITYFOR_DESCRIPTION_myplaces_app = "✧ Distance and direction to your favorite places\n\n✧ Icons\n\n✧ Activity recording";
    private static final String INFOACTIVITYFOR_DESCRIPTION_myplaces_widget = "✧ Distance and direction to your favorite places\n\n✧ Icons";
    private static final String INFOACTIVITYFOR_DESCRIPTION_nine = "✧ Very configurable data field\n\n✧ More data available (on CIQ 2 devices)\n\n✧ Up to 9 fields";
    private static final String INFOACTIVITYFOR_DESCRIPTION_notepad = "✧ Send notes and reminders to your watch\n\n✧ Use the watch menu to use sensor/activity monitoring data";
    private static final String INFOACTIVITYFOR_DESCRIPTION_outdoor_master = "✧ Activity recording: lots of data!\n\n✧ Highly configurable data screens\n\n✧ Navigation (no street names)\n\n";
    private static final String INFOACTIVITYFOR_DESCRIPTION_philips_hue = "✧ Control your Philips Hue lights with your watch\n\n";
    private static final String INFOACTIVITYFOR_DESCRIPTION_phonebook = "✧ Send phone numbers of your contacts to your watch\n\n✧ Useful in case of emergencies!";
    private static final String INFOACTIVITYFOR_DESCRIPTION_publictransport = "✧ Using only your watch, check the time of the next bus with few clicks\n\n✧ When you're on your way, check where you have to step out on your watch";
    private static final String INFOACTIVITYFOR_DESCRIPTION_routedatafield = "✧ Navigation as a data field!";
    private static final String INFOACTIVITYFOR_DESCRIPTION_routeplanner = "✧ Navigation\n\n✧ Activity recording\n\n✧ Configurable data screens";
    private static final String INFOACTIVITYFOR_DESCRIPTION_sailing = "✧ Sailing or yachting, cruise navigation with waypoints, MOB function, and anchor alarm\n\n";
    private static final String INFOACTIVITYFOR_DESCRIPTION_sonos = "✧ Control your Sonos speakers with your watch\n\n";
    private static final String INFOACTIVITYFOR_DESCRIPTION_targets = "✧ Data field that allows you to set targets\n\n✧ Green if you are on target\n\n✧ Up to 7 metrics\n\n";
    private static final String INFOACTIVITYFOR_DESCRIPTION_to_do_widget = "✧ Manage your tasks on your watch\n\n";
    private static final String INFOACTIVITYFOR_DESCRIPTION_track = "✧ Data field that shows your the path you travelled\n\n✧ Colors represent your speed\n\n";
    private static final String INFOACTIVITYFOR_DESCRIPTION_trackhr = "✧ Data field that shows your the path you travelled\n\n✧ Colors represent your heart rate\n\n";
    private static final String INFOACTIVITYFOR_DESCRIPTION_watchfacebuilder = "✧ Legacy version of the Watchmaker\n\n";
    private static final String INFOACTIVITYFOR_DESCRIPTION_waypoints_and_routes = "✧ Save the routes on your watch\n\n";
    private static final String INFOACTIVITYFOR_DESCRIPTION_waypointsdatafield = "✧ (Waypoint) navigation as a data field!";
    private static final String INFOACTIVITYFOR_DESCRIPTION_weight_tracker = "✧ Quickly log your weight and check it on a chart\n\n";
    private static final String INFOACTIVITYFOR_DESCRIPTION_wfb = "✧ Create your own watch face\n\n✧ Choose the position, the size and the color of each item.\n\n✧ Billions of possibilities (literally!)";
    private static final String INFOACTIVITYFOR_DESCRIPTION_worldclock = "✧ Time retrieved from the internet";

    /**
     * Content of the single intro page: its icon, title, link and body text.
     */
    private static final int INFOACTIVITYFOR_INTRO_1_ICON = R.mipmap.ic_launcher;
    private static final String INFOACTIVITYFOR_INTRO_1_TITLE = "Welcome!";
    /**
     * A non-empty link, so the download button on the intro page opens this URL and not the store
     * fallback.
     */
    private static final String INFOACTIVITYFOR_INTRO_1_LINKS = "https://apps.garmin.com/en-US/developer/DEVELOPER_ID/apps";
    private static final String INFOACTIVITYFOR_INTRO_1 = "Swipe or use the buttons below to check the main features of each app.\n\nClick on the download button to go to their download pages and learn more.";

    /**
     * Slot 0 of each intro array is filler, because the intro page is looked up by the negated
     * index and that is never 0; a new intro page would take slot 2 in all four arrays and index
     * -2.
     */
    private static final String INFOACTIVITYFOR_INTRO[]  = {"", INFOACTIVITYFOR_INTRO_1};
    private static final String INFOACTIVITYFOR_INTRO_TITLE[]  = {"", INFOACTIVITYFOR_INTRO_1_TITLE};
    private static final String INFOACTIVITYFOR_INTRO_LINKS[]  = {"", INFOACTIVITYFOR_INTRO_1_LINKS };
    private static final int INFOACTIVITYFOR_INTRO_ICONS[]  = {0, INFOACTIVITYFOR_INTRO_1_ICON };

    /**
     * One row of screenshot resource ids per app, in MainActivity.APP_NAME_ARRAY order. Every row
     * needs at least one entry, because app pages read image 0 on entry, and the previous button
     * uses the row length minus one.
     */
    public static final int INFOACTIVITYFOR_IMAGE[][] = {
        {R.drawable.mapsr4851,R.drawable.directions2, R.drawable.directions3}, // Maps r.485
        {R.drawable.outdoormaster1, R.drawable.outdoormaster2 , R.drawable.outdoormaster3, R.drawable.outdoormaster4, R.drawable.outdoormaster5}, // Outdoor Master
        {R.drawable.directions1, R.drawable.directions2, R.drawable.directions3}, // Directions
        {R.drawable.routeplanner}, // Route planner
        {R.drawable.mapswidget1, R.drawable.mapswidget2}, // Maps Widget
        {R.drawable.mapsactivity1, R.drawable.mapsactivity2}, // Maps (activities)
        {R.drawable.directions3}, // Route data field
        {R.drawable.directions2}, // Waypoints data field
        {R.drawable.worldclock1}, // WorldClock
        {R.drawable.addresswidget1}, // Address Widget
        {R.drawable.myplaces1, R.drawable.myplaces2},  // My Places (widget)
        {R.drawable.myplaces1, R.drawable.myplaces2},  // My Places (app)
        {R.drawable.charts1, R.drawable.charts2},  // Charts (app)
        {R.drawable.charts1, R.drawable.charts2}, // Charts (widget)
        {R.drawable.calendar1, R.drawable.calendar2, R.drawable.calendar3}, // Calendar
        {R.drawable.calendarwatchwidget1, R.drawable.calendarwatchwidget2}, // Calendar (widget)
        {R.drawable.dfb1, R.drawable.dfb2, R.drawable.dfb3}, // Nine
        {R.drawable.dfb1, R.drawable.dfb2, R.drawable.dfb3}, // DFB
        {R.drawable.colornotes1, R.drawable.colornotes2, R.drawable.colornotes3}, // Colornotes
        {R.drawable.andronote1}, // Andronote
        {R.drawable.notepad1, R.drawable.notepad2}, // Notepad
        {R.drawable.phonebook1}, // Phonebook
        {R.drawable.publictransport1, R.drawable.publictransport2},  // Publictransport
        {R.drawable.wfb1, R.drawable.wfb2, R.drawable.wfb3, R.drawable.wfb4, R.drawable.wfb5, R.drawable.wfb6, R.drawable.wfb7},  // WFB
        {R.drawable.to_do_widget1, R.drawable.to_do_widget2, R.drawable.to_do_widget3, R.drawable.to_do_widget4}, // ToDo_widget
        {R.drawable.mapsr4851,R.drawable.directions2, R.drawable.directions3}, // Maps r.485 (beta)
        {R.drawable.waypoints_and_routes}, // Waypoints & Routes
        {R.drawable.directions1, R.drawable.directions2, R.drawable.directions3}, // Directions (widget)
        {R.drawable.weightwidget1}, // Weight widget
        {R.drawable.sailing1, R.drawable.sailing2, R.drawable.sailing3, R.drawable.sailing4, R.drawable.sailing5}, // Sailing
        {R.drawable.elevation1}, // Elevation
        {R.drawable.christmastheme1}, // Christmas theme
        {R.drawable.philipshue1}, // Philips Hue
        {R.drawable.sonos1}, // Sonos
        {R.drawable.flexifield}, // FlexiField
        {R.drawable.multifield}, // MultiField
        {R.drawable.multifield}, // MultiField2
        {R.drawable.targets}, // Targets
        {R.drawable.track}, // Track
        {R.drawable.trackhr}, // TrackHR
        {R.drawable.armyplus}, // ArmyPlus
        {R.drawable.watchfacebuilder}, // WFB (legacy)
        {R.drawable.forecast}, // Forecast
    };

    /**
     * One description per app, indexed like INFOACTIVITYFOR_IMAGE; it holds 43 entries, matching
     * the 43 image rows, and adding an app needs an entry here in the same position.
     */
    private static final String INFOACTIVITYFOR_DESCRIPTION[]  = {
            "✧ Map image\n\n✧ Navigation\n\n✧ Activity recording (only CIQ 2)\n\n",
            "✧ Activity recording: lots of data!\n\n✧ Highly configurable data screens\n\n✧ Navigation (no street names)\n\n",
            "✧ Navigation\n\n✧ Saves battery and data (no map image)\n\n",
            "✧ Navigation\n\n✧ Activity recording\n\n✧ Configurable data screens",
            "✧ Map image\n\n✧ Distance and direction to a single destination",
            "✧ Map image\n\n✧ Activity recording\n\n✧ Configurable data screens",
            "✧ Navigation as a data field!",
            "✧ (Waypoint) navigation as a data field!",
            "✧ Time retrieved from the internet",
            "✧ Shows the address of your location",
            "✧ Distance and direction to your favorite places\n\n✧ Icons",
            "✧ Distance and direction to your favorite places\n\n✧ Icons\n\n✧ Activity recording",
            "✧ All data from the sensors (app)",
            "✧ All data from the sensors (widget)",
            "✧ Send events from your phone calendar to your watch",
            "✧ Moon calendar\n\n✧ Sunrise and sunset times\n\n✧ Activity monitoring data",
            "✧ Very configurable data field\n\n✧ More data available (on CIQ 2 devices)\n\n✧ Up to 9 fields",
            "✧ Very configurable data field\n\n✧ As many fields as you want on one screen (if available...)",
            "✧ Send notes and reminders to your watch\n\n✧ Colors and icons",
            "✧ Send notes and reminders to your watch",
            "✧ Send notes and reminders to your watch\n\n✧ Use the watch menu to use sensor/activity monitoring data",
            "✧ Send phone numbers of your contacts to your watch\n\n✧ Useful in case of emergencies!",
            "✧ Using only your watch, check the time of the next bus with few clicks\n\n✧ When you're on your way, check where you have to step out on your watch",
            "✧ Create your own watch face\n\n✧ Choose the position, the size and the color of each item.\n\n✧ Billions of possibilities (literally!)",
            "✧ Manage your tasks on your watch\n\n",
            "✧ Beta version of Maps r.485\n\n",
            "✧ Save the routes on your watch\n\n",
            "✧ Widget version of the Directions app\n\n",
            "✧ Quickly log your weight and check it on a chart\n\n",
            "✧ Sailing or yachting, cruise navigation with waypoints, MOB function, and anchor alarm\n\n",
            "✧ Retrieves the elevation of your location from the internet\n\n✧ Useful to check the calibration of your sensors\n\n",
            "✧ Festive watch face\n\n",
            "✧ Control your Philips Hue lights with your watch\n\n",
            "✧ Control your Sonos speakers with your watch\n\n",
            "✧  Customizable data field that shows up to 8 metrics\n\n",
            "✧ Customizable data field that shows up to 6 metrics\n\n✧ Combine with MultiField 2 for more\n\n",
            "✧ Customizable data field that shows up to 6 metrics\n\n✧ Combine with MultiField 1 for more\n\n",
            "✧ Data field that allows you to set targets\n\n✧ Green if you are on target\n\n✧ Up to 7 metrics\n\n",
            "✧ Data field that shows your the path you travelled\n\n✧ Colors represent your speed\n\n",
            "✧ Data field that shows your the path you travelled\n\n✧ Colors represent your heart rate\n\n",
            "✧ Watch face inspired by Garmin's \"Army\"\n\n",
            "✧ Legacy version of the Watchmaker\n\n",
            "✧ A watch face focused on weather forecast\n\n",

    };
    /**
     * Only calls the superclass; there is nothing of its own to release.
     */
    @Override
    public void onDestroy() {
            // Android requires the superclass call in any onDestroy override.
            super.onDestroy();
    }
}
