package com.jaldaren.r485.mapsr485companion;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;

/** What the tests do as a user would: start the app from its launcher intent, tap, follow started intents. */
final class Screens {
    private Screens() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** MainActivity started as the launcher starts it. */
    static MainActivity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(MainActivity.class, intent);
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Taps app n in MainActivity's list and starts the screen that it asked for. */
    static Activity openApp(int n) {
        MainActivity main = launch();
        ListView list = main.findViewById(R.id.lstApps);
        list.performItemClick(list.getAdapter().getView(n, null, list), n, n);
        return followStarted(main);
    }

    /** Starts the activity that `from` asked for last, with its intent. */
    @SuppressWarnings("unchecked")
    static Activity followStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity was started", next);
        try {
            return start((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
