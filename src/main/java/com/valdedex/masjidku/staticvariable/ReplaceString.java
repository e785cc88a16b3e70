/*
 * Static helpers that pull fields out of raw strings by fixed offsets and delimiters, with no
 * bounds checks: short input or a missing delimiter throws.
 */
package com.valdedex.masjidku.staticvariable;

public class ReplaceString {
    /**
     * Example: "<ul><li>a</li><li>b</li></ul>" becomes " a b ".
     */
    public static String replaceUl(String content) {
        return content.replaceAll("<ul>", "").replaceAll("<li>", " ").replaceAll("</li>", "").replaceAll("</ul>", " ");
    }

    public static String splitEndDate(String target_date) {
        String split = target_date.substring(13);
        String[] d = split.split("\",\"");
        return d[0];
    }

    /**
     * Takes the text after the first target_donation key and drops its last character, so
     * {"target_donation":5000} yields 5000.
     */
    public static String splitTargetDonasi(String get_all_content) {
        String[] d = get_all_content.split("\"target_donation\":");
        String text_target = d[1].substring(0, d[1].length() - 1);
        return text_target;
    }

    public static String splitTanggal(String start_) {
        String split = start_.substring(9);
        String[] d = split.split(" ");
        return d[0];
    }

    public static String splitJam(String start_) {
        String split = start_.substring(20);
        String[] d = split.split(":");
        return d[0];
    }

    public static String splitMenit(String start_) {
        String split = start_.substring(23);
        String[] d = split.split(":");
        return d[0];
    }

    /**
     * Returns only the first character of the repeat value.
     */
    public static String splitRepeat(String start_) {
        String split = start_.split("\"repeat\":\"")[1];
        String set_repeat = split.substring(0, 1);
        return set_repeat;
    }

}
