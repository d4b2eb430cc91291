/*
 * Builds an options screen in code with four spinners (watch device, route calculation mode, map
 * layer, route provider) and saves the choices when the user confirms. onCreate puts the saved
 * device name into the first device entry, builds the views, then loads the starting positions
 * from default shared preferences and from MainActivityRouteMaker2.ROUTE_CALCULATION_MODE. The
 * back key compares those starting positions with the current ones to decide whether to offer a
 * save dialog. Saving always goes through m_SaveOptionsAndFinish, which writes preferences,
 * updates static fields on MainActivityRouteMaker2 and finishes with RESULT_OK.
 */
package com.jaldaren.r485.mapsr485companion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

public class MainActivityRouteMakerOptions extends AppCompatActivity {

    /**
     * The selected position is written as-is into MainActivityRouteMaker2.ROUTE_CALCULATION_MODE,
     * so the order of these labels defines the mode codes.
     */
    private static final String[] route_calculation_modes =
            {"Automatic", "Automatic, and skip pop-up window", "Add only the selected point"};
    /**
     * Parallel to route_calculation_providers_int: the label at position i is saved as the code at
     * the same index, so both arrays must keep the same length and order.
     */
    private static final String[] route_calculation_providers =
            {"openrouteservice", "Google Maps"};
    private static final int[] route_calculation_providers_int = {0, 1};
    /**
     * The spinner position is saved directly as the map type code, so reordering these labels
     * changes what a saved code means.
     */
    private static final String[] map_layers =
            {"Road map", "Hybrid", "Satellite", "Terrain"};
    Spinner m_MapLayerSpinner, m_RouteCalculationModeSpinner, m_CalculationProviderSpinner, m_DeviceSpinner;
    LinearLayout linearLayout;
    ScrollView scrollView;
    Button m_btnOK;
    /**
     * Starting spinner positions, kept so onKeyDown can tell whether the user changed anything.
     */
    private int
            m_InitialValue_MapLayer = 0,
            m_InitialValue_RouteCalculation = 0,
            m_InitialValue_CalculationProvider = 0;
    /**
     * Entry 0 is overwritten in onCreate with the currently saved device, so position 0 means keep
     * the current device and positions 1 to 11 are devices to save.
     */
    private String[] devices_ciq1_or_other = {MainActivityRouteMaker2.DEVICE_FRIENDLY_NAME, "D2 Bravo", "D2 Bravo Titanium", "Fenix 3", "Fenix 3 HR", "Forerunner 230", "Forerunner 235", "Forerunner 630", "Forerunner 920XT", "Vivoactive", MainActivityRouteMaker2.DEVICE_FRIENDLY_NAME, "Other"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_route_maker_options);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // about device name
        this.devices_ciq1_or_other[0] = prefs.getString("SHARED_PREF_DEVICE_NAME", "Other");
        if (this.devices_ciq1_or_other[0].startsWith("SHARED")) // in some occasions, prefs registers "SHARED_PREF_DEVICE_FRIENDLY_NAME" as "Device name" to display
            this.devices_ciq1_or_other[0] = "Other"; // so run a trap to avoid that strange name to appear
        // The layout is built before the starting values below are read; the spinners pick those
        // values up later through posted runnables.
        m_CreateLayout();
        m_InitialValue_MapLayer = prefs.getInt("SHARED_PREF_MAPS_ACTIVITY_MAP_TYPE_CODE", 0);
        m_InitialValue_RouteCalculation = MainActivityRouteMaker2.ROUTE_CALCULATION_MODE;
        // A saved value other than 0 or 1 leaves the provider spinner at its default position 0.
        int saved_prefer = prefs.getInt("SHARED_PREF_ROUTE_CALCULATION_PROVIDER", 0);
        if (saved_prefer == route_calculation_providers_int[0]) // == 0, i.e., openrouteservice
            this.m_InitialValue_CalculationProvider = 0;
        else if (saved_prefer == route_calculation_providers_int[1]) // == 1, i.e., Google Maps
            this.m_InitialValue_CalculationProvider = 1;
    }

    private void m_CreateLayout() {
        LinearLayout layout = new LinearLayout(this);

        //LayoutParams for layout
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        //Setting width and height to match parent
        layout.setLayoutParams(layoutParams);

        // scrollView
        scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(Color.rgb(0, 0, 120));
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // button to display on the linearLayout
        m_btnOK = new Button(this);
        m_btnOK.setText("OK");
        m_btnOK.setBackgroundColor(Color.GREEN);
        m_btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                m_SaveOptionsAndFinish();
            }
        });
        LinearLayout.LayoutParams layoutParams0 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.RIGHT);
        linearLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.gradient, null));
        // The OK button is added first, so it sits at the top of the scrolling list.
        linearLayout.addView(m_btnOK, layoutParams0);
        layoutParams0 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams0.leftMargin = 10;
        TextView deviceTextView = m_TextView("\n\nChoose your Garmin device:");
        deviceTextView.setMaxLines(3);
        linearLayout.addView(deviceTextView, layoutParams0);
        layoutParams0.leftMargin = 40;
        // Only the closed spinner view is recoloured white; dropdown rows come from
        // getDropDownView, which is not overridden and keeps the default look.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, this.devices_ciq1_or_other) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(Color.WHITE);
                return view;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_DeviceSpinner = new Spinner(this);
        m_DeviceSpinner.setAdapter(adapter);
        linearLayout.addView(m_DeviceSpinner, layoutParams0);
        layoutParams0.leftMargin = 10;
        TextView routeCalculationTextView = m_TextView("\n\nRoute calculation mode:");
        routeCalculationTextView.setMaxLines(3);
        linearLayout.addView(routeCalculationTextView, layoutParams0);
        layoutParams0.leftMargin = 40;
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, this.route_calculation_modes) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(Color.WHITE);
                return view;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_RouteCalculationModeSpinner = new Spinner(this);
        m_RouteCalculationModeSpinner.setAdapter(adapter);
        linearLayout.addView(m_RouteCalculationModeSpinner, layoutParams0);
        layoutParams0.leftMargin = 10;
        TextView mapLayerTextView = m_TextView("\n\nMap layer:");
        mapLayerTextView.setMaxLines(3);
        linearLayout.addView(mapLayerTextView, layoutParams0);
        layoutParams0.leftMargin = 40;
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, this.map_layers) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(Color.WHITE);
                return view;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_MapLayerSpinner = new Spinner(this);
        m_MapLayerSpinner.setAdapter(adapter);
        linearLayout.addView(m_MapLayerSpinner, layoutParams0);
        layoutParams0.leftMargin = 10;
        TextView calculationProviderTextView = m_TextView("\n\nPreferred route provider:");
        calculationProviderTextView.setMaxLines(3);
        linearLayout.addView(calculationProviderTextView, layoutParams0);
        layoutParams0.leftMargin = 40;
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, this.route_calculation_providers) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(Color.WHITE);
                return view;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_CalculationProviderSpinner = new Spinner(this);
        m_CalculationProviderSpinner.setAdapter(adapter);
        linearLayout.addView(m_CalculationProviderSpinner, layoutParams0);
        // set initial values
        m_DeviceSpinner.setSelection(0);
        // All spinners start at 0 here because the real starting values are not loaded yet when
        // m_CreateLayout runs.
        m_RouteCalculationModeSpinner.setSelection(0);
        m_MapLayerSpinner.setSelection(0);
        m_CalculationProviderSpinner.setSelection(0);
        scrollView.addView(linearLayout);
        layout.addView(scrollView);
        // Replaces the layout resource set at the start of onCreate with the view tree built here.
        this.setContentView(layout);
        // The posted runnables run on the UI thread after onCreate has finished, so they read the
        // loaded m_InitialValue fields instead of the zeros present during m_CreateLayout.
        m_RouteCalculationModeSpinner.post(new Runnable() {
            public void run() {
                m_RouteCalculationModeSpinner.setSelection(m_InitialValue_RouteCalculation);
            }
        });
        m_MapLayerSpinner.post(new Runnable() {
            public void run() {
                m_MapLayerSpinner.setSelection(m_InitialValue_MapLayer);
            }
        });
        m_CalculationProviderSpinner.post(new Runnable() {
            public void run() {
                m_CalculationProviderSpinner.setSelection(m_InitialValue_CalculationProvider);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A first back press while scrolled down only returns to the top and is consumed.
            if (scrollView.getScrollY() > 0) {
                scrollView.setScrollY(0);
                return true;
            } else if (m_InitialValue_MapLayer != m_MapLayerSpinner.getSelectedItemPosition() || m_InitialValue_RouteCalculation != m_RouteCalculationModeSpinner.getSelectedItemPosition() || m_InitialValue_CalculationProvider != m_CalculationProviderSpinner.getSelectedItemPosition() || m_DeviceSpinner.getSelectedItemPosition() != 0) {
                // A change means any spinner differs from its starting position, or the device
                // spinner is off entry 0, which always counts because entry 0 means no new device.
                m_ExitDialog();
                return true;
            }
        }
        // With nothing changed, the default back handling runs and closes the screen without
        // saving.
        return super.onKeyDown(keyCode, event);
    }

    private void m_Exit() {
        this.finish();
    }

    private void m_ExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Leaving the option editor...");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage("Save changes?");
        // Being cancelable, back or a touch outside dismisses the dialog, which behaves like the
        // neutral button and keeps the editor open.
        builder.setCancelable(true);

        builder.setPositiveButton("Yes, save changes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                m_SaveOptionsAndFinish();
            }
        });
        builder.setNegativeButton("No, discard changes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // Leaves without writing anything, so the preferences and static fields keep their
                // old values.
                m_Exit();
            }
        });
        builder.setNeutralButton("Cancel and keep editing", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void m_SaveOptionsAndFinish() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt("SHARED_PREF_MAPS_ACTIVITY_MAP_TYPE_CODE", this.m_MapLayerSpinner.getSelectedItemPosition());
        // Maps the spinner position to its provider code, e.g. position 1 (Google Maps) is stored
        // as route_calculation_providers_int[1] = 1.
        ed.putInt("SHARED_PREF_ROUTE_CALCULATION_PROVIDER", this.route_calculation_providers_int[this.m_CalculationProviderSpinner.getSelectedItemPosition()]);
        // Only a change of provider raises the reset flag for MainActivityRouteMaker2; changes to
        // mode or map layer do not.
        if (this.m_InitialValue_CalculationProvider != this.m_CalculationProviderSpinner.getSelectedItemPosition())
            MainActivityRouteMaker2.m_ResetRouteAfterChangingOptions = true;
        // If no device was ever saved, the fallback here starts with SHARED and, once written back
        // below, is turned into Other by the check in onCreate.
        String savecurrentDevice = prefs.getString("SHARED_PREF_DEVICE_NAME", "SHARED_PREF_DEVICE_FRIENDLY_NAME");
        // Position 0 rewrites the already saved name; e.g. choosing Fenix 3 at position 3 stores
        // the string Fenix 3.
        ed.putString("SHARED_PREF_DEVICE_NAME", (this.m_DeviceSpinner.getSelectedItemPosition() > 0) ? this.devices_ciq1_or_other[this.m_DeviceSpinner.getSelectedItemPosition()] : savecurrentDevice);
        // apply updates the in-memory preferences at once and writes them to storage in the
        // background.
        ed.apply();
        // The calculation mode is kept only in this static field and is not written to shared
        // preferences.
        MainActivityRouteMaker2.ROUTE_CALCULATION_MODE = this.m_RouteCalculationModeSpinner.getSelectedItemPosition();
        this.setResult(Activity.RESULT_OK, new Intent());
        // Passing 0 for both animations closes the screen without a transition.
        this.overridePendingTransition(0, 0);
        this.finish();
    }

    /**
     * Builds a label with white text so it shows on the gradient background.
     */
    private TextView m_TextView(String text) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        return tv;
    }
}
