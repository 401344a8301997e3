package res;

import se.lanrador.app.extern.R;

/** Indices of the ChartTheme styleable read by chart/style/ThemeChartStyle. */
public abstract class StyleableAttributes {
    public static int[] ChartTheme = R.styleable.ChartTheme;
    public static int ChartTheme_accentStrokeColor = R.styleable.ChartTheme_accentStrokeColor;
    public static int ChartTheme_accentStrokeThickness = R.styleable.ChartTheme_accentStrokeThickness;
    public static int ChartTheme_annotationAccentColor = R.styleable.ChartTheme_annotationAccentColor;
    public static int ChartTheme_annotationForegroundColor = R.styleable.ChartTheme_annotationForegroundColor;
    public static int ChartTheme_annotationTextColor = R.styleable.ChartTheme_annotationTextColor;
    public static int ChartTheme_annotationTextSize = R.styleable.ChartTheme_annotationTextSize;
    public static int ChartTheme_auxLineColor = R.styleable.ChartTheme_auxLineColor;
    public static int ChartTheme_auxiliaryStyle = R.styleable.ChartTheme_auxiliaryStyle;
    public static int ChartTheme_backgroundColor = R.styleable.ChartTheme_backgroundColor;
    public static int ChartTheme_bandFillColor = R.styleable.ChartTheme_bandFillColor;
    public static int ChartTheme_bandLineColor = R.styleable.ChartTheme_bandLineColor;
    public static int ChartTheme_defaultTextColor = R.styleable.ChartTheme_defaultTextColor;
    public static int ChartTheme_defaultTextSize = R.styleable.ChartTheme_defaultTextSize;
    public static int ChartTheme_downFillColor = R.styleable.ChartTheme_downFillColor;
    public static int ChartTheme_downLineColor = R.styleable.ChartTheme_downLineColor;
    public static int ChartTheme_downShadeColor = R.styleable.ChartTheme_downShadeColor;
    public static int ChartTheme_downStrokeColor = R.styleable.ChartTheme_downStrokeColor;
    public static int ChartTheme_inverseFillColor = R.styleable.ChartTheme_inverseFillColor;
    public static int ChartTheme_inverseTextColor = R.styleable.ChartTheme_inverseTextColor;
    public static int ChartTheme_inverseTextSize = R.styleable.ChartTheme_inverseTextSize;
    public static int ChartTheme_labelTextColor = R.styleable.ChartTheme_labelTextColor;
    public static int ChartTheme_largeLabelTextSize = R.styleable.ChartTheme_largeLabelTextSize;
    public static int ChartTheme_majorColor = R.styleable.ChartTheme_majorColor;
    public static int ChartTheme_majorGridLineColor = R.styleable.ChartTheme_majorGridLineColor;
    public static int ChartTheme_majorSize = R.styleable.ChartTheme_majorSize;
    public static int ChartTheme_majorTickLength = R.styleable.ChartTheme_majorTickLength;
    public static int ChartTheme_minorColor = R.styleable.ChartTheme_minorColor;
    public static int ChartTheme_minorGridLineColor = R.styleable.ChartTheme_minorGridLineColor;
    public static int ChartTheme_minorSize = R.styleable.ChartTheme_minorSize;
    public static int ChartTheme_minorTickLength = R.styleable.ChartTheme_minorTickLength;
    public static int ChartTheme_overlayBorderColor = R.styleable.ChartTheme_overlayBorderColor;
    public static int ChartTheme_overlayFillColor = R.styleable.ChartTheme_overlayFillColor;
    public static int ChartTheme_overlayLineColor = R.styleable.ChartTheme_overlayLineColor;
    public static int ChartTheme_panelBorderColor = R.styleable.ChartTheme_panelBorderColor;
    public static int ChartTheme_panelFillColor = R.styleable.ChartTheme_panelFillColor;
    public static int ChartTheme_primaryStyle = R.styleable.ChartTheme_primaryStyle;
    public static int ChartTheme_secondaryStyle = R.styleable.ChartTheme_secondaryStyle;
    public static int ChartTheme_secondaryTextColor = R.styleable.ChartTheme_secondaryTextColor;
    public static int ChartTheme_secondaryTextSize = R.styleable.ChartTheme_secondaryTextSize;
    public static int ChartTheme_seriesAreaBorderColor = R.styleable.ChartTheme_seriesAreaBorderColor;
    public static int ChartTheme_seriesAreaBorderThickness = R.styleable.ChartTheme_seriesAreaBorderThickness;
    public static int ChartTheme_seriesAreaFillColor = R.styleable.ChartTheme_seriesAreaFillColor;
    public static int ChartTheme_seriesLineColor = R.styleable.ChartTheme_seriesLineColor;
    public static int ChartTheme_smallLabelTextSize = R.styleable.ChartTheme_smallLabelTextSize;
    public static int ChartTheme_tertiaryStyle = R.styleable.ChartTheme_tertiaryStyle;
    public static int ChartTheme_upFillColor = R.styleable.ChartTheme_upFillColor;
    public static int ChartTheme_upLineColor = R.styleable.ChartTheme_upLineColor;
    public static int ChartTheme_upShadeColor = R.styleable.ChartTheme_upShadeColor;
    public static int ChartTheme_upStrokeColor = R.styleable.ChartTheme_upStrokeColor;
}
