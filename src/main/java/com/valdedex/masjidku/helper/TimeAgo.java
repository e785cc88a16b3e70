/*
 * Formats dates as Indonesian text: a relative phrase built from string resources when the date
 * falls on today's calendar day, otherwise day, month name and year, optionally with the weekday.
 * It relies on the deprecated java.util.Date getters, whose month is zero-based and whose year is
 * offset by 1900, so months index monthArray directly and years add 1900.
 */
package com.valdedex.masjidku.helper;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;

import com.valdedex.masjidku.R;
import com.valdedex.masjidku.staticvariable.StaticVariable;

import java.util.Date;

public class TimeAgo {

    protected Context context;
    /**
     * Indexed by Date.getMonth, from 0 for Januari through 11 for Desember.
     */
    private String[] monthArray = new String[]{"Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli", "Agustus", "September", "Oktober", "November", "Desember"};

    public TimeAgo(Context context) {
        this.context = context;
    }

    public String timeAgo(Date date, boolean isDay) {
        long millis = date.getTime();
        return stdTimeAgo(date, millis, isDay);
    }

    public String stdTimeAgo(Date date, long date_millis, boolean isDay) {
        Date now = new Date();
        // Day, month and year concatenated with no separator form a key, compared below against
        // the same key built from the given date to test for today.
        String strNow = now.getDate() + "" + now.getMonth() + "" + (now.getYear() + 1900);

        String hari = DateFormat.format("EEEE", date).toString();
        int days2 = date.getDate();
        int months2 = date.getMonth();
        int years2 = date.getYear() + 1900;

        int hours2 = date.getHours();
        int minutes2 = date.getMinutes();

        String currentDate = days2 + "" + months2 + "" + years2;

        if (hours2 == 0) {
            hours2 = 12;
        }

        String hours;
        String minutes;
        if (hours2 < 10) {
            hours = "0" + hours2;
        } else {
            hours = "" + hours2;
        }
        if (minutes2 < 10) {
            minutes = "0" + minutes2;
        } else {
            minutes = "" + minutes2;
        }

        String words;
        // Same-day dates get the relative phrase; otherwise day 5 with month index 2 gives "5
        // Maret" followed by the year, prefixed by the converted weekday name and a comma when
        // isDay is true.
        if (currentDate.equals(strNow)) {
            words = timeAgo(date_millis);
        } else {
            if (isDay == true) {
                words = StaticVariable.ganti_hari(hari) + ", " + days2 + " " + monthArray[months2] + " " + years2;
            } else {
                words = days2 + " " + monthArray[months2] + " " + years2;
            }
        }
        return words;
    }

    public String timeAgoDate(Date date) {
        long millis = date.getTime();
        return getOnlyDate(date, millis);
    }

    /**
     * Builds "day month-name year" from the Date's own fields, with no time or weekday.
     */
    public String getOnlyDate(Date date, long date_millis) {
        int days2 = date.getDate();
        int months2 = date.getMonth();
        int years2 = date.getYear() + 1900;
        String currentDate = days2 + " " + monthArray[months2] + " " + years2;
        return currentDate;
    }

    /**
     * The difference from now is taken as absolute, so future times get the same wording as past
     * ones; seconds come from long division, so fractions of a second are dropped before the
     * thresholds apply.
     */
    public String timeAgo(long date_millis) {
        long diff = new Date().getTime() - date_millis;

        Resources r = context.getResources();
        String prefix = r.getString(R.string.time_ago_prefix);
        String suffix = r.getString(R.string.time_ago_suffix);

        double seconds = Math.abs(diff) / 1000;
        double minutes = seconds / 60;
        double hours = minutes / 60;
        double days = hours / 24;
        double years = days / 365;

        String words;
        // Thresholds are checked in order: 100 seconds passes both seconds checks, gives 1.67
        // minutes and formats as 2 minutes, while 60 days falls under 365 and formats as round(60
        // / 30) = 2 months.
        if (seconds < 45) {
            words = r.getString(R.string.time_ago_seconds, Math.round(seconds));
        } else if (seconds < 90) {
            words = r.getString(R.string.time_ago_minute, 1);
        } else if (minutes < 45) {
            words = r.getString(R.string.time_ago_minutes, Math.round(minutes));
        } else if (minutes < 90) {
            words = r.getString(R.string.time_ago_hour, 1);
        } else if (hours < 24) {
            words = r.getString(R.string.time_ago_hours, Math.round(hours));
        } else if (hours < 42) {
            words = r.getString(R.string.time_ago_day, 1);
        } else if (days < 30) {
            words = r.getString(R.string.time_ago_days, Math.round(days));
        } else if (days < 45) {
            words = r.getString(R.string.time_ago_month, 1);
        } else if (days < 365) {
            words = r.getString(R.string.time_ago_months, Math.round(days / 30));
        } else if (years < 1.5) {
            words = r.getString(R.string.time_ago_year, 1);
        } else {
            words = r.getString(R.string.time_ago_years, Math.round(years));
        }

        // Prefix and suffix resources are joined with a space only when non-empty, and trim
        // removes any outer spaces left over.
        StringBuilder sb = new StringBuilder();
        if (prefix != null && prefix.length() > 0) {
            sb.append(prefix).append(" ");
        }
        sb.append(words);
        if (suffix != null && suffix.length() > 0) {
            sb.append(" ").append(suffix);
        }
        return sb.toString().trim();
    }

}
