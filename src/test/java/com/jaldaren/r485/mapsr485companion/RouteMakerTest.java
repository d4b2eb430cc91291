/*
 * Tests the route maker screens, their options, saved routes and shared places against a local
 * RoutingStandIn server and the HostGeocoder shadow. Each test sets ROUTE_CALCULATION_MODE, opens
 * a route maker by app number, types points in, and reads the "route_r485" file through
 * SavedRoutesManager's parser. Routing answers arrive on other threads, so tests poll with await
 * until the file changes. Saved-route loads are answered by building SavedRoutesManager from the
 * intent the maker started. Static mode flags, the server and the watch messages are reset after
 * each test because they outlive one activity.
 */
package com.jaldaren.r485.mapsr485companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import routingstandin.RoutingStandIn;

/** The route maker with its options and saved routes, against the routing stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class RouteMakerTest {
    /**
     * These are two nearby points. The leg computed in these tests runs from VIENNA to
     * NEAR_VIENNA.
     */
    static final String VIENNA = "48.2082,16.3738", NEAR_VIENNA = "48.2100,16.3900";
    private RoutingStandIn routing;

    @Before
    public void services() throws IOException {
        // Each test gets a fresh routing server. Its base URL replaces both routing services' URLs
        // in the default preferences, so requests stay on this machine.
        routing = new RoutingStandIn();
        useRouting(routing.baseUrl());
        // The geocoder knows one address near VIENNA, used when a point is typed as text.
        HostGeocoder.add("Stephansplatz 1, Wien", 48.2085, 16.3731);
    }

    static void useRouting(String baseUrl) {
        // commit writes synchronously, so the next screen opened reads the new URL.
        PreferenceManager.getDefaultSharedPreferences(Screens.app()).edit()
                .putString("SHARED_PREF_OPENROUTESERVICE_URL", baseUrl).putString("SHARED_PREF_GOOGLE_DIRECTIONS_URL", baseUrl).commit();
    }

    @After
    public void reset() {
        // ROUTE_CALCULATION_MODE and m_ResetRouteAfterChangingOptions are static, so a test's
        // setting would otherwise carry into the next one. They are put back to 0 and false.
        routing.stop();
        GarminConnectStandIn.reset();
        MainActivityRouteMaker2.ROUTE_CALCULATION_MODE = 0;
        MainActivityRouteMaker2.m_ResetRouteAfterChangingOptions = false;
    }

    static String routeFile() {
        // Only the first line is read, since the whole route is one line of points each ending
        // with ">".
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(Screens.app().openFileInput("route_r485")))) {
            String line = reader.readLine();
            // A missing file and an empty first line both read as an empty route.
            return line == null ? "" : line;
        } catch (IOException e) {
            return "";
        }
    }

    static List<Float> lats() {
        // These are the latitudes parsed from the route file, so their count is the number of
        // points.
        return new SavedRoutesManager.M_ReadLatiLong_ALL_str(routeFile()).invoke().getaLats();
    }

    /** Volley answers on its own threads, and the route maker waits 300 ms before it reads the answer. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // await gives up after ten seconds without failing, leaving the assertions that follow to
        // report the timeout.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round lets 100 ms of main-looper time pass, so the 300 ms delay is covered
            // within a few rounds. It then sleeps 10 ms of real time so network threads can
            // answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    static void addPoint(Activity maker, String text) {
        ((EditText) maker.findViewById(R.id.txtPoint)).setText(text);
        maker.findViewById(R.id.btnAddPoint).performClick();
    }

    /** Runs the SavedRoutesManager request that `maker` made and hands its answer back. */
    static void answerSavedRoutes(Activity maker) {
        // Building SavedRoutesManager from the maker's request runs that request and finishes with
        // a result. The result is passed back as if the screen had returned.
        Intent request = shadowOf(maker).getNextStartedActivity();
        SavedRoutesManager manager = Robolectric.buildActivity(SavedRoutesManager.class, request).setup().get();
        shadowOf(maker).receiveResult(request, shadowOf(manager).getResultCode(), shadowOf(manager).getResultIntent());
        Screens.idle();
    }

    @Test
    public void calculatesSavesLoadsAndSendsARoute() throws Exception {
        // Mode 1 adds each routed leg without asking. Mode 0 asks first, as
        // modeZeroAsksBeforeItAddsTheLeg shows.
        MainActivityRouteMaker2.ROUTE_CALCULATION_MODE = 1;
        Activity maker = Screens.openApp(0);
        addPoint(maker, VIENNA);
        // A lone point is stored with six decimals and no instruction. 48.2082 prints as 48.208199
        // because it is held as a float.
        assertEquals("48.208199,16.373800>", routeFile());
        addPoint(maker, NEAR_VIENNA);
        await(() -> lats().size() > 1);
        // The leg replaces the lone point with four routed points, each carrying its instruction.
        assertEquals(4, lats().size());
        assertTrue(routeFile().startsWith("48.208200,16.373800,Head east>"));
        assertTrue(routeFile().endsWith("48.209999,16.389999,Arrive at your destination>"));
        // The third point is an address, which the geocoder turns into 48.2085,16.3731, and the
        // leg ends there.
        addPoint(maker, "Stephansplatz 1");
        await(() -> lats().size() > 4);
        assertTrue(routeFile().endsWith("48.208500,16.373100,Arrive at your destination>"));
        String route = routeFile();
        // The route label numbers the instructions from 1.
        assertTrue(((TextView) maker.findViewById(R.id.lblRoute)).getText().toString().startsWith("1) Head east\n"));

        maker.findViewById(R.id.btnSaveRoute).performClick();
        // Saving asks for a name in a dialog. Clearing then empties the route file.
        Screens.typeInDialog("Vienna walk");
        maker.findViewById(R.id.btnClearRoute).performClick();
        assertEquals("", routeFile());
        maker.findViewById(R.id.btnLoadRoute).performClick();
        // Loading takes two round trips to SavedRoutesManager. The first returns the saved names
        // shown in a dialog, and the second returns the chosen route, which must equal the one
        // saved.
        answerSavedRoutes(maker);
        Screens.clickItem(ShadowAlertDialog.getLatestAlertDialog(), 0);
        answerSavedRoutes(maker);
        assertEquals(route, routeFile());

        maker.findViewById(R.id.btnSendRoute).performClick();
        assertEquals("YOUR_MAPSR485_APP_ID", GarminConnectStandIn.getSentMessages().get(0).applicationId);
        // The sent latitudes equal those parsed from the route file, and the instructions go as a
        // list.
        assertEquals(lats(), Screens.lastSent().get("m_Route_Lats"));
        assertEquals("Head east", ((List<?>) Screens.lastSent().get("m_Route_Instructions")).get(0));
        assertEquals(0, Screens.lastSent().get("m_Unlock"));
    }

    @Test
    public void savedRoutesManagerAnswersFromTheSavedRoutes() {
        MainActivityRouteMaker2.ROUTE_CALCULATION_MODE = 2;
        Activity maker = Screens.openApp(3);
        addPoint(maker, VIENNA);
        for (String name : new String[] {"first", "second"}) {
            maker.findViewById(R.id.btnSaveRoute).performClick();
            Screens.typeInDialog(name);
        }
        // Each of the four requests is a fresh SavedRoutesManager run with an action and a file
        // name extra. The null name goes with the file-list action.
        String[] actions = {SavedRoutesManager.ROUTE_MANAGER_INTENT_ACTION_GET_FILE_LIST, SavedRoutesManager.ROUTE_MANAGER_INTENT_ACTION_GET_IDX,
                SavedRoutesManager.ROUTE_MANAGER_INTENT_ACTION_GET_IDX, SavedRoutesManager.ROUTE_MANAGER_INTENT_ACTION_GET_ROUTE_STR_WIDGET};
        String[] names = {null, "second", "third", "first"};
        List<Intent> answers = new ArrayList<>();
        for (int i = 0; i < actions.length; i++) {
            Intent request = new Intent(Screens.app(), SavedRoutesManager.class)
                    .putExtra(SavedRoutesManager.ROUTE_MANAGER_INTENT_ACTION, actions[i])
                    .putExtra(SavedRoutesManager.ROUTE_MANAGER_INTENT_PARAMETER_GET_IDX_FILENAME, names[i]);
            answers.add(shadowOf(Robolectric.buildActivity(SavedRoutesManager.class, request).setup().get()).getResultIntent());
        }
        // Names come back ">"-separated in save order. GET_IDX gives a name's position: 1 for
        // "second" and -1 for "third", which was never saved.
        assertEquals("first>second>", answers.get(0).getStringExtra(SavedRoutesManager.ROUTE_MANAGER_INTENT_RETURN_FILE_LIST));
        assertEquals(1, answers.get(1).getIntExtra(SavedRoutesManager.ROUTE_MANAGER_INTENT_RETURN_GET_IDX, -2));
        assertEquals(-1, answers.get(2).getIntExtra(SavedRoutesManager.ROUTE_MANAGER_INTENT_RETURN_GET_IDX, -2));
        // The widget route string matches the route file content, with float rounding included.
        assertEquals("48.208199,16.373800>", answers.get(3).getStringExtra(SavedRoutesManager.ROUTE_MANAGER_INTENT_RETURN_ROUTE_STR_WIDGET));
    }

    @Test
    public void aShortcutToAnUnknownSavedRouteLoadsNothing() {
        MainActivity main = Screens.start(MainActivity.class, new Intent(Screens.app(), MainActivity.class)
                .putExtra("LOAD_ROUTE_INTENT_APP_NUMBER", 2).putExtra("LOAD_ROUTE_INTENT_FILENAME", "nowhere"));
        // The main screen forwards to app 2's route maker, titled "Directions", which then asks
        // SavedRoutesManager for the named file.
        Activity maker = Screens.followStarted(main);
        assertEquals("Directions", ((TextView) maker.findViewById(R.id.lblRouteMakerTitle)).getText().toString());
        answerSavedRoutes(maker);
        // An unknown name gives a toast and leaves the route empty.
        assertEquals("Route not found", ShadowToast.getTextOfLatestToast());
        assertEquals("", routeFile());
    }

    @Test
    public void modeZeroAsksBeforeItAddsTheLeg() throws Exception {
        Activity maker = Screens.openApp(2);
        addPoint(maker, VIENNA);
        addPoint(maker, NEAR_VIENNA);
        // In mode 0 the maker shows a dialog with the leg's point count before adding the leg.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog leg = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(leg).getMessage().toString().startsWith("The leg to the new point has 4 points"));
        // Accepting adds the leg's four points.
        leg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(4, lats().size());

        // Resetting the dialog shadow makes the wait below see only the next dialog, not the one
        // just closed.
        ShadowAlertDialog.reset();
        addPoint(maker, VIENNA);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        // Declining adds only the typed point, so four points become five.
        assertEquals(5, lats().size());
    }

    @Test
    public void aLegThatArrivesAfterClearStartsTheRouteWithItsPoint() throws Exception {
        MainActivityRouteMaker2.ROUTE_CALCULATION_MODE = 1;
        Activity maker = Screens.openApp(0);
        addPoint(maker, VIENNA);
        addPoint(maker, NEAR_VIENNA);
        // Clear runs while the VIENNA to NEAR_VIENNA leg is still being computed.
        maker.findViewById(R.id.btnClearRoute).performClick();
        assertEquals("", routeFile());
        await(() -> !lats().isEmpty());
        // The late leg does not restore the cleared route. The file holds only the new point,
        // written with float rounding.
        assertEquals("48.209999,16.389999>", routeFile());
    }

    @Test
    public void aRouteIsSentAfterNineShutConnectIQDown() {
        MainActivityRouteMaker2.ROUTE_CALCULATION_MODE = 2;
        Activity maker = Screens.openApp(1);
        addPoint(maker, VIENNA);
        maker.findViewById(R.id.btnNineLayout).performClick();
        // The nine screen is built from the intent the maker started. It is run through to destroy
        // so that its own Connect IQ use has ended before the route is sent.
        ActivityController<MainActivityNine> nine = Robolectric.buildActivity(MainActivityNine.class, shadowOf(maker).getNextStartedActivity()).setup();
        Screens.idle();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        nine.get().findViewById(R.id.btnEncode).performClick();
        nine.pause().stop().destroy();

        maker.findViewById(R.id.btnSendRoute).performClick();
        Screens.idle();
        // Index 1 is read because the route send comes after what the nine screen's encode click
        // sent. App 1 sends to this application id.
        assertEquals("YOUR_OUTDOORMASTER_APP_ID", GarminConnectStandIn.getSentMessages().get(1).applicationId);
        assertEquals(lats(), Screens.lastSent().get("m_Route_Lats"));
    }

    @Test
    public void googleLegsAreReadInTheirOwnShape() throws Exception {
        MainActivityRouteMaker2.ROUTE_CALCULATION_MODE = 1;
        // Provider 1 uses the second URL preference, which the routing server also answers, and
        // its legs are read in that service's response shape.
        PreferenceManager.getDefaultSharedPreferences(Screens.app()).edit().putInt("SHARED_PREF_ROUTE_CALCULATION_PROVIDER", 1).commit();
        Activity maker = Screens.openApp(6);
        addPoint(maker, VIENNA);
        addPoint(maker, NEAR_VIENNA);
        await(() -> lats().size() > 1);
        assertEquals(4, lats().size());
        // The second point shows that the steps of the leg arrive in order, each with its own
        // instruction.
        assertTrue(routeFile().startsWith("48.208200,16.373800,Head east>48.208800,16.379200,Continue east>"));
    }

    @Test
    public void aFailingServiceIsAskedOnceMoreAndOnlyThePointIsAdded() throws Exception {
        MainActivityRouteMaker2.ROUTE_CALCULATION_MODE = 1;
        final AtomicInteger requests = new AtomicInteger();
        // This server on a free loopback port answers every request with HTTP 500 and a JSON error
        // body, and counts the requests.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] body = "{\"error\":\"quota exceeded\"}".getBytes();
            exchange.sendResponseHeaders(500, body.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        failing.start();
        try {
            useRouting("http://127.0.0.1:" + failing.getAddress().getPort());
            Activity maker = Screens.openApp(7);
            addPoint(maker, VIENNA);
            addPoint(maker, NEAR_VIENNA);
            await(() -> lats().size() > 1);
            // Only the typed points are kept: two latitudes and no leg.
            assertEquals(2, lats().size());
            // The toast shows the status code followed by the body.
            assertTrue(ShadowToast.getTextOfLatestToast().contains("500 {\"error\":\"quota exceeded\"}"));
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // After half a second of real time and five seconds of looper time, any retry has had
            // its chance. Exactly two requests means one retry and no more.
            assertEquals(2, requests.get());
        } finally {
            // The server is stopped in finally so the port is freed even if an assertion fails.
            failing.stop(0);
        }
    }

    @Test
    public void aStoppedServiceEndsInTheErrorPathWithTheErrorOnTheClipboardInDebugMode() throws Exception {
        MainActivityRouteMaker2.ROUTE_CALCULATION_MODE = 1;
        // With the routing server stopped, requests cannot connect.
        routing.stop();
        Activity maker = Screens.openApp(0);
        // Nine taps on the title turn on debug mode, in which the error text is copied to the
        // clipboard.
        for (int i = 0; i < 9; i++) maker.findViewById(R.id.lblRouteMakerTitle).performClick();
        addPoint(maker, VIENNA);
        addPoint(maker, NEAR_VIENNA);
        await(() -> lats().size() > 1);
        assertEquals(2, lats().size());
        assertTrue(Screens.clipboard().contains("This indicates that the reuest has either time out or there is no connection"));
    }

    @Test
    public void typedPointsOutOfRangeOrUnknownAreRefused() {
        Activity maker = Screens.openApp(0);
        // A latitude of 95 is out of range. An unknown address and blank text are refused too, and
        // nothing is written to the route file.
        addPoint(maker, "95,10");
        assertEquals("Invalid input", ShadowToast.getTextOfLatestToast());
        addPoint(maker, "Atlantis");
        addPoint(maker, "  ");
        assertEquals("Invalid input", ShadowToast.getTextOfLatestToast());
        assertEquals("", routeFile());
        // Of the four entries only the first two are read back. Instructions line up with their
        // points by index, and the display list numbers points from 1.
        SavedRoutesManager.M_ReadLatiLong_ALL_str read = new SavedRoutesManager.M_ReadLatiLong_ALL_str("48.1,11.5>48.2,11.6,Turn left>95,1>1,1>").invoke();
        assertEquals(2, read.getaLats().size());
        assertEquals("Turn left", read.getaInstructions().get(1));
        assertEquals("1) 48.1,11.5", read.getaCurrentLatiLong_all_str_list().get(0));
    }

    @Test
    public void aMapOfALongRouteDrawsEveryPointWithoutMarkers() {
        List<Float> lats = new ArrayList<>(), lons = new ArrayList<>();
        for (int i = 0; i < 120; i++) {
            // There are 120 points, each 0.001 degrees further north than the last.
            lats.add(48f + i / 1000f);
            lons.add(16f);
        }
        String map = SavedRoutesManager.m_BuildURLGoogleMaps(lats, lons);
        // Splitting on "|" gives 122 pieces, so all 120 points are in the path, plus two pieces
        // around them, and no markers parameter is added.
        assertEquals(122, map.split("\\|").length);
        assertFalse(map.contains("markers="));
    }

    /** The phone's network for https: the maps short-link service, answering with its redirect. */
    private static void shortLinkService() {
        try {
            // The factory can be set only once per JVM. https requests to the short-link host get
            // a connection whose Location header names a maps place page, and any other host fails
            // as if offline. Other protocols keep their default handler because the factory
            // returns null for them.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (!url.getHost().equals("maps.app.goo.gl")) throw new IOException("no network");
                    return new HttpURLConnection(url) {
                        // Only Location is answered. The coordinates after "@" in this address are
                        // what the share screen forwards.
                        @Override public String getHeaderField(String name) {
                            return "Location".equals(name) ? "https://www.google.com/maps/place/Stephansplatz+1,+Wien/@48.2085,16.3731,17z/data=!3m1" : null;
                        }
                        @Override public void connect() { }
                        @Override public void disconnect() { }
                        @Override public boolean usingProxy() { return false; }
                    };
                }
            });
        } catch (Error alreadyThere) {
            // set by an earlier test of this run
        }
    }

    @Test
    public void aSharedMapsPlaceReachesTheChosenRouteMaker() throws Exception {
        shortLinkService();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Stephansdom\nhttps://maps.app.goo.gl/x1Y2z3");
        Activity share = Robolectric.buildActivity(IntentActivity.class, send).setup().get();
        // The short link is resolved off the main thread, so the test waits for the forward.
        await(() -> shadowOf(share).peekNextStartedActivity() != null);
        Intent toMain = shadowOf(share).getNextStartedActivity();
        // The coordinates from the redirect travel under the GOOGLE_MAPS_URL extra rather than as
        // the raw text.
        assertEquals("48.2085,16.3731", toMain.getStringExtra("com.jaldaren.r485.drivingassistantcompanion.GOOGLE_MAPS_URL"));

        MainActivity main = Screens.start(MainActivity.class, toMain);
        AlertDialog routeApps = ShadowAlertDialog.getLatestAlertDialog();
        // Six route makers are offered. Row 4 opens the one titled "Route data field", with the
        // shared place as its first point.
        assertEquals(6, routeApps.getListView().getAdapter().getCount());
        shadowOf(routeApps).clickOnItem(4);
        Activity maker = Screens.followStarted(main);
        assertEquals("Route data field", ((TextView) maker.findViewById(R.id.lblRouteMakerTitle)).getText().toString());
        assertEquals("48.208500,16.373100>", routeFile());

        // This link's host is not the short-link host, so the fake network fails and the raw text
        // is passed on as plain shared text.
        Intent offline = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Elsewhere https://goo.gl/maps/q");
        Activity unresolved = Robolectric.buildActivity(IntentActivity.class, offline).setup().get();
        await(() -> shadowOf(unresolved).peekNextStartedActivity() != null);
        assertEquals("Elsewhere https://goo.gl/maps/q", shadowOf(unresolved).getNextStartedActivity().getStringExtra("TEXT_PLAIN_INTENT"));
    }

    private static List<Spinner> spinners(View root) {
        // This is a depth-first walk of the view tree, so spinners come back in layout order,
        // which the indexes below rely on.
        List<Spinner> found = new ArrayList<>();
        if (root instanceof Spinner) found.add((Spinner) root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(spinners(((ViewGroup) root).getChildAt(i)));
        return found;
    }

    @Test
    public void optionsAreKeptAndTheRouteMakerFollowsThem() {
        Activity maker = Screens.openApp(1);
        assertEquals(View.VISIBLE, maker.findViewById(R.id.btnNineLayout).getVisibility());
        addPoint(maker, VIENNA);
        maker.findViewById(R.id.btnShowMap).performClick();
        // With default options the static map uses the roadmap type.
        assertTrue(Screens.lastStarted(maker).contains("&maptype=roadmap&key=YOUR_MAPS_API_KEY"));
        maker.findViewById(R.id.btnOptions).performClick();
        Intent asked = shadowOf(maker).peekNextStartedActivity();
        Activity options = Screens.followStarted(maker);
        List<Spinner> choices = spinners(options.getWindow().getDecorView());
        // Spinners are in layout order. The first shows the current device, and the next three are
        // changed here.
        assertEquals("fenix 6", choices.get(0).getSelectedItem());
        choices.get(1).setSelection(2);
        choices.get(2).setSelection(3);
        choices.get(3).setSelection(1);
        // The first Button saves the options and finishes. Its result is then handed back to the
        // maker.
        Screens.find(options.getWindow().getDecorView(), Button.class).performClick();
        shadowOf(maker).receiveResult(asked, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
        // Changing these options empties the route, so the map button shows a toast and starts
        // nothing.
        assertEquals("", routeFile());
        String shown = ((TextView) maker.findViewById(R.id.lblRouteOptions)).getText().toString();
        assertEquals("Device: fenix 6\nMode: Add only the selected point\nProvider: Google Maps", shown);
        maker.findViewById(R.id.btnShowMap).performClick();
        assertEquals("The route has no points yet", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(maker).getNextStartedActivity());

        addPoint(maker, VIENNA);
        addPoint(maker, NEAR_VIENNA);
        // In the new mode the second point is added alone, giving two points and no leg.
        assertEquals(2, lats().size());
        maker.findViewById(R.id.btnShowMap).performClick();
        SavedRoutesManager.M_ReadLatiLong_ALL_str route = new SavedRoutesManager.M_ReadLatiLong_ALL_str(routeFile()).invoke();
        String map = Screens.lastStarted(maker);
        assertTrue(map.startsWith("https://maps.googleapis.com/maps/api/staticmap?"));
        // Points appear in the map path in route order, as floats joined by "," within a point and
        // "|" between points.
        assertTrue(map.contains("|" + route.getaLats().get(0) + "," + route.getaLons().get(0) + "|" + route.getaLats().get(1) + "," + route.getaLons().get(1) + "&"));
        // The changed map type option now gives terrain.
        assertTrue(map.endsWith("&maptype=terrain&key=YOUR_MAPS_API_KEY"));

        maker.findViewById(R.id.btnOptions).performClick();
        Activity reopened = Screens.followStarted(maker);
        List<Spinner> again = spinners(reopened.getWindow().getDecorView());
        // The reopened options screen shows the saved positions.
        assertEquals(2, again.get(1).getSelectedItemPosition());
        assertEquals(3, again.get(2).getSelectedItemPosition());
        assertEquals(1, again.get(3).getSelectedItemPosition());
        again.get(0).setSelection(3);
        // Pressing back with an unsaved change asks for confirmation. Accepting stores the chosen
        // device under SHARED_PREF_DEVICE_NAME.
        reopened.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) Screens.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals("Fenix 3", PreferenceManager.getDefaultSharedPreferences(maker).getString("SHARED_PREF_DEVICE_NAME", ""));

        maker.findViewById(R.id.btnNineLayout).performClick();
        // The nine-layout intent tells the nine screen, in ROUTEMAKERFOR, which application id the
        // route is for.
        assertEquals("YOUR_OUTDOORMASTER_APP_ID", shadowOf(maker).getNextStartedActivity().getStringExtra("ROUTEMAKERFOR"));
    }
}
