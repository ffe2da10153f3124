/*
 * Checks that the Gson Date adapter reads a server date in either the space-separated or the
 * 'T'-separated pattern as the same local time, and that an unmatched string fails with a message
 * naming the input and the supported patterns.
 */
package com.application.xeropan.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class DateDeserializerTest {

    private final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create();

    /**
     * clear() zeroes the milliseconds and every unset field, so the built Date can equal one
     * parsed to whole seconds; Calendar months count from zero, so month 3 (March) is set as 2.
     */
    private static Date date(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute, second);
        return calendar.getTime();
    }

    @Test
    public void readsBothServerPatterns() {
        assertEquals(date(2024, 3, 9, 14, 5, 30), gson.fromJson("\"2024-03-09 14:05:30\"", Date.class));
        assertEquals(date(2024, 3, 9, 14, 5, 30), gson.fromJson("\"2024-03-09T14:05:30\"", Date.class));
    }

    @Test
    public void namesTheSupportedPatternsWhenNoneMatches() {
        JsonParseException error = assertThrows(JsonParseException.class,
                () -> gson.fromJson("\"09/03/2024\"", Date.class));
        // The message has to quote the rejected input and list at least the 'T' pattern.
        assertTrue(error.getMessage().contains("09/03/2024"));
        assertTrue(error.getMessage().contains("yyyy-MM-dd'T'HH:mm:ss"));
    }
}
