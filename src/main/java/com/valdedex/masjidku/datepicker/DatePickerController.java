/*
 * Declares the callbacks that date picker views use to report a chosen year or day, register
 * change listeners, request vibration, and read the selection, year bounds and week start.
 */
package com.valdedex.masjidku.datepicker;

interface DatePickerController {

    public void onYearSelected(int year);

    public void onDayOfMonthSelected(int year, int month, int day);

    public void registerOnDateChangedListener(DatePickerDialog.OnDateChangedListener listener);

    public void tryVibrate();

    public SimpleMonthAdapter.CalendarDay getSelectedDay();

    public int getMinYear();

    public int getMaxYear();

    public int getFirstDayOfWeek();
}
