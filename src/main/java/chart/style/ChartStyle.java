/*
 * Read-only set of resolved chart styles: stroke, fill and text styles for grids, panels, labels,
 * overlays and annotations, tick lengths, and integer ids for the theme and its sub-styles.
 */
package chart.style;

import app.render.PaintStyle;
import app.render.StrokeStyle;
import app.render.TextStyle;

import com.ixvevio.charting.visuals.annotations.r_2;

public interface ChartStyle {
    StrokeStyle getMinorGridLineStyle();

    TextStyle getDefaultTextStyle();

    TextStyle getLargeLabelTextStyle();

    int getTertiaryStyleId();

    int getPrimaryStyleId();

    StrokeStyle getAccentStrokeStyle();

    int getSecondaryStyleId();

    TextStyle getInverseTextStyle();

    StrokeStyle getOverlayLineStyle();

    StrokeStyle getPanelBorderStyle();

    PaintStyle getPanelFillStyle();

    TextStyle getSmallLabelTextStyle();

    r_2 getAnnotationStyle();

    int getThemeId();
    /**
     * In ThemeChartStyle this is the resource id behind the backgroundColor attribute, not the
     * theme id that getThemeId returns.
     */
    int getThemeResourceId();

    PaintStyle getBackgroundStyle();

    StrokeStyle getRenderableSeriesAreaBorderStyle();

    PaintStyle getRenderableSeriesAreaFillStyle();

    float getMajorTickLength();

    StrokeStyle getMajorGridLineStyle();

    float getMinorTickLength();
}
