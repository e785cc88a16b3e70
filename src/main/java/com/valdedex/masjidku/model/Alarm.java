/*
 * Plain holder for one alarm's data: a numeric code plus message, mosque, time, repeat and
 * due-date text, filled by either constructor or the setters. No value is parsed or checked, so
 * time and due date stay free-form strings.
 */
package com.valdedex.masjidku.model;

public class Alarm {

    private int alarmCode;
    private String message;
    private String mosque;
    private String time;
    private String repeat;
    private String dueDate;

    /**
     * Leaves alarmCode at 0 and every string at null until the setters run.
     */
    public Alarm() {
    }

    public Alarm(int alarmCode, String message, String mosque, String time, String repeat, String dueDate) {
        this.alarmCode = alarmCode;
        this.message = message;
        this.mosque = mosque;
        this.time = time;
        this.repeat = repeat;
        this.dueDate = dueDate;
    }

    public int getAlarmCode() {
        return alarmCode;
    }

    public void setAlarmCode(int alarmCode) {
        this.alarmCode = alarmCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMosque() {
        return mosque;
    }

    public void setMosque(String mosque) {
        this.mosque = mosque;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    /**
     * String constants kept with the model; nothing in this class reads or compares against them.
     */
    public static final String SHOLAT = "sholat";
    public static final String NO_REPEATING = "-";
    public static final String DAY = "day";
    public static final String WEEK = "week";
    public static final String MONTH = "month";

}
