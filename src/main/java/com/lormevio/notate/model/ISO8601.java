/*
 * Converts between Calendar values and fixed-layout ISO 8601 strings of the form
 * yyyy-MM-ddTHH:mm:ss+hh:mm. Both directions use SimpleDateFormat's Z pattern, which writes and
 * reads offsets without a colon. They patch the colon in or out at character index 22.
 */
package com.lormevio.notate.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class ISO8601 {
    /**
     * Transform Calendar to ISO 8601 string.
     */
    public static String fromCalendar(final Calendar calendar) {
        Date date = calendar.getTime();
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        // Output is always in UTC, so the offset written is +0000 whatever the calendar's own zone
        // is.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String formatted = simpleDateFormat.format(date);
        // Example: "2020-01-02T03:04:05+0000" is split after "+00" at index 22, giving
        // "2020-01-02T03:04:05+00:00".
        return formatted.substring(0, 22) + ":" + formatted.substring(22);
    }

    /**
     * Current time as ISO 8601 string.
     */
    public static String now() {
        Calendar calendar = GregorianCalendar.getInstance();

        calendar.set(Calendar.MINUTE, 20);

        // The string is built from a new calendar instance, and fromCalendar renders it with a
        // +00:00 offset.
        return fromCalendar(GregorianCalendar.getInstance());
    }

    /**
     * Transform ISO 8601 string to Calendar.
     */
    public static Calendar toCalendar(final String iso8601string)
            throws ParseException {
        Calendar calendar = GregorianCalendar.getInstance();
        // Example: "2020-01-02T03:04:05Z" becomes "2020-01-02T03:04:05+00:00", and dropping index
        // 22 leaves "+0000" for the parser. Every Z in the input is replaced, not only a trailing
        // one.
        String s = iso8601string.replace("Z", "+00:00");
        try {
            s = s.substring(0, 22) + s.substring(23);  // to get rid of the ":"
        } catch (IndexOutOfBoundsException e) {
            // Inputs shorter than 23 characters end up here rather than failing inside the parser.
            throw new ParseException("Invalid length", 0);
        }
        Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(s);
        calendar.setTime(date);
        // The calendar keeps the device's default time zone while holding the parsed instant.
        return calendar;
    }
}
