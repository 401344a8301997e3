/*
 * Formats a date as 24-hour hours and minutes using one shared pattern in the US locale.
 */
package dailyinfo.ui;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class TimeFormatter
{
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);

    public static String formatTime(Date d)
    {
        return timeFormat.format(d);
    }
}
