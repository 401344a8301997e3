/*
 * Converts between Date and the UTC text the enode requests use: ISO-8601 with milliseconds, the
 * same without them, and hours:minutes. Three shared SimpleDateFormat instances are set up once in
 * the static block and used only under one lock, since SimpleDateFormat keeps mutable state and is
 * not thread-safe. Parsing tries the millisecond pattern first, then the plain one.
 */
package se.evrivik.lib.enode;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import logging.Logger2;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class EnodeDates {
    /**
     * Guards all three formatters; any new code that touches them must synchronize on this object
     * too.
     */
    private static final Object lock = new Object();

    public static final TimeZone UTC;
    private static final DateFormat isoMillisFormat;
    private static final DateFormat isoFormat;
    private static final DateFormat timeFormat;

    static {
        // The Z is a quoted literal, so the output is correct only because the zone is fixed to
        // UTC below, e.g. an instant at 16:30:05.120 UTC ends in T16:30:05.120Z.
        isoMillisFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        timeFormat = new SimpleDateFormat("HH:mm", Locale.US);

        UTC = TimeZone.getTimeZone("UTC");

        isoMillisFormat.setTimeZone(UTC);
        isoFormat.setTimeZone(UTC);
        timeFormat.setTimeZone(UTC);
    }

    public static String formatDateTime(Date date) {
        if (date == null) {
            return null;
        }
        synchronized (lock) {
            return isoMillisFormat.format(date);
        }
    }

    /**
     * @return eg "16:30"
     */
    public static String formatTime(Date date) {
        if (date == null) {
            return null;
        }
        synchronized (lock) {
            return timeFormat.format(date);
        }
    }

    /**
     * @return eg "en-US", "sv-SE"
     */
    public static String getLanguageTag() {
        return Locale.getDefault().toLanguageTag();
    }

    public static Date parseDateTime(String iso8601String) {
        if (TextUtils.isEmpty(iso8601String)) {
            return null;
        }
        synchronized (lock) {
            try {
                // A string without milliseconds fails here at the missing dot and falls through to
                // isoFormat.
                return isoMillisFormat.parse(iso8601String);
            } catch (ParseException e) {
                Logger2.debug("Failed to parse Date from String, trying the secondary format!", e);
                try {
                    return isoFormat.parse(iso8601String);
                } catch (ParseException e2) {
                    // Both failures give null, the same as empty input, so callers cannot tell
                    // them apart.
                    Logger2.error("Failed to parse Date from String!", e2);
                    return null;
                }
            }
        }
    }

    /**
     * Abstract no-op base, so a subclass overrides only the lifecycle callbacks it needs.
     */
    abstract static class EmptyActivityCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
