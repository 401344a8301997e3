/*
 * Reads the DisplayMetrics from the given context's resources once, in the constructor, and keeps
 * that reference as its only state. It does so while implementing both MetricsProvider and
 * DisplayMetricsService.
 */
package app.common;

import android.content.Context;
import android.util.DisplayMetrics;

import app.display.DisplayMetricsService;

/**
 * Holds the display metrics of a context.
 */
public final class DisplayMetricsHolder implements MetricsProvider, DisplayMetricsService {

    private final DisplayMetrics displayMetrics;

    public DisplayMetricsHolder(Context context) {
        this.displayMetrics = context.getResources().getDisplayMetrics();

    }

}
