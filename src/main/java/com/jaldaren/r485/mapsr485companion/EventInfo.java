/*
 * Holds one calendar event instance as CalendarBuilder builds it: title, start time in millis,
 * display date and time strings, and a key string that CalendarBuilder splits on '#'. Getters and
 * setters expose each field unchanged.
 */
package com.jaldaren.r485.mapsr485companion;

public class EventInfo {

    private String description;
    private Long timeInMiliseconds;
    private String datestr;
    private String timestr;
    /**
     * Stores whatever key the constructor is given; from CalendarBuilder it also carries the
     * calendar name and all-day flag after the minute.
     */
    private String yyyy_mm_dd_HH_MM;

    public EventInfo(String description, Long timeInMiliseconds, String datestr, String timestr, String p_yyyy_mm_dd_HH_MM) {
        super();
        this.description = description;
        this.timeInMiliseconds = timeInMiliseconds;
        this.datestr = datestr;
        this.timestr = timestr;
        this.yyyy_mm_dd_HH_MM = p_yyyy_mm_dd_HH_MM;
    }

    public String getyyyy_mm_dd_HH_MM() {
        return yyyy_mm_dd_HH_MM;
    }
    public void setyyyy_mm_dd_HH_MM(String p_yyyy_mm_dd_HH_MM) {
        this.yyyy_mm_dd_HH_MM = p_yyyy_mm_dd_HH_MM;
    }

    public String getdescription() {
        return description;
    }
    public void setdescription(String description) {
        this.description = description;
    }

    public Long gettimeInMiliseconds() {
        return timeInMiliseconds;
    }
    public void settimeInMiliseconds(Long timeInMiliseconds) {
        this.timeInMiliseconds = timeInMiliseconds;
    }

    public String getdatestr() {
        return datestr;
    }
    public void setdatestr(String datestr) {
        this.datestr = datestr;
    }

    public String gettimestr() {
        return timestr;
    }
    public void settimestr(String timestr) {
        this.timestr = timestr;
    }

    /**
     * Joins the date and time strings, the description, and the raw millis in parentheses.
     */
    @Override
    public String toString() { return datestr + " " + timestr + ": " + description + " (" + timeInMiliseconds + ")"; }
}
