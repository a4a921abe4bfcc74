package br.com.beltebex.project.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * The part of a date that convertDate returns.
     */
    public enum DateType {
        day, mounth, hour, minute
    }

    /**
     * Two digits: 5 gives "05".
     */
    public static String formatTime(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    /**
     * Takes a date written by Date.toString() ("Tue Mar 05 14:07:00 BRT 2024") and returns the
     * asked part with two digits ("05", "03", "14" or "07"); "" if the date can't be read.
     */
    public static String convertDate(String date, DateType type) {
        if (date == null)
            return "";
        Date parsed;
        try {
            parsed = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(date);
        } catch (ParseException e) {
            return "";
        }

        String pattern;
        switch (type) {
            case day:    pattern = "dd"; break;
            case mounth: pattern = "MM"; break;
            case hour:   pattern = "HH"; break;
            default:     pattern = "mm"; break;
        }
        return new SimpleDateFormat(pattern, Locale.US).format(parsed);
    }
}
