/*
 * Formats the current time, converts time strings between patterns and zones, and reports the
 * device offset. The SimpleDateFormat helpers create a new formatter on every call, and Joda-Time
 * handles the ISO slot strings. Every conversion writes its output in the device default zone
 * except formatUtc.
 */
package com.drarimex.contact2.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.ISODateTimeFormat;

public class TimeHelper {

    private static final String ISO_MILLIS = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private static String format(Date date, String pattern, TimeZone zone) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(zone);
        return f.format(date);
    }

    /** Now in UTC, in the given pattern. */
    public static String currentTime(String pattern) {
        return format(new Date(), pattern, TimeZone.getTimeZone("UTC"));
    }

    /** Now in UTC as "yyyy-MM-dd HH:mm:ss", the form history request times use. */
    public static String getUtcTimestamp() {
        return currentTime("yyyy-MM-dd HH:mm:ss");
    }

    /** Device local time with its offset, e.g. "2024-05-01T10:00:00+0200". */
    public static String currentTimeZone() {
        return format(new Date(), "yyyy-MM-dd'T'HH:mm:ssZ", TimeZone.getDefault());
    }

    public static int getTimezoneOffsetHours() {
        // Integer division truncates, so an offset of +5:30 gives 5 and -3:30 gives -3.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
    }

    public static int getTimezoneOffsetMinutes() {
        // The remainder keeps its sign, so -3:30 gives -210 % 60 = -30, which abs turns into 30.
        return Math.abs(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000 % 60);
    }

    private static String convert(String value, String inPattern, String outPattern, TimeZone inZone) {
        try {
            SimpleDateFormat in = new SimpleDateFormat(inPattern, Locale.US);
            in.setTimeZone(inZone);
            // Output is always in the device zone and only the parse zone differs. convertFormat
            // therefore shifts nothing, while reformatDateToLocal turns "2024-05-01 08:00:00" UTC
            // into 10:00 on a device at UTC+2.
            return format(in.parse(value), outPattern, TimeZone.getDefault());
        } catch (ParseException e) {
            return value;
        }
    }

    /** Re-formats without changing the zone; unparsable text is returned unchanged. */
    public static String convertFormat(String value, String inPattern, String outPattern) {
        return convert(value, inPattern, outPattern, TimeZone.getDefault());
    }

    /** Reads a UTC time and writes it in device local time; unparsable text is returned unchanged. */
    public static String reformatDateToLocal(String value, String inPattern, String outPattern) {
        return convert(value, inPattern, outPattern, TimeZone.getTimeZone("UTC"));
    }

    /** An ISO slot time (UTC unless it names an offset) as local wall time in the given pattern. */
    private static String slotToLocal(String slot, String pattern) {
        // withZoneUTC reads text without an offset as UTC, while an offset written in the text is
        // still applied.
        DateTime time = ISODateTimeFormat.dateTimeParser().withZoneUTC().parseDateTime(slot);
        return DateTimeFormat.forPattern(pattern).withZone(DateTimeZone.getDefault()).print(time);
    }

    public static String toIsoFormat(String slot) {
        return slotToLocal(slot, ISO_MILLIS);
    }

    public static String toShortFormat(String slot) {
        return slotToLocal(slot, "yyyy-MM-dd'T'HH:mm:ss");
    }

    public static String toDisplayFormat(String slot) {
        return slotToLocal(slot, "dd-MMM-yyyy HH:mm");
    }

    public static String formatUtc(DateTime value) {
        // Converting to UTC first makes the literal 'Z' in ISO_MILLIS correct.
        return value.withZone(DateTimeZone.UTC).toString(ISO_MILLIS);
    }

    public static DateTime parseIsoDateTime(String value) {
        // withOffsetParsed keeps the offset written in the text as the result's zone instead of
        // converting to the default zone.
        return ISODateTimeFormat.dateTimeParser().withOffsetParsed().parseDateTime(value);
    }
}
