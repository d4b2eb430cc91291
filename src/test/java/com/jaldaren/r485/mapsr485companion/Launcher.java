/*
 * Runs the app once and records each screen. start() sets up the geocoder places and a local
 * routing server, opens the main screen, and may tap one list row. It then prints the watch
 * messages and stops the server. show() handles one screen: it prints a title line, saves a PNG
 * through save(), and prints texts through printTexts(). It does the same for a dialog that is
 * still showing.
 */
package com.jaldaren.r485.mapsr485companion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import routingstandin.RoutingStandIn;

/**
 * The app's start (README): Robolectric plays the phone, GarminConnectStandIn the watch.
 * MainActivity starts from its launcher intent; -Dapp=N taps app N. Each screen is saved as a PNG
 * under target/screens/ and its visible texts are printed, then what the watch received. The
 * phone's geocoder knows a few places (HostGeocoder); the route maker's services are the routing
 * stand-in, started here on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = HostGeocoder.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        // The geocoder returns one of these when the query occurs in its address line, ignoring
        // case, so a search for "paris" finds the second.
        HostGeocoder.add("Liberty Island, New York, USA", 40.6892, -74.0445);
        HostGeocoder.add("Paris, France", 48.8566, 2.3522);
        RoutingStandIn routing = new RoutingStandIn();
        // The server's base URL is handed over before any screen opens.
        RouteMakerTest.useRouting(routing.baseUrl());
        MainActivity main = Screens.launch();
        show(main, "main");
        // Empty by default, so without -Dapp only the main screen is shown; a value that is not a
        // number makes parseInt throw and fails the run.
        String app = System.getProperty("app", "");
        if (!app.isEmpty()) {
            int n = Integer.parseInt(app);
            ListView list = main.findViewById(R.id.lstApps);
            // The adapter builds a fresh row view for position n, which is passed as both position
            // and id; for example, -Dapp=16 taps the seventeenth row.
            list.performItemClick(list.getAdapter().getView(n, null, list), n, n);
            show(Screens.followStarted(main), "app" + n);
        }
        for (GarminConnectStandIn.SentMessage m : GarminConnectStandIn.getSentMessages())
            System.out.println("watch received for " + m.applicationId + ": " + m.message);
        routing.stop();
    }

    /**
     * getLatestDialog returns the last dialog created, even one closed on an earlier screen, so
     * only a dialog still showing is saved, under the same name with -dialog added.
     */
    private static void show(Activity activity, String name) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        save(activity.getWindow(), name + ".png");
        printTexts(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            save(dialog.getWindow(), name + "-dialog.png");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }

    /**
     * The bitmap takes the decor view's laid-out size. PixelCopy delivers its result on the main
     * looper, so the looper is idled before the result is read. The start value of -1 fails the
     * assertion if the callback never ran.
     */
    private static void save(Window window, String name) throws Exception {
        View root = window.getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        AtomicInteger result = new AtomicInteger(-1);
        PixelCopy.request(window, bmp, result::set, new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PixelCopy.SUCCESS, result.get());
        File dir = new File("target/screens");
        dir.mkdirs();
        try (OutputStream os = new FileOutputStream(new File(dir, name))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("  [saved target/screens/" + name + "]");
    }
}
