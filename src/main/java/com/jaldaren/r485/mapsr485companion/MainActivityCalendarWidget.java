/*
 * Shows calendar events from now until the same time 365 days later, and sends them to a watch app
 * through the ConnectIQ SDK as a map of parallel lists. On creation the activity restores the
 * chosen calendar names from default shared preferences, reads events via CalendarBuilder, and
 * starts the SDK; onSdkReady then picks a device and registers for its events. Each successful
 * read rebuilds m_CalendarBuilder, refreshes the list of available calendar names, writes the
 * current selection back to preferences and fills the events label. Sending and the hidden debug
 * copy both start with a fresh read and then pull the same eight keys from the builder's map.
 * mSdkReady and mDevice, set by the SDK callbacks and the device choice, gate device registration.
 */
package com.jaldaren.r485.mapsr485companion;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.garmin.android.connectiq.ConnectIQ;
import com.garmin.android.connectiq.IQApp;
import com.garmin.android.connectiq.IQDevice;
import com.garmin.android.connectiq.exception.InvalidStateException;
import com.garmin.android.connectiq.exception.ServiceUnavailableException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class MainActivityCalendarWidget extends AppCompatActivity implements ConnectIQ.ConnectIQListener, ConnectIQ.IQApplicationInfoListener, ConnectIQ.IQDeviceEventListener, ConnectIQ.IQApplicationEventListener, AdapterView.OnItemSelectedListener {
    /**
     * Identifies the watch app both for the IQApp used in sends and for the application-info
     * lookup in registerWithDevice.
     */
    private String mAppID = "YOUR_JALDAREN_APP_ID";
    /**
     * Set only by SDK callbacks: true after onSdkReady, false after an init error or shutdown;
     * registerWithDevice and unregisterWithDevice return at once while it is false.
     */
    private boolean mSdkReady;
    /**
     * Target of sends; chosen in populateDeviceList, the chooser dialog or onItemSelected, and
     * null until one of them runs.
     */
    private IQDevice mDevice;
    private IQApp mMyApp;
    /**
     * Known devices as returned by the SDK; the chooser dialog and onItemSelected index into it by
     * position, so its order must match the names shown.
     */
    private List<IQDevice> mDevices;
    private ConnectIQ mConnectIQ;
    /**
     * Replaced only when a read builds successfully; a read that stops at the permission check or
     * fails in the builder leaves the previous value, which is null before the first build, so
     * callers check it after reading.
     */
    CalendarBuilder m_CalendarBuilder = null;


    /**
     * May end up as the very same list object as m_CalendarNamesAvailable; a later read assigns a
     * new list to that field, so the alias keeps the older names.
     */
    public List<String> m_CalendarNamesToBeRead = null;   //lista de nombre de calendarios elegidos por el usuario
    public List<String> m_CalendarNamesAvailable = null;   //lista de nombre de calendarios identificados en los eventos

    /**
     * Twenty preference keys, one slot per chosen calendar name, so at most twenty selections
     * survive a restart; the constants below can be used here before their declaration because
     * they are compile-time constants.
     */
    String[] aChosenCalendarsVector = {M_CHOSENCALENDAR_01, M_CHOSENCALENDAR_02, M_CHOSENCALENDAR_03, M_CHOSENCALENDAR_04, M_CHOSENCALENDAR_05, M_CHOSENCALENDAR_06, M_CHOSENCALENDAR_07, M_CHOSENCALENDAR_08, M_CHOSENCALENDAR_09, M_CHOSENCALENDAR_10,
            M_CHOSENCALENDAR_11, M_CHOSENCALENDAR_12, M_CHOSENCALENDAR_13, M_CHOSENCALENDAR_14, M_CHOSENCALENDAR_15, M_CHOSENCALENDAR_16, M_CHOSENCALENDAR_17, M_CHOSENCALENDAR_18, M_CHOSENCALENDAR_19, M_CHOSENCALENDAR_20};
    private static final String M_CHOSENCALENDAR_01 = "M_CHOSENCALENDAR_01";
    private static final String M_CHOSENCALENDAR_02 = "M_CHOSENCALENDAR_02";
    private static final String M_CHOSENCALENDAR_03 = "M_CHOSENCALENDAR_03";
    private static final String M_CHOSENCALENDAR_04 = "M_CHOSENCALENDAR_04";
    private static final String M_CHOSENCALENDAR_05 = "M_CHOSENCALENDAR_05";
    private static final String M_CHOSENCALENDAR_06 = "M_CHOSENCALENDAR_06";
    private static final String M_CHOSENCALENDAR_07 = "M_CHOSENCALENDAR_07";
    private static final String M_CHOSENCALENDAR_08 = "M_CHOSENCALENDAR_08";
    private static final String M_CHOSENCALENDAR_09 = "M_CHOSENCALENDAR_09";
    private static final String M_CHOSENCALENDAR_10 = "M_CHOSENCALENDAR_10";
    private static final String M_CHOSENCALENDAR_11 = "M_CHOSENCALENDAR_11";
    private static final String M_CHOSENCALENDAR_12 = "M_CHOSENCALENDAR_12";
    private static final String M_CHOSENCALENDAR_13 = "M_CHOSENCALENDAR_13";
    private static final String M_CHOSENCALENDAR_14 = "M_CHOSENCALENDAR_14";
    private static final String M_CHOSENCALENDAR_15 = "M_CHOSENCALENDAR_15";
    private static final String M_CHOSENCALENDAR_16 = "M_CHOSENCALENDAR_16";
    private static final String M_CHOSENCALENDAR_17 = "M_CHOSENCALENDAR_17";
    private static final String M_CHOSENCALENDAR_18 = "M_CHOSENCALENDAR_18";
    private static final String M_CHOSENCALENDAR_19 = "M_CHOSENCALENDAR_19";
    private static final String M_CHOSENCALENDAR_20 = "M_CHOSENCALENDAR_20";

    /**
     * Sentinel written into unused slots so onCreate can tell an empty slot from a stored name; a
     * missing key reads back as this value too.
     */
    private static final String M_DUMMY_EMPTY_CALENDAR_NAME = "EMPTY_EMPTY_EMPTY";

    /**
     * Counts taps on the debug view; see m_Debug.
     */
    private int m_DebugCount = 0;
    /**
     * While false, sends replace the event text with a placeholder string.
     */
    private boolean m_IsUnlocked = false;

    /**
     * Opens the store page of a different package through m_OpenWebPage.
     */
    public void btnUnlockCalendarWidget_onClick(View view) {
        String calendarWidgetPackage = "com.jaldaren.r485.mapsr485companion2";
        m_OpenWebPage("https://play.google.com/store/apps/details?id=" + calendarWidgetPackage);
    }

    /**
     * Returns false at the first permission not granted; below API 23 no runtime check is made and
     * the result is true, since permissions there are granted at install time. With no arguments
     * it returns true.
     */
    public boolean hasPermissions(String ... permissions) {
        for (String permission : permissions)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                    return false;
        return true;
    }

    /**
     * Does nothing until a read has found at least one calendar name.
     */
    public void btnSelectCalendars_onClick(View view) {
        if (m_CalendarNamesAvailable != null) {
            if(m_CalendarNamesAvailable.size() > 0) {
                CharSequence[] items = m_CalendarNamesAvailable.toArray(new CharSequence[m_CalendarNamesAvailable.size()]);
                // Every box starts checked, whatever the current selection, and the listener
                // updates this array in place; the OK handler reads it with the same index as
                // m_CalendarNamesAvailable.
                final boolean[] selections = new boolean[items.length];
                for(int i=0; i<items.length; i++) {
                    selections[i] = true;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityCalendarWidget.this)
                        .setTitle("Select calendars")
                        .setMultiChoiceItems(items, selections, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                selections[which] = isChecked;
                            }
                        })
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Builds a new list in the order of m_CalendarNamesAvailable;
                                // unchecking every box falls back to all available names, so an
                                // empty choice means every calendar.
                                boolean thereIsAtLeast1Selection = false;
                                m_CalendarNamesToBeRead = new ArrayList<>();
                                for (int i=0; i<m_CalendarNamesAvailable.size(); i++) {
                                    if(selections[i]) {
                                        m_CalendarNamesToBeRead.add(m_CalendarNamesAvailable.get(i));
                                        thereIsAtLeast1Selection = true;
                                    }
                                }
                                if(!thereIsAtLeast1Selection) {
                                    m_CalendarNamesToBeRead = m_CalendarNamesAvailable;
                                }
                                // Re-reads at once so the label and the stored selection follow
                                // the new choice.
                                m_ReadCalendarInformation();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                AlertDialog dialog1 = builder.create();
                dialog1.show();
            }
        }
    }

    private static final int REQUEST_APP_SETTINGS = 168;
    /**
     * Requests all listed permissions together if any is missing; the && stops calling
     * checkSelfPermission after the first denial. The answer arrives in
     * onRequestPermissionsResult.
     */
    private void checkPermissions(int requestCode, String ... permissions) {
        boolean granted = true;

        for (String permission : permissions)
            granted = granted && ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;

        if (!granted) {
            ActivityCompat.requestPermissions(MainActivityCalendarWidget.this, permissions, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant triggers a fresh read: after a denial the read would ask again at once.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) m_ReadCalendarInformation();
    }

    /**
     * Checked before each read on API 23 and above.
     */
    private static final String[] requiredPermissions = new String[]{
            Manifest.permission.READ_CALENDAR

    };

    /**
     * Hidden debug action: the first eight taps only raise the counter, and the ninth and every
     * later tap re-reads the calendar and copies the builder's eight event fields to the clipboard
     * as text.
     */
    public void m_Debug(View view) {
        if(m_DebugCount < 8) {
            m_DebugCount++;
        }else{
            m_ReadCalendarInformation();
            if (m_CalendarBuilder == null) return;

            // Same keys as the send path; every entry except the text is cast to a list.
            String[] aEventsKeys = {"m_AllEvents_D",
                    "m_AllEvents_M",
                    "m_AllEvents_Y",
                    "m_AllEvents_HH",
                    "m_AllEvents_MM",
                    "m_AllEvents_TXT",
                    "m_AllEvents_IsAllDay",
                    "m_AllEvents_Android0_Iphone1"};
            String sMessage = "";
            for(int i=0; i < aEventsKeys.length; i++){
                if(aEventsKeys[i].equals("m_AllEvents_TXT")) {
                    // The event text is a single string, so it is appended as is, with no brackets
                    // or newline after it.
                    sMessage += m_CalendarBuilder.CalendarBuilder_HASMAP.get(aEventsKeys[i]);
                }else {
                    List<?> list_One_Type_Of_Event = (List<?>) m_CalendarBuilder.CalendarBuilder_HASMAP.get(aEventsKeys[i]);
                    // Formats a list as [a, b] plus a newline: for [5, 12], j=0 writes "[5, " and
                    // j=1 writes "12]\n". A one-element list closes on its first pass, and an
                    // empty list adds nothing.
                    for (int j = 0; j < list_One_Type_Of_Event.size(); j++) {
                        if (j == 0) {
                            sMessage += "[" + list_One_Type_Of_Event.get(j) + (list_One_Type_Of_Event.size() == 1 ? "]\n" : ", ");
                        } else if (j < list_One_Type_Of_Event.size() - 1) {
                            sMessage += list_One_Type_Of_Event.get(j) + ", ";
                        } else {
                            sMessage += list_One_Type_Of_Event.get(j) + "]" + "\n";
                        }
                    }
                }
            }

            // The toast is shown before the copy runs.
            Toast.makeText(getApplicationContext(), "Copied to clipboard", Toast.LENGTH_LONG).show();
            m_CopyToClipBoard(sMessage);
        }
    }

    public void m_CopyToClipBoard(String sMessage){
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is the text of a random number; the message itself is the clip content.
        ClipData clip = ClipData.newPlainText(Double.toString(Math.random()), sMessage);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Re-reads first so the watch gets current events, then fills a new map with the eight keys
     * and sends it.
     */
    public void btnSendCalendar_onClick(View view) {
        m_ReadCalendarInformation();
        if (m_CalendarBuilder == null) return;

        HashMap<Object, Object> eachHashMap = new HashMap<Object, Object>();
        String[] aKeys = {"m_AllEvents_D",
                "m_AllEvents_M",
                "m_AllEvents_Y",
                "m_AllEvents_HH",
                "m_AllEvents_MM",
                "m_AllEvents_TXT",
                "m_AllEvents_IsAllDay",
                "m_AllEvents_Android0_Iphone1"};
        for(int i=0; i<aKeys.length; i++){
            // Without unlock the text entry becomes 80 copies of a placeholder, each ending in
            // '#', so splitting on '#' gives 80 placeholder fields in the same '#'-separated
            // layout as the real text.
            if(m_IsUnlocked == false && aKeys[i].equals("m_AllEvents_TXT") ){
                String sMessage = "";
                for(int j=0; j<80; j++){
                    sMessage+= "Unlock to see details"+"#";
                }
                eachHashMap.put(aKeys[i], sMessage);
            }else {
                // Other entries go out as the builder's own objects; the map holds the same
                // references.
                eachHashMap.put(aKeys[i], m_CalendarBuilder.CalendarBuilder_HASMAP.get(aKeys[i]));
            }
        };
        m_SendHashMapToDevice(eachHashMap);
    }

    /**
     * Each stage has its own try; on failure it shows a numbered error toast, clears
     * m_CalendarNamesToBeRead so the next read starts from an empty selection, and returns.
     */
    private void m_ReadCalendarInformation(){
        int ERROR_CODE = -1;
        try{
            // LOLLIPOP_MR1 is API 22, so this branch covers API 23 and up, where calendar access
            // is granted at run time.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (!hasPermissions(requiredPermissions)) {
                    // The read stops here; it is retried from onRequestPermissionsResult once the
                    // permission is granted, whatever the request code.
                    checkPermissions(42, Manifest.permission.READ_CALENDAR);
                    return;
                }
            }
        }catch (Exception e){
            ERROR_CODE = 1;
            String sRealCOde = String.valueOf(ERROR_CODE);
            Toast.makeText(getApplicationContext(), "Error reading calendar " + sRealCOde, Toast.LENGTH_LONG).show();

            m_CalendarNamesToBeRead = new ArrayList<>();
            return;
        }

        int nDay, nMonth, nYear, nHour, nMinutes, nDayEnd, nMonthEnd, nYearEnd, nHourEnd, nMinutesEnd;
        try{
            Calendar c = Calendar.getInstance();
            nYear = c.get(Calendar.YEAR);
            // MONTH is zero-based here (January is 0) and is passed to CalendarBuilder in that
            // form.
            nMonth = c.get(Calendar.MONTH);
            nDay = c.get(Calendar.DAY_OF_MONTH);
            nHour = c.get(Calendar.HOUR_OF_DAY);
            nMinutes = c.get(Calendar.MINUTE);
            // add() rolls month and year over, so a start late in one year ends in the next; the
            // span is 365 days, one day short of a calendar year when it crosses a 29 February,
            // and the end reuses the start hour and minute.
            c.add(Calendar.DAY_OF_MONTH, 365);  // number of days to add
            nYearEnd = c.get(Calendar.YEAR);
            nMonthEnd = c.get(Calendar.MONTH);
            nDayEnd = c.get(Calendar.DAY_OF_MONTH);
            nHourEnd = nHour;
            nMinutesEnd = nMinutes;
        }catch (Exception e){
            ERROR_CODE = 2;
            String sRealCOde = String.valueOf(ERROR_CODE);
            Toast.makeText(getApplicationContext(), "Error reading calendar " + sRealCOde, Toast.LENGTH_LONG).show();

            m_CalendarNamesToBeRead = new ArrayList<>();
            return;
        }

        try {
            // Passes the current selection, which is empty on first run or after an error; if this
            // throws, the previous builder stays in m_CalendarBuilder.
            m_CalendarBuilder = new CalendarBuilder(getApplicationContext(), nYear, nMonth, nDay, nHour, nMinutes, nYearEnd, nMonthEnd, nDayEnd, nHourEnd, nMinutesEnd, true, m_CalendarNamesToBeRead);
        }catch (Exception e){
            ERROR_CODE = 3;
            String sRealCOde = String.valueOf(ERROR_CODE);
            if(ERROR_CODE == 3){
                // Appends the builder's static error value, so code 3 with value 7 shows as "3.7".
                sRealCOde += "." + String.valueOf(CalendarBuilder.CALENDAR_BUILDE_ERROR);
            }
            Toast.makeText(getApplicationContext(), "Error reading calendar " + sRealCOde, Toast.LENGTH_LONG).show();

            m_CalendarNamesToBeRead = new ArrayList<>();
            return;
        }

        // ERROR_CODE is advanced step by step so the reported code tells which step failed
        ERROR_CODE = 4;
        try{
            m_CalendarNamesAvailable = new ArrayList<>();
            // Dedupes the builder's calendar names while keeping first-seen order: [Work, Home,
            // Work] becomes [Work, Home].
            for (int i=0; i < m_CalendarBuilder.m_CalendarNames_ALL.size(); i++) {
                String sELement = m_CalendarBuilder.m_CalendarNames_ALL.get(i);
                if(!m_CalendarNamesAvailable.contains(sELement)){
                    m_CalendarNamesAvailable.add(sELement);
                }

            }
            ERROR_CODE = 5;

            // With nothing chosen, all available calendars count as chosen, and the two fields
            // then refer to the same list.
            if(m_CalendarNamesToBeRead== null || m_CalendarNamesToBeRead.size() == 0) {
                m_CalendarNamesToBeRead = m_CalendarNamesAvailable;
            }
            ERROR_CODE = 6;

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor edit = sharedPref.edit();
            // Clears all twenty slots first so names from a longer earlier selection do not
            // linger.
            for(int i=0; i<aChosenCalendarsVector.length; i++){
                edit.putString(aChosenCalendarsVector[i], M_DUMMY_EMPTY_CALENDAR_NAME);
            }
            ERROR_CODE = 7;
            // Selections past the twentieth are not stored, so they stay in memory for this
            // session but are gone after a restart.
            for(int i=0; i<m_CalendarNamesToBeRead.size(); i++){
                if(i>=aChosenCalendarsVector.length){
                    break;
                }
                edit.putString(aChosenCalendarsVector[i], m_CalendarNamesToBeRead.get(i));
                Log.d(aChosenCalendarsVector[i], m_CalendarNamesToBeRead.get(i));
            }
            // apply() writes to disk in the background, while the in-memory preferences change at
            // once.
            edit.apply();
            ERROR_CODE = 8;

            Button btnSelectCalendar = (Button) findViewById(R.id.btnSelectCalendar);
            if(m_CalendarNamesAvailable.size()>0){
                btnSelectCalendar.setVisibility(View.VISIBLE);
            }else{
                btnSelectCalendar.setVisibility(View.INVISIBLE);
            }

            List<Integer> listD = (List<Integer>) m_CalendarBuilder.CalendarBuilder_HASMAP.get("m_AllEvents_D");
            List<Integer> listM = (List<Integer>) m_CalendarBuilder.CalendarBuilder_HASMAP.get("m_AllEvents_M");
            List<Integer> listY = (List<Integer>) m_CalendarBuilder.CalendarBuilder_HASMAP.get("m_AllEvents_Y");
            List<Integer> listHH = (List<Integer>) m_CalendarBuilder.CalendarBuilder_HASMAP.get("m_AllEvents_HH");
            List<Integer> listMM = (List<Integer>) m_CalendarBuilder.CalendarBuilder_HASMAP.get("m_AllEvents_MM");
            ERROR_CODE = 9;
            // The text entry is one string with events separated by '#'; element i of the split
            // has to line up with element i of the date lists.
            String[] lsplit = ((String)(m_CalendarBuilder.CalendarBuilder_HASMAP.get("m_AllEvents_TXT"))).split("#");
            List<String> lCalendarName = (List<String>) m_CalendarBuilder.CalendarBuilder_HASMAP.get("m_CalendarNames");
            ERROR_CODE = 10;
            String sBufferText = "";

            String sDateFormat =((SimpleDateFormat) android.text.format.DateFormat.getDateFormat(getApplicationContext())).toLocalizedPattern();
            SimpleDateFormat sdfDate = new SimpleDateFormat(sDateFormat);
            ERROR_CODE = 11;

            String sTimeFormat =((SimpleDateFormat) android.text.format.DateFormat.getTimeFormat(getApplicationContext())).toLocalizedPattern();
            SimpleDateFormat sdfTime= new SimpleDateFormat(sTimeFormat);

            // Calendar names are printed only when more than one calendar is selected.
            boolean bShowCalendarNames = (m_CalendarNamesToBeRead.size()>1);
            ERROR_CODE = 12;
            for(int i=0; i<listD.size(); i++) {
                // Builder months are taken as one-based, so 1 is subtracted for GregorianCalendar,
                // whose months start at 0: a stored 3 becomes March.
                Date eventDate = new GregorianCalendar(listY.get(i), listM.get(i) - 1 , listD.get(i), listHH.get(i), listMM.get(i)).getTime();

                // Each event becomes date and time in the device's short patterns, an optional
                // calendar name, its text and a blank line.
                sBufferText += sdfDate.format(eventDate) +  " " + sdfTime.format(eventDate) + (bShowCalendarNames?"\n" + lCalendarName.get(i) + "\n":"\n") +  lsplit[i] + "\n\n";
            }
            TextView lblEvents = (TextView) findViewById(R.id.lblEvents);
            lblEvents.setText(sBufferText);
        }catch (Exception e){
            String sRealCOde = String.valueOf(ERROR_CODE);
            Toast.makeText(getApplicationContext(), "Error reading calendar " + sRealCOde, Toast.LENGTH_LONG).show();

            m_CalendarNamesToBeRead = new ArrayList<>();
        }
    }

    /**
     * Restores the selection, runs a first read (which may ask for permission) and starts the SDK;
     * the select button stays hidden until a read finds calendars.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_calendar_widget);
        try {

            ((Button) findViewById(R.id.btnSelectCalendar)).setVisibility(View.INVISIBLE);
        }catch(Exception e){
            Toast.makeText(getApplicationContext(), "Layout error", Toast.LENGTH_LONG).show();
        }

        try{
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            m_CalendarNamesToBeRead  = new ArrayList<>();
            // Rebuilds the selection in slot order, skipping slots that hold the sentinel.
            for(int i=0; i<aChosenCalendarsVector.length; i++){
                String sCalendarNAme = sharedPref.getString(aChosenCalendarsVector[i], M_DUMMY_EMPTY_CALENDAR_NAME);
                if(sCalendarNAme.equals(M_DUMMY_EMPTY_CALENDAR_NAME)){
                    continue;
                }
                m_CalendarNamesToBeRead.add(sCalendarNAme);
            }
        }catch (Exception e){
            Toast.makeText(getApplicationContext(), "Error reading calendar 1", Toast.LENGTH_LONG).show();
        }

        m_ReadCalendarInformation();

        // Device setup continues later, in onSdkReady or onInitializeError.
        m_InitializeConnectIQ(mAppID);
    }

    public void m_CalendarOpenDownloadPage(View view) {
        m_OpenWebPage ("https://apps.garmin.com/en-US/apps/a983be66-9e7e-4a73-98b0-3466c2007dfc");
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW for it.
     */
    private void m_OpenWebPage(String webpage){
        Uri uri = Uri.parse(webpage);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Unregisters and shuts the SDK down together with the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        m_DestroyConnectIQ();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Prompts only when MainActivity's name table contains "Calendar"; the index found there also
     * selects the icon and the page id, so those tables must share the same order.
     */
    @Override
    public void onApplicationNotInstalled(String appId) {
        int position= m_GetAppNumber();
        if(position>=0) {
            android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this);
            alertDialog.setTitle("\"" + m_GetAppName() + "\" is not installed on your Garmin.");
            alertDialog.setIcon(m_GetAppIcon());
            String sDialogMessage = m_GetAppName() + " is not installed on your Garmin. Do you want to open the download page?";
            alertDialog.setMessage(sDialogMessage);
            alertDialog.setCancelable(true);
            alertDialog.setNegativeButton("No, thanks.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.setPositiveButton("Yes, please.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    String PageUrl = MainActivity.INFOACTIVITYFOR_PAGE[position];
                    m_OpenWebPage("https://apps.garmin.com/en-US/apps/" + PageUrl);
                }
            });
            android.app.AlertDialog alert = alertDialog.create();
            alert.show();

        }
    }

    /**
     * Any exception during setup ends in a toast; mSdkReady stays false until onSdkReady is
     * called.
     */
    private void m_InitializeConnectIQ(String sAppID) {
        try{

            mMyApp = new IQApp(sAppID);
            mConnectIQ = ConnectIQ.getInstance(this, ConnectIQ.IQConnectType.WIRELESS);

            // Initialize the SDK
            mConnectIQ.initialize(this, true, this);

        }catch (Exception e){
            Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The "Message sent" toast appears before sendMessage runs, so it shows even when the send
     * throws; the status callback is empty, so delivery results are not reported.
     */
    private void m_SendHashMapToDevice(HashMap<Object, Object> eachHashMap){
        try {
            Toast.makeText(getApplicationContext(), "Message sent", Toast.LENGTH_LONG).show();
            mConnectIQ.sendMessage(mDevice, mMyApp, eachHashMap, new ConnectIQ.IQSendMessageListener() {
                @Override
                public void onMessageStatus(IQDevice device, IQApp app, ConnectIQ.IQMessageStatus status) {
                }
            });
        }catch (InvalidStateException e){
            Toast.makeText(getApplicationContext(), "ConnectIQ is not in a valid state", Toast.LENGTH_LONG).show();
        }
        catch (ServiceUnavailableException e){
            Toast.makeText(getApplicationContext(), "ConnectIQ service is unavailable.   Is Garmin Connect Mobile installed and running?" , Toast.LENGTH_LONG).show();
        }catch (Exception e){
            Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * InvalidStateException is swallowed without a toast; other errors show one.
     */
    private void m_DestroyConnectIQ() {

        try {
            mConnectIQ.unregisterAllForEvents();
            mConnectIQ.shutdown(this);
        }catch (InvalidStateException e){

        }catch (Exception e){
            Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called from onSdkReady: one known device is taken directly, several open a chooser, and none
     * leaves mDevice unset.
     */
    private void populateDeviceList() {

        try {
            mDevices = mConnectIQ.getKnownDevices();
            if (mDevices != null && !mDevices.isEmpty()) {
                if (mDevices.size() > 1) {
                    String[] aDeviceName = new String[mDevices.size()];
                    for (int i = 0; i < aDeviceName.length; i++) {
                        aDeviceName[i] = mDevices.get(i).getFriendlyName();
                    }
                    m_ShowChooseDeviceDialog(aDeviceName);

                } else {
                    mDevice = mDevices.get(0);
                    MainActivity.m_SaveGarminDeviceFriendlyName(mDevice.getFriendlyName());
                    registerWithDevice();
                }
            }

        }catch (InvalidStateException e){
        }catch (ServiceUnavailableException e){
        }catch (Exception e){
            Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Not cancelable, so the user has to pick a device; the index of the tapped name is the index
     * into mDevices.
     */
    private void m_ShowChooseDeviceDialog(String[] aDeviceName) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(false);
        builder.setTitle("Choose the device which will receive the data");

        builder.setItems(aDeviceName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDevice = MainActivityCalendarWidget.this.mDevices.get(which);
                MainActivity.m_SaveGarminDeviceFriendlyName((mDevice.getFriendlyName()));
                registerWithDevice();
            }
        });

        builder.show();
    }

    /**
     * Registers in three steps, device events, the app info lookup and app events, each in its own
     * try so one failure does not skip the others.
     */
    private void registerWithDevice() {
        if (mDevice == null || !mSdkReady) {
            return;
        }

        try {
            mConnectIQ.registerForDeviceEvents(mDevice, this);

        }catch (InvalidStateException e){
        }catch (Exception e){
            Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
        }

        try {
            mConnectIQ.getApplicationInfo(mAppID, mDevice, this);
        }catch (InvalidStateException e){
        }catch (ServiceUnavailableException e){
        }catch (Exception e){
            Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
        }

        try {
            mConnectIQ.registerForAppEvents(mDevice, mMyApp, this);
        }catch (InvalidStateException e){
            Toast.makeText(this, "ConnectIQ is not in a valid state", Toast.LENGTH_LONG).show();
        }catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Undoes registerWithDevice for the current mDevice; onItemSelected calls it before switching
     * devices.
     */
    private void unregisterWithDevice() {
        if (mDevice == null || !mSdkReady) {
            return;
        }

        try {
            mConnectIQ.unregisterForDeviceEvents(mDevice);
            if (mMyApp != null) {
                mConnectIQ.unregisterForApplicationEvents(mDevice, mMyApp);
            }

        }catch (InvalidStateException e){
        }catch (Exception e){
            Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Needs a non-negative index from m_GetAppNumber; -1 would be out of range, and
     * onApplicationNotInstalled checks for it before calling.
     */
    private String m_GetAppName(){
        int nIndex = m_GetAppNumber();
        return MainActivity.APP_NAME_ARRAY[nIndex];
    }

    private int m_GetAppIcon(){
        int nIndex = m_GetAppNumber();
        return MainActivity.APP_ICON_ARRAY[nIndex];
    }

    /**
     * Linear search for the exact name "Calendar"; returns the first match or -1.
     */
    private int m_GetAppNumber(){
        final String FINDTHIS = "Calendar";
        for(int i=0; i< MainActivity.APP_NAME_ARRAY.length; i++){
            if(FINDTHIS.equals(MainActivity.APP_NAME_ARRAY[i])){
                return i;
            }
        }
        return -1;
    }


    @Override
    public void onDeviceStatusChanged(IQDevice device, IQDevice.IQDeviceStatus status) {
    }

    @Override
    public void onApplicationInfoReceived(IQApp app) {
    }

    /**
     * Toasts the received items one per line; HashMap items add nothing, and a null item adds
     * "<null> received" with no line break after it.
     */
    @Override
    public void onMessageReceived(IQDevice device, IQApp app, List<Object> messageData, ConnectIQ.IQMessageStatus status) {
        StringBuilder sb = new StringBuilder();
        if(messageData.size() > 0) {
            for(Object o : messageData) {
                if(o == null) {
                    sb.append("<null> received");
                }else if(o instanceof HashMap) {

                }else {
                    sb.append(o.toString());
                    sb.append("\r\n");
                }
            }
        }else{
            sb.append("Received an empty message from the application");
        }
        Toast.makeText(getApplicationContext(), sb.toString(), Toast.LENGTH_SHORT).show();
    }


    /**
     * Switches the target device: the old one is unregistered before mDevice changes, since
     * unregisterWithDevice acts on the current mDevice.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            unregisterWithDevice();

            mDevice = mDevices.get(position);
            MainActivity.m_SaveGarminDeviceFriendlyName(mDevice.getFriendlyName());

            registerWithDevice();
        }catch (Exception e){
            Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Keeps device registration disabled.
     */
    @Override
    public void onInitializeError(ConnectIQ.IQSdkErrorStatus status) {
        mSdkReady = false;
    }

    /**
     * Device selection starts only after the SDK reports that it is ready.
     */
    @Override
    public void onSdkReady() {
        mSdkReady = true;

        try {
            populateDeviceList();
        }catch (Exception e){
            Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSdkShutDown() {
        mSdkReady = false;
    }



}
