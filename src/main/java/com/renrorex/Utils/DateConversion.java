package com.renrorex.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Conversions of date strings between patterns and between UTC (the server's zone) and the
 * device's zone. A string that does not match its pattern is returned unchanged.
 */
public class DateConversion {

    public static String convertUTCToLocalTime(String date, String inputFormat, String outputFormat) {
        return convert(date, inputFormat, TimeZone.getTimeZone("UTC"), outputFormat, TimeZone.getDefault());
    }

    public static String convertLocalTimetoUTC(String date, String inputFormat, String outputFormat) {
        return convert(date, inputFormat, TimeZone.getDefault(), outputFormat, TimeZone.getTimeZone("UTC"));
    }

    /** Re-formats a local date string from inputFormat to outputFormat. */
    public static String getDateFromString(String date, String inputFormat, String outputFormat) {
        return convert(date, inputFormat, TimeZone.getDefault(), outputFormat, TimeZone.getDefault());
    }

    /** Epoch milliseconds of a local date string, or 0 when it does not match the pattern. */
    public static long getTimeFromString(String date, String format) {
        try {
            return new SimpleDateFormat(format, Locale.US).parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    private static String convert(String date, String inputFormat, TimeZone inputZone,
                                  String outputFormat, TimeZone outputZone) {
        SimpleDateFormat in = new SimpleDateFormat(inputFormat, Locale.US);
        in.setTimeZone(inputZone);
        SimpleDateFormat out = new SimpleDateFormat(outputFormat, Locale.US);
        out.setTimeZone(outputZone);
        try {
            return out.format(in.parse(date));
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }
}
