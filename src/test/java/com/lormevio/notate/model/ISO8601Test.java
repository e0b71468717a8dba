/*
 * Checks ISO8601's conversion between Calendar and text: 14:30 in a GMT+02:00 zone is written as
 * 12:30 with a +00:00 offset and reads back to the same instant. The Z and numeric-offset forms
 * parse to one instant, and a date without a time fails with ParseException.
 */
package com.lormevio.notate.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import org.junit.Test;

public class ISO8601Test {

    @Test
    public void writesUtcWithColonOffsetAndReadsItBack() throws Exception {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT+02:00"));
        // clear() zeroes the milliseconds, which the text has no field for, so the round-trip
        // comparison of getTimeInMillis can be exact.
        calendar.clear();
        calendar.set(2024, Calendar.MARCH, 5, 14, 30, 15);

        String text = ISO8601.fromCalendar(calendar);

        assertEquals("2024-03-05T12:30:15+00:00", text);
        assertEquals(calendar.getTimeInMillis(), ISO8601.toCalendar(text).getTimeInMillis());
    }

    @Test
    public void readsZuluAndOffsetForms() throws Exception {
        long zulu = ISO8601.toCalendar("2024-03-05T12:30:15Z").getTimeInMillis();
        assertEquals(zulu, ISO8601.toCalendar("2024-03-05T14:30:15+02:00").getTimeInMillis());
    }

    @Test
    public void refusesTooShortInput() {
        assertThrows(ParseException.class, () -> ISO8601.toCalendar("2024-03-05"));
    }
}
