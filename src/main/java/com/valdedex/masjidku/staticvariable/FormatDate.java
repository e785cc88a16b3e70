package com.valdedex.masjidku.staticvariable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers for the server's "yyyy-MM-dd" and "yyyy-MM-dd HH:mm:ss" strings.
 */
public class FormatDate {

    private static final String[] BULAN = {"Jan", "Feb", "Mar", "Apr", "Mei", "Jun", "Jul",
            "Agu", "Sep", "Okt", "Nov", "Des"};

    /**
     * Answers whether the given moment is already past. A string longer than 10 characters is
     * read as date and time, otherwise as a date alone. When isEndDate is true, a date alone
     * lasts until the end of that day. An unreadable date counts as not past.
     */
    public static boolean compareDate(String date, boolean isEndDate) {
        String value = date.trim();
        if (isEndDate && value.length() <= 10) {
            value = value + " 23:59:59";
        }
        SimpleDateFormat format = new SimpleDateFormat(
                value.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd", Locale.ENGLISH);
        try {
            return format.parse(value).before(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * The short Indonesian month name of a date starting "yyyy-MM", e.g. "2016-03-07" gives "Mar".
     */
    public static String getBulan(String date) {
        return BULAN[Integer.parseInt(date.substring(5, 7)) - 1];
    }
}
