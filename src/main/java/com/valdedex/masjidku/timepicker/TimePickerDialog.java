/*
 * Shows the platform time picker, through RadialPickerLayout, inside an AlertDialog hosted by a
 * DialogFragment. newInstance puts the start time and 24-hour mode in the arguments bundle and
 * sets the listener and vibration flag as fields. onCreateDialog reads the saved state when there
 * is one, else the arguments, so a recreated dialog comes back at the time the user had reached.
 * deliverTime passes the picker's current time to the callback, either from OK or from
 * onTimeChanged when closing on a minute change. The callback, vibrate and closeOnSingleTapMinute
 * are held only in fields and are not written to any bundle.
 */
package com.valdedex.masjidku.timepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

/**
 * Dialog to pick an hour and a minute. OK hands the time to the OnTimeSetListener; with
 * close-on-single-tap-minute set, choosing a minute does so at once.
 */
public class TimePickerDialog extends DialogFragment implements TimePicker.OnTimeChangedListener {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    /**
     * These keys serve both the arguments and the saved state, so onCreateDialog reads either one
     * the same way.
     */
    private static final String KEY_HOUR = "hour_of_day";
    private static final String KEY_MINUTE = "minute";
    private static final String KEY_24H = "is_24_hour_view";

    private OnTimeSetListener callback;
    private RadialPickerLayout picker;
    private boolean vibrate = true;
    private boolean closeOnSingleTapMinute;
    /**
     * The minute seen last; onTimeChanged compares each new minute with it to tell a minute change
     * from an hour-only change.
     */
    private int lastMinute;

    public TimePickerDialog() {
        // Required empty public constructor
    }

    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute,
            boolean is24HourMode, boolean vibrate) {
        TimePickerDialog dialog = new TimePickerDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_HOUR, hourOfDay);
        args.putInt(KEY_MINUTE, minute);
        args.putBoolean(KEY_24H, is24HourMode);
        dialog.setArguments(args);
        dialog.callback = callback;
        dialog.vibrate = vibrate;
        return dialog;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void setCloseOnSingleTapMinute(boolean closeOnSingleTapMinute) {
        this.closeOnSingleTapMinute = closeOnSingleTapMinute;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // When there is saved state it takes priority over the arguments and carries the time the
        // user had set.
        Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
        picker = new RadialPickerLayout(getActivity());
        picker.setIs24HourView(state.getBoolean(KEY_24H));
        picker.setCurrentHour(state.getInt(KEY_HOUR));
        picker.setCurrentMinute(state.getInt(KEY_MINUTE));
        // Starts at the initial minute, so changing only the hour is not taken as a minute tap.
        lastMinute = state.getInt(KEY_MINUTE);
        // Set after the initial setCurrentHour and setCurrentMinute, so those calls neither
        // vibrate nor close the dialog.
        picker.setOnTimeChangedListener(this);
        return new AlertDialog.Builder(getActivity())
                .setView(picker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deliverTime();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // picker is null until onCreateDialog has run, and in that case nothing is saved.
        if (picker != null) {
            outState.putInt(KEY_HOUR, picker.getCurrentHour());
            outState.putInt(KEY_MINUTE, picker.getCurrentMinute());
            outState.putBoolean(KEY_24H, picker.is24HourView());
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        if (vibrate) {
            ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(5);
        }
        // With lastMinute 30, changing the hour while the minute stays 30 is not a tap; moving the
        // minute to 45 is.
        boolean minuteTapped = minute != lastMinute;
        lastMinute = minute;
        if (closeOnSingleTapMinute && minuteTapped) {
            deliverTime();
            // The time is delivered before dismissing, while picker still holds the chosen values.
            dismiss();
        }
    }

    private void deliverTime() {
        // The callback is null when the fragment was made through the empty constructor, and then
        // nothing is delivered.
        if (callback != null) {
            callback.onTimeSet(picker, picker.getCurrentHour(), picker.getCurrentMinute());
        }
    }
}
