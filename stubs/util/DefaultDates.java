/*
 * Stand-in for the chart library's default date (the library is served by no registry).
 */
package util;

import java.util.Date;

public final class DefaultDates
{
    /** The date a date range starts from when none is given: the epoch. */
    public static final Date DEFAULT_DATE = new Date(0L);
}
