package com.valdedex.masjidku.timepicker;

import android.content.Context;
import android.widget.TimePicker;

/**
 * The picker view of TimePickerDialog: the platform's time picker, handed to
 * OnTimeSetListener.onTimeSet with the chosen time.
 */
public class RadialPickerLayout extends TimePicker {

    public RadialPickerLayout(Context context) {
        super(context);
    }
}
