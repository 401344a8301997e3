package weather;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import logging.Logger2;

/**
 * Shared helpers of the weather models: the dates the weather services send are in UTC.
 */
public abstract class WeatherModelBase {

    /**
     * @param pattern The date pattern.
     * @return A date format for the pattern that reads and writes UTC times.
     */
    protected static DateFormat createDateFormat(String pattern) {
        DateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * @return The parsed date, or null if the text could not be parsed.
     */
    protected static Date parseDate(String text, DateFormat format) {
        if (text == null) {
            return null;
        }
        synchronized (format) {
            try {
                return format.parse(text);
            } catch (ParseException e) {
                Logger2.warn("Could not parse date: " + text, e);
                return null;
            }
        }
    }

    /**
     * @return The formatted date, or null for no date.
     */
    protected static String formatDate(Date date, DateFormat format) {
        if (date == null) {
            return null;
        }
        synchronized (format) {
            return format.format(date);
        }
    }
}
