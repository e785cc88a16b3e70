/*
 * Turns the controller's year range into a flat list of months, where the row index is (year -
 * minYear) × 12 + month. Each month is drawn on demand as a title over week rows of seven
 * equal-width cells. The adapter registers itself with the controller in its constructor and
 * redraws on every date change, so the highlight follows the selected day; taps go back through
 * the controller.
 */
package com.valdedex.masjidku.datepicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * One row per month from the controller's first to last year: the month's name over a grid of
 * its days, weeks starting on the controller's first weekday. A tapped day goes to
 * onDayOfMonthSelected; the selected day is highlighted.
 */
public class SimpleMonthAdapter extends BaseAdapter implements DatePickerDialog.OnDateChangedListener {

    /** A day of a month; month is zero-based as in Calendar. */
    public static class CalendarDay {
        int year;
        int month;
        int day;

        public CalendarDay(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }
    }

    private final Context context;
    private final DatePickerController controller;

    public SimpleMonthAdapter(Context context, DatePickerController controller) {
        this.context = context;
        this.controller = controller;
        controller.registerOnDateChangedListener(this);
    }

    @Override
    public void onDateChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: 1900 to 2100 is 201 years, so the list has 2412 rows.
        return (controller.getMaxYear() - controller.getMinYear() + 1) * 12;
    }

    @Override
    public Object getItem(int position) {
        // Example with minYear 1900: position 25 is the year 1902, month 1 (February), day 1.
        return new CalendarDay(controller.getMinYear() + position / 12, position % 12, 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Row of the month holding the given day. */
    public int getPosition(CalendarDay day) {
        // The inverse of getItem; the day of the month is ignored.
        return (day.year - controller.getMinYear()) * 12 + day.month;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int year = controller.getMinYear() + position / 12;
        final int month = position % 12;
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time of day, so only the date fields set next count.
        calendar.clear();
        calendar.set(year, month, 1);
        int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Counts the blank cells before day 1. Example: if the month starts on a Wednesday (4) and
        // weeks start on Monday (2), the offset is (4 - 2 + 7) % 7 = 2; a Sunday start with Monday
        // weeks gives 6. The + 7 keeps the value from going negative.
        int offset = (calendar.get(Calendar.DAY_OF_WEEK) - controller.getFirstDayOfWeek() + 7) % 7;
        CalendarDay selected = controller.getSelectedDay();
        int pad = dp(6);

        LinearLayout monthView = new LinearLayout(context);
        monthView.setOrientation(LinearLayout.VERTICAL);
        monthView.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(context);
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(calendar.getTime()));
        title.setGravity(Gravity.CENTER);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setPadding(0, pad, 0, pad);
        monthView.addView(title);

        LinearLayout week = null;
        for (int cell = 0; cell < offset + daysInMonth; cell++) {
            // Every seventh cell opens a new week row, so the first row holds the offset blanks
            // followed by the first days.
            if (cell % 7 == 0) {
                week = new LinearLayout(context);
                monthView.addView(week);
            }
            TextView dayView = new TextView(context);
            dayView.setGravity(Gravity.CENTER);
            dayView.setPadding(0, pad, 0, pad);
            final int day = cell - offset + 1;
            // Cells before day 1 stay empty and get no click listener.
            if (day >= 1) {
                dayView.setText(String.valueOf(day));
                boolean isSelected = selected.year == year && selected.month == month && selected.day == day;
                dayView.setSelected(isSelected);
                dayView.setBackgroundColor(isSelected ? Color.rgb(0x00, 0x96, 0x88) : Color.TRANSPARENT);
                dayView.setTextColor(isSelected ? Color.WHITE : Color.DKGRAY);
                dayView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controller.tryVibrate();
                        controller.onDayOfMonthSelected(year, month, day);
                    }
                });
            }
            // Zero width with weight 1 splits each week row into equal columns.
            week.addView(dayView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // Blank cells keep the last week's days in their columns.
        while (week.getChildCount() < 7) {
            week.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        }
        return monthView;
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 6 dp at density 2.625 is 15.75, plus 0.5 gives 16.25, which
        // truncates to 16.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
