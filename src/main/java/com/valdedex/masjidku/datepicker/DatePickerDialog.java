/*
 * Keeps the selected date in one Calendar, which both the dialog header and the SimpleMonthAdapter
 * read. The adapter registers itself as a date-changed listener and calls back through the
 * DatePickerController methods when a day is tapped. Each year pick or day tap goes through
 * dateChanged, which refreshes the year and date text and tells every listener to redraw. The date
 * and year range survive recreation through the saved-state bundle, and the date is clamped into
 * the range before the views are built.
 */
package com.valdedex.masjidku.datepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dialog to pick a day between the first and last year of its range: the chosen date over a
 * scrolling list of months. Tapping the year lets the user jump to another year. OK (or a tap on
 * a day, with close-on-single-tap-day set) hands the date to the OnDateSetListener; months are
 * zero-based as in Calendar.
 */
public class DatePickerDialog extends DialogFragment implements DatePickerController {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day);
    }

    public interface OnDateChangedListener {
        void onDateChanged();
    }

    private static final String KEY_YEAR = "year";
    private static final String KEY_MONTH = "month";
    private static final String KEY_DAY = "day";
    private static final String KEY_MIN_YEAR = "min_year";
    private static final String KEY_MAX_YEAR = "max_year";

    private OnDateSetListener callback;
    private final ArrayList<OnDateChangedListener> listeners = new ArrayList<>();
    /**
     * The selected date: newInstance, the bundle, year picks and day taps all write it, and every
     * reader takes year, month and day from it.
     */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Default range, used when setYearRange is not called; the month list then spans 201 years.
     */
    private int minYear = 1900;
    private int maxYear = 2100;
    private boolean vibrate = true;
    private boolean closeOnSingleTapDay;
    private TextView yearView, dateView;
    private ListView monthList;
    private SimpleMonthAdapter adapter;

    public DatePickerDialog() {
        // Required empty public constructor
    }

    public static DatePickerDialog newInstance(OnDateSetListener callback, int year, int month, int day,
            boolean vibrate) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.callback = callback;
        // Calendar is lenient by default, so an out-of-range day, such as 31 for a 30-day month,
        // rolls into the next month.
        dialog.calendar.set(year, month, day);
        dialog.vibrate = vibrate;
        return dialog;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void setYearRange(int minYear, int maxYear) {
        this.minYear = minYear;
        this.maxYear = maxYear;
    }

    public void setCloseOnSingleTapDay(boolean closeOnSingleTapDay) {
        this.closeOnSingleTapDay = closeOnSingleTapDay;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            calendar.set(savedInstanceState.getInt(KEY_YEAR), savedInstanceState.getInt(KEY_MONTH),
                    savedInstanceState.getInt(KEY_DAY));
            minYear = savedInstanceState.getInt(KEY_MIN_YEAR);
            maxYear = savedInstanceState.getInt(KEY_MAX_YEAR);
        }
        // Runs before the views are built so the list can scroll to a month that lies inside the
        // range.
        clampToRange();
        Context context = getActivity();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        yearView = new TextView(context);
        yearView.setGravity(Gravity.CENTER);
        yearView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        yearView.setPadding(0, 24, 0, 0);
        yearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showYearList();
            }
        });
        dateView = new TextView(context);
        dateView.setGravity(Gravity.CENTER);
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        dateView.setTypeface(Typeface.DEFAULT_BOLD);
        dateView.setPadding(0, 0, 0, 24);
        monthList = new ListView(context);
        // The new adapter registers itself in its constructor, so clearing first stops an adapter
        // from an earlier onCreateDialog from still getting change calls.
        listeners.clear();
        adapter = new SimpleMonthAdapter(context, this);
        monthList.setAdapter(adapter);
        layout.addView(yearView);
        layout.addView(dateView);
        layout.addView(monthList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (320 * context.getResources().getDisplayMetrics().density)));
        // Fills in the header and scrolls the list to the selected month before the dialog shows.
        updateDisplay(true);

        return new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deliverDate();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_YEAR, calendar.get(Calendar.YEAR));
        outState.putInt(KEY_MONTH, calendar.get(Calendar.MONTH));
        outState.putInt(KEY_DAY, calendar.get(Calendar.DAY_OF_MONTH));
        outState.putInt(KEY_MIN_YEAR, minYear);
        outState.putInt(KEY_MAX_YEAR, maxYear);
    }

    private void showYearList() {
        // One entry per year with both ends included: a 1900 to 2100 range gives 201 entries, and
        // the picked index which maps back to minYear + which.
        final String[] years = new String[maxYear - minYear + 1];
        for (int i = 0; i < years.length; i++) {
            years[i] = String.valueOf(minYear + i);
        }
        new AlertDialog.Builder(getActivity())
                .setItems(years, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tryVibrate();
                        onYearSelected(minYear + which);
                    }
                })
                .show();
    }

    /** Keeps the selected date inside the year range. */
    private void clampToRange() {
        if (calendar.get(Calendar.YEAR) < minYear) {
            // Example with the range 2000 to 2010: a date in 1995 becomes 1 January 2000, and a
            // date in 2020 becomes 31 December 2010.
            calendar.set(minYear, Calendar.JANUARY, 1);
        } else if (calendar.get(Calendar.YEAR) > maxYear) {
            calendar.set(maxYear, Calendar.DECEMBER, 31);
        }
    }

    private void updateDisplay(boolean scrollToSelected) {
        // dateView stays null until onCreateDialog builds the views, so a change before then only
        // updates the calendar.
        if (dateView == null) {
            return;
        }
        yearView.setText(String.valueOf(calendar.get(Calendar.YEAR)));
        dateView.setText(new SimpleDateFormat("EEE, d MMM", Locale.getDefault()).format(calendar.getTime()));
        if (scrollToSelected) {
            // getPosition turns the selected day into the row index of its month.
            monthList.setSelection(adapter.getPosition(getSelectedDay()));
        }
    }

    private void dateChanged(boolean scrollToSelected) {
        // The listeners include the month adapter, whose notifyDataSetChanged moves the highlight
        // to the new day.
        updateDisplay(scrollToSelected);
        for (OnDateChangedListener listener : listeners) {
            listener.onDateChanged();
        }
    }

    private void deliverDate() {
        if (callback != null) {
            callback.onDateSet(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
        }
    }

    @Override
    public void onYearSelected(int year) {
        // 29 February of a leap year becomes 28 February in a common year.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Dropping to day 1 first stops the lenient Calendar from rolling over; otherwise 29
        // February 2024 moved to 2023 would become 1 March 2023.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        // getActualMaximum is read after the year and month are set, so it gives the length of the
        // target month.
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        dateChanged(true);
    }

    @Override
    public void onDayOfMonthSelected(int year, int month, int day) {
        calendar.set(year, month, day);
        // No scroll for a tapped day, since its month is already on screen.
        dateChanged(false);
        // With single-tap closing, the date is delivered and the dialog dismissed at once;
        // otherwise the user must still press OK.
        if (closeOnSingleTapDay) {
            deliverDate();
            dismiss();
        }
    }

    @Override
    public void registerOnDateChangedListener(OnDateChangedListener listener) {
        listeners.add(listener);
    }

    @Override
    public void tryVibrate() {
        // A 5 ms buzz, skipped when vibration is off or when the fragment has no activity to get
        // the service from.
        if (vibrate && getActivity() != null) {
            ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(5);
        }
    }

    @Override
    public SimpleMonthAdapter.CalendarDay getSelectedDay() {
        return new SimpleMonthAdapter.CalendarDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public int getMinYear() {
        return minYear;
    }

    @Override
    public int getMaxYear() {
        return maxYear;
    }

    @Override
    public int getFirstDayOfWeek() {
        // Taken from a default-locale Calendar, so week rows start on the weekday that the device
        // locale uses as the first day of the week.
        return calendar.getFirstDayOfWeek();
    }
}
