package se.evrivik.lib.mapfragment;

/**
 * Styleable constants read by the custom views of se.evrivik.lib.mapfragment, mfr.widget and
 * mfr.component; they point at the declare-styleables of res/values/menus_attrs.xml.
 */
public abstract class StyleableRes {

    public static int[] CarouselNavigatorButton = R.styleable.CarouselNavigatorButton;
    public static int CarouselNavigatorButton_angle = R.styleable.CarouselNavigatorButton_angle;
    public static int CarouselNavigatorButton_endColor = R.styleable.CarouselNavigatorButton_endColor;
    public static int CarouselNavigatorButton_orientation = R.styleable.CarouselNavigatorButton_orientation;
    public static int CarouselNavigatorButton_selectedEndColor = R.styleable.CarouselNavigatorButton_selectedEndColor;
    public static int CarouselNavigatorButton_selectedStartColor = R.styleable.CarouselNavigatorButton_selectedStartColor;
    public static int CarouselNavigatorButton_shape = R.styleable.CarouselNavigatorButton_shape;
    public static int CarouselNavigatorButton_startColor = R.styleable.CarouselNavigatorButton_startColor;

    public static int[] DotsActivityIndicator = R.styleable.DotsActivityIndicator;
    public static int dotColor = R.styleable.DotsActivityIndicator_dotColor;
    public static int dotDrawable = R.styleable.DotsActivityIndicator_dotDrawable;
    public static int dotMargin = R.styleable.DotsActivityIndicator_dotMargin;
    public static int dotSize = R.styleable.DotsActivityIndicator_dotSize;
    public static int padding = R.styleable.DotsActivityIndicator_padding;

    public static int[] TitledContainer = R.styleable.TitledContainer;
    public static int TitledContainer_contentLayout = R.styleable.TitledContainer_contentLayout;
    public static int TitledContainer_iconDescription = R.styleable.TitledContainer_iconDescription;
    public static int TitledContainer_subtitle = R.styleable.TitledContainer_subtitle;
    public static int TitledContainer_title = R.styleable.TitledContainer_title;

    public static int[] WidgetSceneBarButton = R.styleable.WidgetSceneBarButton;
    public static int WidgetSceneBarButton_backgroundStyle = R.styleable.WidgetSceneBarButton_backgroundStyle;
    public static int WidgetSceneBarButton_endColor = R.styleable.WidgetSceneBarButton_endColor;
    public static int WidgetSceneBarButton_gradientAngle = R.styleable.WidgetSceneBarButton_gradientAngle;
    public static int WidgetSceneBarButton_gradientOrientation = R.styleable.WidgetSceneBarButton_gradientOrientation;
    public static int WidgetSceneBarButton_selectedEndColor = R.styleable.WidgetSceneBarButton_selectedEndColor;
    public static int WidgetSceneBarButton_selectedStartColor = R.styleable.WidgetSceneBarButton_selectedStartColor;
    public static int WidgetSceneBarButton_startColor = R.styleable.WidgetSceneBarButton_startColor;

    public static int[] tabBarButton = R.styleable.tabBarButton;
    public static int tabBarButtonAngle = R.styleable.tabBarButton_angle;
    public static int tabBarButtonBackgroundStyle = R.styleable.tabBarButton_backgroundStyle;
    public static int tabBarButtonEndColor = R.styleable.tabBarButton_endColor;
    public static int tabBarButtonOrientation = R.styleable.tabBarButton_orientation;
    public static int tabBarButtonSelectedEndColor = R.styleable.tabBarButton_selectedEndColor;
    public static int tabBarButtonSelectedStartColor = R.styleable.tabBarButton_selectedStartColor;
    public static int tabBarButtonStartColor = R.styleable.tabBarButton_startColor;
}
