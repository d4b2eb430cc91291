/*
 * Reads event instances from the Android calendar provider between two local date-times and turns
 * them into parallel lists of day, month, year, hour, minute, calendar name and all-day flag, plus
 * one '#'-separated description string. The constructor does all the work: it queries the
 * instances table, wraps each row in an EventInfo carrying a '#'-joined key, sorts by start time
 * with EventInfoComparator, drops repeated keys, then filters by calendar name and caps the count.
 * The results are published in CalendarBuilder_HASMAP, and the static CALENDAR_BUILDE_ERROR
 * records the stage reached.
 */
package com.jaldaren.r485.mapsr485companion;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class CalendarBuilder {

    /**
     * Stage marker: 10 after setup, 20 once the times are built, 30 while querying, 50 plus one
     * per cursor row, 300 before sorting, then 400 plus one per sorted event. Being static, it is
     * shared by all instances and reset by each constructor.
     */
    public static int CALENDAR_BUILDE_ERROR = 0; //USED TO TROUBLESHOOT THE CALENDAR BUILDER
    /**
     * Filled at the end of the constructor; keys match the field names and the values are the same
     * list objects the fields hold. m_CalendarNames_ALL is not put in it.
     */
    public HashMap<Object, Object> CalendarBuilder_HASMAP = new HashMap<Object, Object>();

    /**
     * These lists and m_CalendarNames are appended together in one block, so index i in each
     * describes the same event, as does the i-th segment of m_AllEvents_TXT.
     */
    private List<Integer> m_AllEvents_D = new ArrayList<Integer>();
    private List<Integer> m_AllEvents_M = new ArrayList<Integer>();
    private List<Integer> m_AllEvents_Y = new ArrayList<Integer>();
    private List<Integer> m_AllEvents_HH = new ArrayList<Integer>();
    private List<Integer> m_AllEvents_MM = new ArrayList<Integer>();
    private List<Boolean> m_AllEvents_IsAllDay = new ArrayList<Boolean>();
    private List<Integer> m_AllEvents_Android0_Iphone1 = new ArrayList<Integer>();
    public List<String> m_CalendarNames = new ArrayList<String>(); //this is PER EVENT, therefore if there's a 10 second difference, the same name will be repeated.
    public List<String> m_CalendarNames_ALL = new ArrayList<String>(); //this is PER CALANDAR, not PER EVENT
    public List<String> m_CalendarNamesToBeRead = new ArrayList<String>(); //CALENDAR NAMES THAT ARE TO BE INCLUDED IN THE m_CalendarNames

    /**
     * Trimmed descriptions with '#' removed, each followed by '#', e.g. 'Dentist' and 'Team#sync'
     * give 'Dentist#Teamsync#'.
     */
    private String m_AllEvents_TXT = "";

    // Projection init.
    public static final String[] INSTANCE_PROJECTION = new String[]{
            CalendarContract.Instances.EVENT_ID,      // 0
            CalendarContract.Instances.BEGIN,         // 1
            CalendarContract.Instances.TITLE,          // 2
            CalendarContract.Instances.CALENDAR_DISPLAY_NAME,  // 3
            CalendarContract.Instances.ALL_DAY // 4
    };

    // The indices for the projection array above.
    private static final int PROJECTION_ID_INDEX = 0;
    private static final int PROJECTION_BEGIN_INDEX = 1;
    private static final int PROJECTION_TITLE_INDEX = 2;
    private static final int PROJECTION_NAME_INDEX = 3;
    private static final int PROJECTION_ALL_DAY = 4;

    public CalendarBuilder() {
        CALENDAR_BUILDE_ERROR = 0;
    }

    /**
     * Month arguments go straight to Calendar.set, which is zero-based, so p_iMonth1 = 2 means
     * March. A null p_CalendarNamesToBeRead is replaced by an empty list, which includes every
     * calendar.
     */
    public CalendarBuilder(Context context, int p_iYear1, int p_iMonth1, int p_iDay1, int p_iHour1, int p_iMinute1, int p_iYear2, int p_iMonth2, int p_iDay2, int p_iHour2, int p_iMinute2, boolean p_bFullDescription, List<String> p_CalendarNamesToBeRead) {

        CALENDAR_BUILDE_ERROR = 0; //IF EXCEPTION IS CAUGHT ANYWHERE DOWN THE PATH, THAN RETURN THE ERROR CODE

        m_CalendarNamesToBeRead = p_CalendarNamesToBeRead;
        if (m_CalendarNamesToBeRead == null) {
            m_CalendarNamesToBeRead = new ArrayList<String>();
        }

        CALENDAR_BUILDE_ERROR = 10;

        long startTime;
        Calendar beginTime = Calendar.getInstance();
        beginTime.set(p_iYear1, (p_iMonth1), p_iDay1, p_iHour1, p_iMinute1);
        startTime = beginTime.getTimeInMillis();

        long endTime;
        Calendar endTimeCal = Calendar.getInstance();
        endTimeCal.set(p_iYear2, (p_iMonth2), p_iDay2, p_iHour2, p_iMinute2);
        endTime = endTimeCal.getTimeInMillis();

        CALENDAR_BUILDE_ERROR = 20;

        ContentResolver cr = context.getContentResolver();
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();

        // Query window: from startTime to endTime
        ContentUris.appendId(builder, startTime);
        // The instances URI takes begin and end millis as path segments, and the provider returns
        // one row per occurrence in that window, so a repeating event yields several rows.
        ContentUris.appendId(builder, endTime);

        CALENDAR_BUILDE_ERROR = 30;
        // Submit the query.
        Cursor cur;
        cur = cr.query(builder.build(), INSTANCE_PROJECTION, null, null, null);

        CALENDAR_BUILDE_ERROR = 50;

        List<EventInfo> listOfEvents = new ArrayList<EventInfo>();
        while (cur.moveToNext()) {
            String title = null;
            long eventID = 0;
            long beginVal = 0;
            String calendarDisplayName = null;
            String datestr, timestr, event_sort;

            CALENDAR_BUILDE_ERROR++;

            // Get the field values
            eventID = cur.getLong(PROJECTION_ID_INDEX);
            beginVal = cur.getLong(PROJECTION_BEGIN_INDEX);
            title = cur.getString(PROJECTION_TITLE_INDEX);
            if (title == null) title = "";
            calendarDisplayName = cur.getString(PROJECTION_NAME_INDEX);
            boolean bIsAllDay = cur.getInt(PROJECTION_ALL_DAY) == 1;

            DateFormat df1 = new SimpleDateFormat("MMM d");
            DateFormat df2 = DateFormat.getTimeInstance(DateFormat.SHORT);
            DateFormat df3 = new SimpleDateFormat("yyyy#MM#dd#HH#mm"); //this doesn't have any spaces so easy split

            Calendar cal = Calendar.getInstance();

            // All-day events are stored in UTC
            String bIsAllDayStr = "?";
            // All-day instances begin at midnight UTC, so they are formatted in UTC to keep their
            // calendar date; in a zone five hours behind UTC, local formatting would show the
            // previous evening.
            if (bIsAllDay) {
                TimeZone tz = TimeZone.getTimeZone("UTC");
                df1.setTimeZone(tz);
                df2.setTimeZone(tz);
                df3.setTimeZone(tz);
                cal = Calendar.getInstance(tz);
                bIsAllDayStr = "true";
            } else {
                bIsAllDayStr = "false";
            }
            cal.setTimeInMillis(beginVal);
            datestr = df1.format(cal.getTime());
            timestr = df2.format(cal.getTime());
            // The key packs year, month, day, hour, minute, calendar name and all-day flag with
            // '#', so splitting it later gives indices 0 to 6; MM makes the month one-based here.
            event_sort = df3.format(cal.getTime()) + "#" + calendarDisplayName + "#" + bIsAllDayStr;

            listOfEvents.add(new EventInfo(title, cal.getTimeInMillis(), datestr, timestr, event_sort));
        }
        cur.close();

        CALENDAR_BUILDE_ERROR = 300;
        // Sorting by start millis makes the output lists chronological and decides which of
        // several equal keys is kept.
        Collections.sort(listOfEvents, new EventInfoComparator());

        CALENDAR_BUILDE_ERROR = 400;

        ArrayList<String> ArrayEventSort = new ArrayList<>();

        for (int i = 0; i < listOfEvents.size(); i++) {
            CALENDAR_BUILDE_ERROR = CALENDAR_BUILDE_ERROR + 1;
            String event_sort_i = listOfEvents.get(i).getyyyy_mm_dd_HH_MM();
            // Events with an identical key (same minute, calendar and all-day flag) are kept only
            // once, whatever their titles.
            if (ArrayEventSort.contains(event_sort_i)) {
                continue;
            }
            ArrayEventSort.add(event_sort_i);

            String s_Description = listOfEvents.get(i).getdescription();
            // Descriptions are cut to 50 characters, or to 8 when p_bFullDescription is false,
            // e.g. 'Team meeting' becomes 'Team mee'.
            s_Description = m_TrimString(s_Description,50);

            if(p_bFullDescription == false) {
                s_Description = m_TrimString(s_Description,8);
            }

            String s_Year_Month_Day_Hours_Minutes = listOfEvents.get(i).getyyyy_mm_dd_HH_MM();

            String[] s_Year_month_Day_Hours_Minutes_WhichCalandar = s_Year_Month_Day_Hours_Minutes.split("#");

            // At most 80 events are stored; after that the loop goes on only to collect names into
            // m_CalendarNames_ALL.
            boolean bWithinArrayLimit = (m_AllEvents_D.size() < 80);
            boolean bIncludeCalendar = true;
            // An empty filter list accepts every calendar; otherwise the name at index 5 must
            // match an entry exactly.
            if(m_CalendarNamesToBeRead.size() == 0 || m_CalendarNamesToBeRead.contains(s_Year_month_Day_Hours_Minutes_WhichCalandar[5])) {
                bIncludeCalendar = true;
            } else{
                bIncludeCalendar = false;
            }

            if (bWithinArrayLimit && bIncludeCalendar){

                int iDay = Integer.valueOf(s_Year_month_Day_Hours_Minutes_WhichCalandar[2]);
                m_AllEvents_D.add(iDay);

                // The month taken from the key is one-based, e.g. '03' is stored as 3, unlike the
                // zero-based months the constructor takes.
                int iMonth = Integer.valueOf(s_Year_month_Day_Hours_Minutes_WhichCalandar[1]);
                m_AllEvents_M.add(iMonth);

                int iYear  = Integer.valueOf(s_Year_month_Day_Hours_Minutes_WhichCalandar[0]);
                m_AllEvents_Y.add(iYear);

                int iHours = Integer.valueOf(s_Year_month_Day_Hours_Minutes_WhichCalandar[3]);
                m_AllEvents_HH.add(iHours);

                int iMinutes = Integer.valueOf(s_Year_month_Day_Hours_Minutes_WhichCalandar[4]);
                m_AllEvents_MM.add(iMinutes);

                // '#' is removed from the description because '#' separates the entries of
                // m_AllEvents_TXT.
                m_AllEvents_TXT = m_AllEvents_TXT + s_Description.replace("#","") + "#";

                m_CalendarNames.add(s_Year_month_Day_Hours_Minutes_WhichCalandar[5]);
                m_AllEvents_IsAllDay.add(Boolean.valueOf(s_Year_month_Day_Hours_Minutes_WhichCalandar[6]));

                m_AllEvents_Android0_Iphone1.add(0); //this function is for Android
            }
            // This runs for every distinct key, outside the filter and the 80 cap, so it names
            // every calendar that had events in the window.
            if (m_CalendarNames_ALL.contains(s_Year_month_Day_Hours_Minutes_WhichCalandar[5]) == false){
                m_CalendarNames_ALL.add(s_Year_month_Day_Hours_Minutes_WhichCalandar[5]);
            }
        }

        CalendarBuilder_HASMAP.put("m_AllEvents_D",m_AllEvents_D);
        CalendarBuilder_HASMAP.put("m_AllEvents_M",m_AllEvents_M);
        CalendarBuilder_HASMAP.put("m_AllEvents_Y",m_AllEvents_Y);
        CalendarBuilder_HASMAP.put("m_AllEvents_HH",m_AllEvents_HH);
        CalendarBuilder_HASMAP.put("m_AllEvents_MM",m_AllEvents_MM);
        CalendarBuilder_HASMAP.put("m_AllEvents_TXT", m_AllEvents_TXT);
        CalendarBuilder_HASMAP.put("m_CalendarNames", m_CalendarNames);
        CalendarBuilder_HASMAP.put("m_AllEvents_IsAllDay", m_AllEvents_IsAllDay);
        CalendarBuilder_HASMAP.put("m_AllEvents_Android0_Iphone1", m_AllEvents_Android0_Iphone1);
    }
    private String m_TrimString(String p_s,int p_iTrimLength){
        if(p_s.length() > p_iTrimLength){
            p_s = p_s.substring(0,p_iTrimLength);
        }
        return p_s;
    }
}
