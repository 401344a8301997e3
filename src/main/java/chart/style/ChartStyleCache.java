/*
 * Builds one ThemeChartStyle per theme id on first request and keeps it in a static map shared by
 * all callers for the life of the class. It then passes the style to a consumer, and the default
 * theme takes the same path.
 */
package chart.style;

import res.DefaultStyleIds;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public abstract class ChartStyleCache {
    public static final int DEFAULT_THEME = DefaultStyleIds.defaultTheme;
    private static final Map styles = new HashMap();

    public static void applyDefaultStyle(ChartStyleConsumer consumer, Context context) {
        applyStyle(consumer, DEFAULT_THEME, context);
    }

    public static void applyStyle(ChartStyleConsumer consumer, int themeId,
			Context context) {
        Map cache = styles;
        ChartStyle style;
        // The Context is used only on a miss; later calls for the same id reuse the first style,
        // even when passed a different Context.
        if (cache.containsKey(themeId)) {
            style = (ChartStyle) cache.get(themeId);
        } else {
            ThemeChartStyle created = new ThemeChartStyle(context, themeId);
            cache.put(themeId, created);
            style = created;
        }
        consumer.applyStyle(style);
    }

    /**
     * Returns null until applyStyle has built a style for this id.
     */
    public static ChartStyle getCachedStyle(int themeId) {
        return (ChartStyle) styles.get(themeId);
    }
}
