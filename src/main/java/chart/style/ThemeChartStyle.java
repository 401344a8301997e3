/*
 * Resolves a chart theme style resource into concrete pixel sizes and style objects, all at
 * construction. The constructor first turns sp and dp fallbacks into pixels for the current
 * display. It then reads each ChartTheme attribute from the theme's TypedArray, using those
 * fallbacks when an attribute is unset, and recycles the array. Finally it wraps the colors and
 * sizes in stroke, fill and text style objects held in final fields. Getters only return those
 * fields, so one instance can be reused, which is how ChartStyleCache keeps one per theme id.
 */
package chart.style;

import app.graphics.geometry.ColorUtils;
import app.render.ColoredStroke;
import app.render.PaintStyle;
import app.render.SolidColorStyle;
import app.render.StrokeStyle;
import app.render.TextStyle;

import res.DefaultResources;
import res.StyleableAttributes;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.ixvevio.charting.visuals.annotations.h_2;
import com.ixvevio.charting.visuals.annotations.r_2;

public class ThemeChartStyle implements ChartStyle {
    /**
     * The style resource id passed in; ChartStyleCache also stores this object under it.
     */
    private final int themeId;
    /**
     * Resource id behind the backgroundColor attribute, not the theme id; 0 when that attribute is
     * absent or not a reference.
     */
    private final int themeResourceId;
    /**
     * Sub-style resource ids from the theme, each falling back to a DefaultResources id when the
     * theme leaves it unset.
     */
    private final int primaryStyleId;
    private final int auxiliaryStyleId;
    private final int secondaryStyleId;
    private final int tertiaryStyleId;
    /**
     * Tick lengths are unrounded pixel floats from getDimension.
     */
    private final float majorTickLength;
    private final float minorTickLength;
    private final PaintStyle seriesAreaFillStyle;
    private final StrokeStyle seriesAreaBorderStyle;
    private final TextStyle smallLabelTextStyle;
    private final TextStyle largeLabelTextStyle;
    private final StrokeStyle majorGridLineStyle;
    private final StrokeStyle minorGridLineStyle;
    private final PaintStyle backgroundStyle;
    private final StrokeStyle seriesLineStyle;
    private final StrokeStyle auxExpandedLineStyle;
    private final StrokeStyle auxLineStyle;
    private final PaintStyle bandFillStyle;
    private final StrokeStyle bandLineStyle;
    private final TextStyle emptyTextStyle;
    private final TextStyle defaultTextStyle;
    private final TextStyle secondaryTextStyle;
    private final StrokeStyle overlayLineStyle;
    private final PaintStyle overlayFillStyle;
    private final StrokeStyle overlayBorderStyle;
    private final PaintStyle panelFillStyle;
    private final StrokeStyle panelBorderStyle;
    private final StrokeStyle upStrokeStyle;
    private final StrokeStyle downStrokeStyle;
    private final PaintStyle upFillStyle;
    private final PaintStyle downFillStyle;
    private final StrokeStyle upLineStyle;
    private final StrokeStyle downLineStyle;
    private final PaintStyle upShadeFillStyle;
    private final PaintStyle downShadeFillStyle;
    private final StrokeStyle accentStrokeStyle;
    private final TextStyle inverseTextStyle;
    private final PaintStyle inverseFillStyle;
    private final r_2 annotationStyle;
    private final TextStyle annotationTextStyle;

    /**
     * themeId must name a style resource that holds ChartTheme attributes; every attribute read
     * happens inside this constructor.
     */
    public ThemeChartStyle(Context context, int themeId) {
        this.themeId = themeId;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Fallback sizes are turned into pixels for this display and rounded to int, and sp values
        // also follow the font scale. With density and scaled density 2.0, 12 sp gives 24 px, 18
        // sp gives 36 px, 1 dp gives 2 px and 15 dp gives 30 px.
        int tooltipTextSizePx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18.0F, displayMetrics));
        int callOutTextSizePx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12.0F, displayMetrics));
        int markerTextSizePx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16.0F, displayMetrics));
        int strokeFeatureSizePx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0F, displayMetrics));
        // Both values are 2 dp, so the expanded and normal aux strokes below end up the same
        // width.
        int seriesStrokeSizePx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0F, displayMetrics));
        int expandStrokeSizePx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0F, displayMetrics));
        int gestureThresholdPx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0F, displayMetrics));

        // Reads the ChartTheme attributes from style resource themeId through the context's theme;
        // the array is recycled further down, so every read must come before that.
        TypedArray ta = context.getTheme().obtainStyledAttributes(themeId, StyleableAttributes.ChartTheme);

        this.primaryStyleId = ta.getResourceId(StyleableAttributes.ChartTheme_primaryStyle,
                DefaultResources.primaryStyle);
        this.auxiliaryStyleId = ta.getResourceId(StyleableAttributes.ChartTheme_auxiliaryStyle,
                DefaultResources.auxiliaryStyle);
        this.secondaryStyleId = ta.getResourceId(StyleableAttributes.ChartTheme_secondaryStyle,
                DefaultResources.secondaryStyle);
        // The tertiary id falls back to the same default as the secondary id.
        this.tertiaryStyleId = ta.getResourceId(StyleableAttributes.ChartTheme_tertiaryStyle,
                DefaultResources.secondaryStyle);

        // getDimensionPixelSize converts a theme dimension to whole pixels; the computed pixel
        // sizes above apply only when the attribute is absent.
        int seriesAreaBorderThickness = ta.getDimensionPixelSize(
                StyleableAttributes.ChartTheme_seriesAreaBorderThickness, strokeFeatureSizePx);
        // Color fallbacks are ARGB ints: 0 is fully transparent, -16777216 is 0xFF000000 opaque
        // black, -1 is opaque white, -16744448 is 0xFF008000 opaque green and -65536 is 0xFFFF0000
        // opaque red.
        int seriesAreaFillColor = ta.getColor(StyleableAttributes.ChartTheme_seriesAreaFillColor, 0);
        int seriesAreaBorderColor = ta.getColor(StyleableAttributes.ChartTheme_seriesAreaBorderColor, 0);
        int smallLabelTextSize = ta.getDimensionPixelSize(StyleableAttributes.ChartTheme_smallLabelTextSize,
                callOutTextSizePx);
        int largeLabelTextSize = ta.getDimensionPixelSize(StyleableAttributes.ChartTheme_largeLabelTextSize,
                tooltipTextSizePx);
        int labelTextColor = ta.getColor(StyleableAttributes.ChartTheme_labelTextColor, -16777216);
        // Grid line colors and tick lengths fall back to a shared attribute when unset.
        int majorGridLineColor = ta.getColor(StyleableAttributes.ChartTheme_majorGridLineColor, ta
				.getColor(StyleableAttributes.ChartTheme_majorColor, -16777216));
        int minorGridLineColor = ta.getColor(StyleableAttributes.ChartTheme_minorGridLineColor, ta
				.getColor(StyleableAttributes.ChartTheme_minorColor, -16777216));
        int backgroundColor = ta.getColor(StyleableAttributes.ChartTheme_backgroundColor, 0);
        // Reads backgroundColor a second time, now as a resource id: a color given by reference
        // yields that resource id, while a literal color or an absent attribute yields 0.
        this.themeResourceId = ta.getResourceId(StyleableAttributes.ChartTheme_backgroundColor, 0);
        int seriesLineColor = ta.getColor(StyleableAttributes.ChartTheme_seriesLineColor, -16777216);
        int auxLineColor = ta.getColor(StyleableAttributes.ChartTheme_auxLineColor, -16777216);
        int bandLineColor = ta.getColor(StyleableAttributes.ChartTheme_bandLineColor, -16777216);
        int bandFillColor = ta.getColor(StyleableAttributes.ChartTheme_bandFillColor, 0);
        int defaultTextSize = ta.getDimensionPixelSize(StyleableAttributes.ChartTheme_defaultTextSize,
                markerTextSizePx);
        int defaultTextColor = ta.getColor(StyleableAttributes.ChartTheme_defaultTextColor, -16777216);
        int secondaryTextSize = ta.getDimensionPixelSize(StyleableAttributes.ChartTheme_secondaryTextSize,
                markerTextSizePx);
        int secondaryTextColor = ta.getColor(StyleableAttributes.ChartTheme_secondaryTextColor, -16777216);
        int overlayBorderColor = ta.getColor(StyleableAttributes.ChartTheme_overlayBorderColor, -16777216);
        int overlayFillColor = ta.getColor(StyleableAttributes.ChartTheme_overlayFillColor, 0);
        int overlayLineColor = ta.getColor(StyleableAttributes.ChartTheme_overlayLineColor, -16777216);
        int panelBorderColor = ta.getColor(StyleableAttributes.ChartTheme_panelBorderColor, -16777216);
        int panelFillColor = ta.getColor(StyleableAttributes.ChartTheme_panelFillColor, -16777216);
        int upStrokeColor = ta.getColor(StyleableAttributes.ChartTheme_upStrokeColor, -16744448);
        int downStrokeColor = ta.getColor(StyleableAttributes.ChartTheme_downStrokeColor, -65536);
        int upFillColor = ta.getColor(StyleableAttributes.ChartTheme_upFillColor, 0);
        int downFillColor = ta.getColor(StyleableAttributes.ChartTheme_downFillColor, 0);
        int upLineColor = ta.getColor(StyleableAttributes.ChartTheme_upLineColor, -16744448);
        int downLineColor = ta.getColor(StyleableAttributes.ChartTheme_downLineColor, -65536);
        // The default shades take the same green and red fallbacks and pass them through
        // ColorUtils.scaleAlpha with factor 0.8.
        int upShadeColor = ta.getColor(StyleableAttributes.ChartTheme_upShadeColor,
                ColorUtils.scaleAlpha(-16744448, 0.8F));
        int downShadeColor = ta.getColor(StyleableAttributes.ChartTheme_downShadeColor,
                ColorUtils.scaleAlpha(-65536, 0.8F));
        int accentStrokeColor = ta.getColor(StyleableAttributes.ChartTheme_accentStrokeColor, -1);
        int accentStrokeThickness = ta.getDimensionPixelSize(StyleableAttributes.ChartTheme_accentStrokeThickness,
                strokeFeatureSizePx);
        int inverseTextColor = ta.getColor(StyleableAttributes.ChartTheme_inverseTextColor, -1);
        int inverseFillColor = ta.getColor(StyleableAttributes.ChartTheme_inverseFillColor, -16777216);
        // The default is the already resolved secondaryTextSize, so this read must stay after that
        // one; a theme that sets only the secondary size changes both.
        int inverseTextSize = ta.getDimensionPixelSize(StyleableAttributes.ChartTheme_inverseTextSize,
                secondaryTextSize);
        int annotationAccentColor = ta.getColor(StyleableAttributes.ChartTheme_annotationAccentColor, -16744448);
        int annotationForegroundColor = ta.getColor(StyleableAttributes.ChartTheme_annotationForegroundColor, -1);
        int annotationTextSize = ta.getDimensionPixelSize(StyleableAttributes.ChartTheme_annotationTextSize,
                markerTextSizePx);

        // Same ordering rule: when unset, the annotation text color takes the resolved secondary
        // text color.
        int annotationTextColor = ta.getColor(StyleableAttributes.ChartTheme_annotationTextColor, secondaryTextColor);

        // The 20 and 10 fallbacks are raw pixels, not converted from dp like the size fallbacks
        // above.
        this.majorTickLength = ta.getDimension(StyleableAttributes.ChartTheme_majorTickLength,
                ta.getDimension(StyleableAttributes.ChartTheme_majorSize, 20.0F));
        this.minorTickLength = ta.getDimension(StyleableAttributes.ChartTheme_minorTickLength,
                ta.getDimension(StyleableAttributes.ChartTheme_minorSize, 10.0F));
        // Hands the array back to the framework; ta must not be read after this.
        ta.recycle();

        // From here on only locals are used: each color and size is wrapped in a style object kept
        // in a final field.
        this.seriesAreaFillStyle = new SolidColorStyle(seriesAreaFillColor);
        // Stroke widths are the int pixel sizes resolved above, and every stroke passes null as
        // its last argument.
        this.seriesAreaBorderStyle = new ColoredStroke(seriesAreaBorderColor, false, seriesAreaBorderThickness, null);
        this.smallLabelTextStyle = new TextStyle(smallLabelTextSize, labelTextColor);
        this.largeLabelTextStyle = new TextStyle(largeLabelTextSize, labelTextColor);
        this.majorGridLineStyle = new ColoredStroke(majorGridLineColor, false, strokeFeatureSizePx, null);

        this.minorGridLineStyle = new ColoredStroke(minorGridLineColor, false, strokeFeatureSizePx, null);

        this.backgroundStyle = new SolidColorStyle(backgroundColor);
        this.seriesLineStyle = new ColoredStroke(seriesLineColor, false, seriesStrokeSizePx, null);

        // Same color as auxLineStyle below; the two differ only in which 2 dp width variable they
        // take.
        this.auxExpandedLineStyle = new ColoredStroke(auxLineColor, false, expandStrokeSizePx, null);

        this.auxLineStyle = new ColoredStroke(auxLineColor, false, seriesStrokeSizePx, null);

        this.bandFillStyle = new SolidColorStyle(bandFillColor);
        this.bandLineStyle = new ColoredStroke(bandLineColor, false, seriesStrokeSizePx, null);
        // Fixed for every theme: size 1 and color 0, which is transparent.
        this.emptyTextStyle = new TextStyle(1.0F, 0);
        this.defaultTextStyle = new TextStyle(defaultTextSize, defaultTextColor);

        this.secondaryTextStyle = new TextStyle(secondaryTextSize, secondaryTextColor);

        // Overlay, up/down line and accent strokes pass true as the second argument, while grid,
        // border, band and series strokes pass false.
        this.overlayLineStyle = new ColoredStroke(overlayLineColor, true, strokeFeatureSizePx, null);
        this.overlayFillStyle = new SolidColorStyle(overlayFillColor);
        this.overlayBorderStyle = new ColoredStroke(overlayBorderColor, true, strokeFeatureSizePx, null);

        this.panelFillStyle = new SolidColorStyle(panelFillColor);
        this.panelBorderStyle = new ColoredStroke(panelBorderColor, false, strokeFeatureSizePx, null);

        this.upStrokeStyle = new ColoredStroke(upStrokeColor, false, strokeFeatureSizePx, null);

        this.downStrokeStyle = new ColoredStroke(downStrokeColor, false, strokeFeatureSizePx, null);

        this.upFillStyle = new SolidColorStyle(upFillColor);
        this.downFillStyle = new SolidColorStyle(downFillColor);
        this.upLineStyle = new ColoredStroke(upLineColor, true, strokeFeatureSizePx, null);
        this.downLineStyle = new ColoredStroke(downLineColor, true, strokeFeatureSizePx, null);
        this.upShadeFillStyle = new SolidColorStyle(upShadeColor);
        this.downShadeFillStyle = new SolidColorStyle(downShadeColor);

        this.accentStrokeStyle = new ColoredStroke(accentStrokeColor, true, accentStrokeThickness, null);

        this.inverseTextStyle = new TextStyle(inverseTextSize, inverseTextColor);

        this.inverseFillStyle = new SolidColorStyle(inverseFillColor);
        // Built from the annotation foreground color, the 1 dp stroke width as a float, the accent
        // color and the 15 dp pixel size computed at the start.
        this.annotationStyle = new h_2(annotationForegroundColor, (float) strokeFeatureSizePx, annotationAccentColor,
                gestureThresholdPx);
        this.annotationTextStyle = new TextStyle(annotationTextSize, annotationTextColor);
    }

    @Override
    public final StrokeStyle getMinorGridLineStyle() {
        return this.minorGridLineStyle;
    }

    @Override
    public final TextStyle getDefaultTextStyle() {
        return this.defaultTextStyle;
    }

    @Override
    public final TextStyle getLargeLabelTextStyle() {
        return this.largeLabelTextStyle;
    }

    /**
     * Not final, unlike the other getters, so a subclass can override it.
     */
    @Override
    public int getTertiaryStyleId() {
        return this.tertiaryStyleId;
    }

    @Override
    public final int getPrimaryStyleId() {
        return this.primaryStyleId;
    }

    @Override
    public final StrokeStyle getAccentStrokeStyle() {
        return this.accentStrokeStyle;
    }

    @Override
    public final int getSecondaryStyleId() {
        return this.secondaryStyleId;
    }

    @Override
    public final TextStyle getInverseTextStyle() {
        return this.inverseTextStyle;
    }

    @Override
    public final StrokeStyle getOverlayLineStyle() {
        return this.overlayLineStyle;
    }

    @Override
    public final StrokeStyle getPanelBorderStyle() {
        return this.panelBorderStyle;
    }

    @Override
    public final PaintStyle getPanelFillStyle() {
        return this.panelFillStyle;
    }

    @Override
    public final TextStyle getSmallLabelTextStyle() {
        return this.smallLabelTextStyle;
    }

    @Override
    public final r_2 getAnnotationStyle() {
        return this.annotationStyle;
    }

    @Override
    public final int getThemeId() {
        return this.themeId;
    }

    @Override
    public final int getThemeResourceId() {
        return this.themeResourceId;
    }

    @Override
    public final PaintStyle getBackgroundStyle() {
        return this.backgroundStyle;
    }

    @Override
    public final StrokeStyle getRenderableSeriesAreaBorderStyle() {
        return this.seriesAreaBorderStyle;
    }

    @Override
    public final PaintStyle getRenderableSeriesAreaFillStyle() {
        return this.seriesAreaFillStyle;
    }

    @Override
    public final float getMajorTickLength() {
        return this.majorTickLength;
    }

    @Override
    public final StrokeStyle getMajorGridLineStyle() {
        return this.majorGridLineStyle;
    }

    @Override
    public final float getMinorTickLength() {
        return this.minorTickLength;
    }
}
