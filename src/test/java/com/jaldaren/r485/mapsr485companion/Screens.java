package com.jaldaren.r485.mapsr485companion;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;


import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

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
        GarminConnectStandIn.install();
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

    /** Taps row `index` of a list dialog, of either AlertDialog kind. */
    static void clickItem(Dialog dialog, int index) {
        ListView list = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getListView()
                : ((androidx.appcompat.app.AlertDialog) dialog).getListView();
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        idle();
    }

    /** The first view of class cls under root, depth first. */
    static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) return cls.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) return found;
            }
        return null;
    }

    /** Types text into the latest dialog's text field and taps its positive button. */
    static void typeInDialog(String text) {
        Dialog dialog = dialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        find(dialog.getWindow().getDecorView(), Button.class).getRootView().findViewById(android.R.id.button1).performClick();
        idle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The last message the watch received. */
    @SuppressWarnings("unchecked")
    static Map<Object, Object> lastSent() {
        List<GarminConnectStandIn.SentMessage> sent = GarminConnectStandIn.getSentMessages();
        assertFalse("the watch received nothing", sent.isEmpty());
        return (Map<Object, Object>) sent.get(sent.size() - 1).message;
    }

    static String lastStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
