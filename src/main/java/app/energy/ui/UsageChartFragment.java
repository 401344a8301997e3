/*
 * Draws a chart of energy use over a selected day, month or year, with an optional
 * average-temperature line, on a shared date X axis and separate left and right Y axes.
 * onViewCreated builds the chart: border annotations, axes, data series and renderables, in that
 * order. bindViewModel then subscribes to the view model's LiveData. New consumption and
 * weather-history lists are grouped into hourly, daily or monthly points: consumption is summed
 * per period and temperature is averaged. The view model's granularity and selectedDate are shared
 * state read by the labels, the grouping code, the axis range and period navigation. Tapping a
 * consumption point highlights it and shows a callout; clicking the callout moves the view to a
 * finer granularity.
 */
package app.energy.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import app.chart.RenderableSeries;
import widgets.RadioGroupHelper;
import app.render.ColoredStroke;
import app.render.TextStyle;
import axis.AnchorSide;
import axis.AutoRangeMode;
import axis.TitleOrientation;
import axis.TitlePlacement;
import chart.annotations.AnnotationBuilder;
import chart.annotations.AnnotationFactory;
import chart.label.DateAxisLabelProvider;
import collection.AnnotationCollection;
import energy.EnergyConsumptionModel;
import data.DataSeries;
import dataseries.XyDataSeries;
import hittest.HitTestInfo;
import logging.Logger2;
import palette.FillPaletteProvider;
import palette.PaletteProviderBase;
import range.DateRange;
import range.DoubleRange;
import search.SearchMode;
import values.DateValues;
import viewmodel.UsageViewModel;
import weather.WeatherHistoryModel;

import com.ixvevio.charting.visuals.IxveVioSurface;
import com.ixvevio.charting.visuals.annotations.VerticalAnchorPoint;
import com.ixvevio.charting.visuals.annotations.x_2;
import com.ixvevio.core.model.DoubleValues;
import com.ixvevio.core.model.IntegerValues;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Usage Chart Fragment
 * Fragment that draws the energy usage chart and handles user interactions
 * with the chart control.
 *
 */
@SuppressLint("ClickableViewAccessibility")
public class UsageChartFragment extends BaseEnergyUsageFragment implements DatePickerDialog.OnDateSetListener, View.OnTouchListener, View.OnClickListener
{
  // ========================
  // ==      MEMBERS       ==
  // ========================

  private IxveVioSurface chart;
  /**
   * Set in initChart only after AnnotationFactory.initialize has run. setupAnnotations uses it, so
   * initChart must run before setupCharts.
   */
  private AnnotationFactory chartTheme;

  /**
   * Recreated by setupConsumptionSeries and updated by loadConsumptionData and onTouch to mark the
   * tapped point.
   */
  private SelectedPointPalette highlightPalette;
  // Series and series renderers
  private com.ixvevio.charting.visuals.renderableSeries.b_2 consumptionSeries;
  /**
   * Both renderables are created once in setupCharts and reused for every reload. Each is bound to
   * the date axis and to its own Y axis through the id strings below.
   */
  private com.ixvevio.charting.visuals.renderableSeries.c_2 temperatureSeries;

  // Data series
  private XyDataSeries<Date, Double> consumptionData;
  /**
   * Replaced with fresh instances by resetDataSeries. loadConsumptionData and loadTemperatureData
   * clear and refill them, so the renderables must hold these same instances.
   */
  private XyDataSeries<Date, Double> temperatureData;

  // Axes
  private com.ixvevio.charting.visuals.axes.e_2 dateAxis;
  /**
   * Kept as fields because loadConsumptionData passes a computed DateRange to dateAxis and the
   * temperatureVisible observer shows or hides temperatureAxis. The consumption axis is only a
   * local in setupYAxes.
   */
  private com.ixvevio.charting.visuals.axes.f_2 temperatureAxis;

  /**
   * X value of the consumption point last hit in onTouch. The callout click handler reads it to
   * change the view model's selected date.
   */
  private Date selectedDate;

  // Buttons
  private RadioButton dayButton;
  private RadioButton monthButton;
  private RadioButton yearButton;
  /**
   * Formats for the date label (updateDateLabel) and the callout title (formatAnnotationDate).
   * Each is chosen by the current granularity.
   */
  private final DateFormat fullDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
  private final SimpleDateFormat monthYearFormat = new SimpleDateFormat("MMMM - yyyy", Locale.getDefault());
  private final SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
  private final SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
  private final SimpleDateFormat dayMonthFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());
  private final SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());
  private TextView dateLabel;

  /**
   * Axes, series and annotations are linked by these ids. The temperatureVisible observer compares
   * annotation Y axis ids against temperatureAxisId to find the border that belongs to the
   * temperature axis.
   */
  private final String dateAxisId = "date";
  private final String consumptionAxisId = "consumption";
  private final String temperatureAxisId = "temperature";

  /**
   * Reused on every touch event, so onTouch allocates nothing per event.
   */
  private final PointF touchPoint = new PointF();
  private final HitTestInfo hitTestInfo = new HitTestInfo();


  /////////////////////////////////////////////////////////////////////////////////////////////////
  // = PRIVATE CLASS DateAxisLabelFormatter =
  /////////////////////////////////////////////////////////////////////////////////////////////////

  private class DateAxisLabelFormatter extends DateAxisLabelProvider
  {
    /**
     * Hour and day numbers use Locale.US so digits stay Western. Month names use the device
     * locale.
     */
    public final DateFormat hourFormat;
    public final DateFormat dayFormat;
    public final DateFormat monthFormat;

    //===============================
    private DateAxisLabelFormatter()
    {
      hourFormat = new SimpleDateFormat("HH:mm", Locale.US);
      dayFormat = new SimpleDateFormat("dd", Locale.US);
      monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());
    }


    //==============================================
    @Override public CharSequence formatMajor(double d)
    {
      // Turns a date-axis tick value, taken as epoch milliseconds, into a label suited to the
      // current granularity. For example, a tick at 14:00 reads "14:00" in DAY mode, the day
      // number in MONTH mode and the short month name in YEAR mode.
      UsageViewModel vm = getViewModel();
      Date date = new Date((long) d);
      UsageViewModel.Granularity granularity = vm.granularity().getValue();
      // Before the view model has a granularity, ticks are labelled as hours, the same as DAY.
      if (granularity == null)
        granularity = UsageViewModel.Granularity.DAY;
      switch (granularity)
      {
      case DAY:
        return this.hourFormat.format(date);

      case MONTH:
        return this.dayFormat.format(date);

      case YEAR:
        return this.monthFormat.format(date);
      }
      // Reached only if the enum gains a value not handled above. Hour labels are the fallback.
      return this.hourFormat.format(date);
    }
  } // class DateAxisLabelFormatter


  /////////////////////////////////////////////////////////////////////////////////////////////////
  // = Interface FragmentCallback =
  /////////////////////////////////////////////////////////////////////////////////////////////////

  public interface FragmentCallback
  {
    /**
     * Receives a plugin fragment after its arguments are set. The callback decides how to attach
     * it, for example by adding it to a pending transaction.
     */
    void onFragmentReady(Fragment fragment);
  }


  /////////////////////////////////////////////////////////////////////////////////////////////////
  // = PRIVATE CLASS SelectedPointPalette =
  /////////////////////////////////////////////////////////////////////////////////////////////////

  private static final class SelectedPointPalette extends PaletteProviderBase  implements FillPaletteProvider
  {
    /**
     * One fill colour per data point, reused across updates and resized to the point count on each
     * update.
     */
    private final IntegerValues pointColors;
    /**
     * -1 means no point is highlighted. Every point then gets defaultColor.
     */
    private int selectedIndex;
    private final int defaultColor;
    private final int selectedColor;


    //=================================================================================================
    private SelectedPointPalette(int defaultColor, int selectedColor)
    //=================================================================================================
    {
      // The renderable class passed here matches the type of consumptionSeries, which update casts
      // series to.
      super(com.ixvevio.charting.visuals.renderableSeries.b_2.class);
      this.pointColors = new IntegerValues();
      this.selectedIndex = -1;
      this.defaultColor = defaultColor;
      this.selectedColor = selectedColor;
    }


    //===================
    @Override public void update()
    //==========================================================================================//
    // Name     : update
    // Details  : See {@link PaletteProviderBase}
    //
    // Parameters
    // ----------
    // No parameters
    //
    // Returns
    // -------
    //                Nothing
    //==========================================================================================//
    {
      // Rebuilds the colour buffer so it has one entry per point in the attached series. The point
      // at selectedIndex gets selectedColor and every other point gets defaultColor. For example,
      // with 5 points and selectedIndex 2, the colours are default, default, selected, default,
      // default.
      com.ixvevio.charting.visuals.renderableSeries.b_2 brs = (com.ixvevio.charting.visuals.renderableSeries.b_2) series;
      int count = ((DataSeries) brs.R2()).getCount();
      // Resizing before writing keeps the buffer length equal to the point count after data is
      // cleared or reloaded.
      this.pointColors.setSize(count);
      int[] colors = this.pointColors.getItemsArray();
      for (int i = 0; i < count; ++i)
      {
        if (i == this.selectedIndex)
          colors[i] = this.selectedColor;
        else
          colors[i] = this.defaultColor;
      }
    }


    //==================================================
    @Override public IntegerValues getFillColors()
    //==========================================================================================//
    // Name     : getFillColors
    // Details  : See {@link FillPaletteProvider}
    //
    // Parameters
    // ----------
    // No parameters
    //
    // Returns
    // -------
    //                Array list with the point colors.
    //==========================================================================================//
    {
      // Returns the shared buffer itself, filled by the last update call.
      return this.pointColors;
    }


    //=======================================================
      public void setSelectedIndex(int selectedIndex)
    //==========================================================================================//
    // Name     : setSelectedIndex
    // Details  : Set the selected point index.
    //
    // Parameters
    // ----------
    // selectedIndex : Selected index in XModel.
    //
    // Returns
    // -------
    //                Nothing
    //==========================================================================================//
    {
      // Only stores the index. Colours change on the next update, so callers make a follow-up call
      // on consumptionSeries after setting it.
      this.selectedIndex = selectedIndex;
    }
  } // class SelectedPointPalette

  // ========================
  // == PRIVATE METHODS  ==
  // ========================
  // # initChart
  // # showDatePicker
  // # setupCharts
  // # setupAnnotations
  // # setupYAxes
  // # resetDataSeries
  // # loadConsumptionData
  // # loadTemperatureData
  // # showPointAnnotation
  // # shiftPeriod
  // # formatAnnotationDate
  // # updateDateLabel
  // # measureTextWidth
  // # removeAnnotations
  // # truncateDate
  // # addPluginFragment


  //=================================================================================================
  private void addPluginFragment(FragmentManager fm, String tag, int type, Bundle args, FragmentCallback callback)
  //=================================================================================================
  {
    // Attach the fragment if it is not already attached.
    if (fm.findFragmentByTag(tag) == null)
    {
      // Does nothing if a fragment with this tag is already attached, so it does not duplicate on
      // re-creation. The caller's args bundle is modified in place with the plugin id and view
      // type before it is set on the new fragment.
      args.putString("se.evrivik.lib.mfr.PluginId", this.plugin.getPluginId());
      args.putInt("view_type", type);
      Fragment fragment = this.plugin.createFragment(type);
      // The plugin may return null for a type. The callback is then not called, and the caller's
      // transaction stays unchanged.
      if (fragment != null)
      {
        fragment.setArguments(args);
        if (callback != null)
        {
          callback.onFragmentReady(fragment);
        }
      }
    }
  }


  //=========================================================================================================
  private int measureTextWidth(CharSequence text, TextStyle style)
  //=========================================================================================================
  {
    // Width in whole pixels (truncated by the int cast) of text drawn with the style's typeface
    // and size. A new Paint is created on each call.
    Paint paint = new Paint();
    paint.setTypeface(style.typeface);
    paint.setTextSize(style.textSize);
    return (int) paint.measureText(text, 0, text.length());
  }


  //=======================================
  private void removeAnnotations(IxveVioSurface surface)
  //=======================================
  {
    com.ixvevio.charting.visuals.annotations.l_2             annotation;
    AnnotationCollection annotations;
    Iterator<com.ixvevio.charting.visuals.annotations.l_2>    iterator;

    // Removes every annotation of the callout type that showPointAnnotation creates. The three
    // border annotations from setupAnnotations stay, because they are a different type.
    annotations = surface.getAnnotations();
    iterator = annotations.iterator();
    while (iterator.hasNext())
    {
      annotation = iterator.next();
      // Removing through the iterator avoids a concurrent modification error that removing from
      // the collection during the loop would cause.
      if (annotation instanceof x_2)
        iterator.remove();
    }
    chart.setAnnotations(annotations);
  }


  //======================================
  private void setupCharts()
  //======================================
  {
    // Order matters: the annotations and the series refer to axes by id, and the series setup
    // reads consumptionData and temperatureData, so resetDataSeries must run before the two series
    // are set up.
    setupAnnotations();
    setupYAxes();
    resetDataSeries();
    setupConsumptionSeries();
    setupTemperatureSeries();
  }


  //=====================================
  private void setupAnnotations()
  //=====================================
  {
    com.ixvevio.charting.visuals.annotations.s_2[] annotationList;


    // Colour 0 is fully transparent in Android's ARGB ints. The area border it builds is not
    // visible; the relative-coordinate annotations below are drawn instead.
    chart.setRenderableSeriesAreaBorderStyle(this.chartTheme.newBuilder().setColor(0).build());
    annotationList = new com.ixvevio.charting.visuals.annotations.s_2[3];
    // Three border strokes with bounds in relative coordinates (0 to 1 across the chart area), all
    // using the medium dimension and surface colour. The first spans the width at relative Y 1.0;
    // the next two run at relative X 0.0 and 1.0.
    annotationList[0] = (com.ixvevio.charting.visuals.annotations.s_2) ((AnnotationBuilder.AnnotationBuilderBase)((AnnotationBuilder.AnnotationBuilderBase)((AnnotationBuilder.AnnotationBuilderBase)((AnnotationBuilder.AnnotationBuilderBase)((AnnotationBuilder.AnnotationBuilderBase) this.chartTheme.newAnnotationBuilder().withBounds(0.0, 1.0, 1.0, 1.0)).withCoordinateMode(com.ixvevio.charting.visuals.annotations.c_2.Relative)).withStroke(this.getResources().getDimension(DimenResources.dimenMedium), this.getResources().getColor(ColorResources.colorSurface))).withXAxisId(dateAxisId)).withYAxisId(consumptionAxisId)).getAnnotation();
    annotationList[1] = (com.ixvevio.charting.visuals.annotations.s_2) ((AnnotationBuilder.AnnotationBuilderBase)((AnnotationBuilder.AnnotationBuilderBase)((AnnotationBuilder.AnnotationBuilderBase)((AnnotationBuilder.AnnotationBuilderBase)((AnnotationBuilder.AnnotationBuilderBase) this.chartTheme.newAnnotationBuilder().withBounds(0.0, 0.0, 0.0, 1.0)).withCoordinateMode(com.ixvevio.charting.visuals.annotations.c_2.Relative)).withStroke(this.getResources().getDimension(DimenResources.dimenMedium), this.getResources().getColor(ColorResources.colorSurface))).withYAxisId(consumptionAxisId)).withXAxisId(dateAxisId)).getAnnotation();
    // This is the only one tied to temperatureAxisId. The temperatureVisible observer finds it by
    // that id and toggles it with the temperature axis.
    annotationList[2] = (com.ixvevio.charting.visuals.annotations.s_2) ((AnnotationBuilder.AnnotationBuilderBase)((AnnotationBuilder.AnnotationBuilderBase)((AnnotationBuilder.AnnotationBuilderBase)((AnnotationBuilder.AnnotationBuilderBase)((AnnotationBuilder.AnnotationBuilderBase) this.chartTheme.newAnnotationBuilder().withBounds(1.0, 0.0, 1.0, 1.0)).withCoordinateMode(com.ixvevio.charting.visuals.annotations.c_2.Relative)).withStroke(this.getResources().getDimension(DimenResources.dimenMedium), this.getResources().getColor(ColorResources.colorSurface))).withYAxisId(temperatureAxisId)).withXAxisId(dateAxisId)).getAnnotation();
    Collections.addAll(chart.getAnnotations(), annotationList);
  }


  //=====================================
  private void setupYAxes()
  //=====================================
  {
    com.ixvevio.charting.visuals.axes.f_2[] axisList;
    com.ixvevio.charting.visuals.axes.f_2         axis;
    DoubleRange range;
    int         size;
    int         itemSpacing;

    // style is the large title text in background colour; bs is the small text in outline colour.
    // Both are applied to all three axes.
    TextStyle style = new TextStyle(Typeface.DEFAULT, this.getResources().getDimension(DimenResources.dimenXLarge), this.getResources().getColor(ColorResources.colorBackground), true);
    TextStyle bs = new TextStyle(Typeface.DEFAULT, this.getResources().getDimension(DimenResources.dimenSmall), this.getResources().getColor(ColorResources.colorOutline), true);

    // The date axis is added to the chart before it is configured, and gets the custom tick
    // formatter so labels follow granularity.
    this.dateAxis = new com.ixvevio.charting.visuals.axes.e_2(requireContext());
    this.chart.getXAxes().add(this.dateAxis);
    this.dateAxis.C3(style);
    this.dateAxis.p1(dateAxisId);
    // Pixel spacing reused as padding on all three axes, so their titles line up.
    itemSpacing = this.getResources().getDimensionPixelOffset(DimenResources.dimenLarge);
    this.dateAxis.t3(itemSpacing, 0, 0, 0);
    this.dateAxis.u3(TitleOrientation.Horizontal);
    this.dateAxis.v3(TitlePlacement.Right);
    this.dateAxis.r1(this.getString(StringResources.heading));
    this.dateAxis.J1(new DateAxisLabelFormatter());
    // The date axis does not rescale itself; loadConsumptionData computes its range from the
    // selected date and granularity on each load.
    this.dateAxis.n1(AutoRangeMode.Never);
    this.dateAxis.v1(true);
    this.dateAxis.D1(false);
    this.dateAxis.x1(false);
    this.dateAxis.y1(true);
    this.dateAxis.E1(false);
    this.dateAxis.B3(bs);

    // Both Y axes are collected and added together at the end. The consumption axis is anchored
    // left and the temperature axis right.
    axisList = new com.ixvevio.charting.visuals.axes.f_2[2];
    axis = new com.ixvevio.charting.visuals.axes.f_2(requireContext());
    axisList[0] = axis;
    axis.p1(consumptionAxisId);
    axis.C3(style);
    axis.f3(AnchorSide.Left);
    axis.r1(this.getString(StringResources.subtitle));
    // Half the measured pixel width of text taken from the axis after its title is set. It is
    // passed with itemSpacing to the same setter as the date axis padding.
    size = measureTextWidth(axis.P(), style)/2;
    axis.t3(size, 0, 0, itemSpacing);
    axis.u3(TitleOrientation.Horizontal);
    axis.v3(TitlePlacement.Top);
    axis.v1(true);
    axis.D1(false);
    axis.x1(false);
    axis.y1(true);
    axis.E1(false);
    axis.n1(AutoRangeMode.Always);
    // Starting range of 0 to 0.4. Auto-ranging is set to Always, so loaded data drives the visible
    // range.
    range = new DoubleRange(0.0, 0.4);
    axis.F1(range);
    axis.B3(bs);

    // Mirrors the consumption axis, but anchored right. Its half-width value goes in the third
    // padding slot instead of the first.
    this.temperatureAxis = new com.ixvevio.charting.visuals.axes.f_2(requireContext());
    this.temperatureAxis.p1(temperatureAxisId);
    this.temperatureAxis.f3(AnchorSide.Right);
    this.temperatureAxis.C3(style);
    this.temperatureAxis.r1(this.getString(StringResources.hint));
    size = measureTextWidth(this.temperatureAxis.P(), style)/2;
    this.temperatureAxis.t3(0, 0, size, itemSpacing);
    this.temperatureAxis.u3(TitleOrientation.Horizontal);
    this.temperatureAxis.v3(TitlePlacement.Top);
    this.temperatureAxis.v1(true);
    this.temperatureAxis.D1(false);
    this.temperatureAxis.x1(false);
    this.temperatureAxis.y1(true);
    this.temperatureAxis.E1(false);
    this.temperatureAxis.n1(AutoRangeMode.Always);
    this.temperatureAxis.F1(new DoubleRange(0.0, 0.4));
    this.temperatureAxis.B3(bs);
    axisList[1] = this.temperatureAxis;
    // Adds both Y axes in one step, after both are fully configured.
    Collections.addAll(this.chart.getYAxes(), axisList);
  }


  //=====================================
  private void resetDataSeries()
  //=====================================
  {
    // Empties any old series before dropping the references to them.
    if ((this.consumptionData != null) && this.consumptionData.hasValues())
      this.consumptionData.clear();
    if ((this.temperatureData != null) && this.temperatureData.hasValues())
      this.temperatureData.clear();

    // New instances are made every time. Renderables set up afterwards in setupCharts attach to
    // these exact objects.
    this.consumptionData = new XyDataSeries<>(Date.class, Double.class);
    // Only the consumption series accepts unsorted X values. The temperature series keeps the
    // default, and loadTemperatureData appends points in the order the history arrives.
    this.consumptionData.setAcceptsUnsortedData(true);
    this.temperatureData = new XyDataSeries<>(Date.class, Double.class);
  }


  //=====================================
  private void setupConsumptionSeries()
  //=====================================
  {
    // The renderable is attached to the chart, bound to consumptionData and to the consumption and
    // date axes, and given a new highlight palette.
    this.consumptionSeries = new com.ixvevio.charting.visuals.renderableSeries.b_2();
    this.consumptionSeries.g2(0.8);
    this.chart.getRenderableSeries().add(this.consumptionSeries);
    this.consumptionSeries.D1(this.consumptionData);
    this.consumptionSeries.Q1(consumptionAxisId);
    this.consumptionSeries.K1(dateAxisId);
    // Points use the secondary-text colour by default and the highlight colour when selected.
    this.highlightPalette = new SelectedPointPalette(this.getResources().getColor(ColorResources.colorSecondaryText), this.getResources().getColor(ColorResources.colorHighlight));
    this.consumptionSeries.E1(this.highlightPalette);
    // Touch handling starts here, once the consumption series and palette exist, because onTouch
    // uses both.
    this.chart.setOnTouchListener(this);
  }


  //=====================================
  private void loadConsumptionData(List<EnergyConsumptionModel> dataList)
  //=====================================
  {
    DoubleValues        yValues;
    DateValues          xValues;
    UsageViewModel    vm;
    Date                xtime;
    Date                returnedTime;
    double              accumulator;
    int                 x;
    int                 comparisonPoint;
    int[]               timePoints;
    int                 currentPeriod;
    Calendar            calendar;
    Calendar            calendar2;


    // Old points, any open callout and the highlight are cleared before the empty check. A null or
    // empty list therefore leaves an empty chart with the previous date range still on the axis.
    this.consumptionData.clear();
    removeAnnotations(this.chart);

    // The point indexes change with new data, so the old selection would mark the wrong point.
    this.highlightPalette.setSelectedIndex(-1);
    this.consumptionSeries.k();

    if ((dataList == null) || dataList.isEmpty())
      return;

    xValues = new DateValues();
    yValues = new DoubleValues();
    accumulator = 0;
    vm = this.getViewModel();
    xtime = null;

    // timePoints lists the calendar fields kept when a timestamp is cut to the start of its
    // period. currentPeriod is the field whose change starts a new period: hour in DAY, day of
    // month in MONTH, month in YEAR.
    switch (vm.granularity().getValue() )
    {
    case DAY:
      timePoints = new int[]{Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY};
      currentPeriod = Calendar.HOUR_OF_DAY;
      break;

    case MONTH:
      timePoints = new int[]{Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH};
      currentPeriod = Calendar.DAY_OF_MONTH;
      break;

    case YEAR:
      timePoints = new int[]{Calendar.YEAR, Calendar.MONTH};
      currentPeriod = Calendar.MONTH;
      break;

    // This switch unboxes the LiveData value, so a null granularity fails here before this branch
    // is reached.
    default:
      timePoints = null;
      currentPeriod = 0;
    }
    
    calendar = Calendar.getInstance();
    comparisonPoint = -1;

    // Sums consecutive readings that share the same currentPeriod value into one point at the
    // start of that period. For example, in DAY mode, readings at 10:15 (2), 10:45 (3) and 11:10
    // (1) give a point at 10:00 worth 5, and an open point at 11:00 worth 1. Only the period field
    // is compared, so readings for one period must be next to each other in the list.
    for (EnergyConsumptionModel item : dataList)
    {
      calendar.setTime(item.getTimestamp());
      x = calendar.get(currentPeriod);
      // If this is the first data point.
      if (xtime == null)
      {
        xtime = this.truncateDate(calendar, timePoints);
        comparisonPoint = x;
      }

      // A new period starts: the finished sum is written out, and the sum restarts with this
      // item's value.
      if (x != comparisonPoint)
      {
        xValues.add(xtime);
        yValues.add(accumulator);
        accumulator = item.getConsumption();
        xtime = this.truncateDate(calendar, timePoints);
        comparisonPoint = x;
        continue;
      }
      // The first item also reaches here, because comparisonPoint was just set to its own value.
      accumulator += item.getConsumption();
    }

    // Add the last period if it has not been added yet.
    if ((xtime != null) && ((xValues.size() == 0) || xtime.after(xValues.get(xValues.size() - 1))))
    {
      // The loop writes a period only when the next one begins, so the last open period is added
      // here. The after() check adds it only if it is later than the last point written.
      xValues.add(xtime);
      yValues.add(accumulator);
    }

    // Update data in series
    this.consumptionData.append(xValues, yValues);

    // Scale the axis to give a small space at each end
    timePoints = new int[]{Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY};
    // Works out the visible date range from the selected date, not from the data, with padding at
    // each end.
    calendar.setTime(vm.selectedDate().getValue());
    calendar2 = Calendar.getInstance();
    calendar2.setTime(calendar.getTime());

    // There are no break statements, so YEAR continues into MONTH and then DAY, and MONTH
    // continues into DAY. For DAY on a selected afternoon, the start becomes 00:00 minus one hour
    // (23:00 the day before), and the end becomes 23:00 plus one hour (00:00 the next day).
    switch ((UsageViewModel.Granularity) vm.granularity().getValue())
    {
    case YEAR:
      calendar.set(Calendar.MONTH, calendar.getActualMinimum(Calendar.MONTH));
      calendar.add(Calendar.MONTH, -1);
      calendar2.set(Calendar.MONTH, calendar2.getActualMaximum(Calendar.MONTH));

    case MONTH:
      int day = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
      calendar.set(Calendar.DAY_OF_MONTH, day);
      calendar.add(Calendar.DAY_OF_MONTH, -1);
      day = calendar2.getActualMaximum(Calendar.DAY_OF_MONTH);
      calendar2.set(Calendar.DAY_OF_MONTH, day);

    case DAY:
      calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
      calendar.add(Calendar.HOUR_OF_DAY, -1);
      calendar2.set(Calendar.HOUR_OF_DAY, calendar2.getActualMaximum(Calendar.HOUR_OF_DAY));
      calendar2.add(Calendar.HOUR_OF_DAY, 1);
    }
    // Both ends are cut to the hour, which clears minutes and seconds carried over from the
    // selected date.
    returnedTime = this.truncateDate(calendar, timePoints);
    xtime = this.truncateDate(calendar2, timePoints);

    // The computed range goes to the date axis, which was set never to auto-range in setupYAxes.
    this.dateAxis.Z1(new DateRange(returnedTime, xtime));
  }


  //=====================================
  private void setupTemperatureSeries()
  //=====================================
  {
    // A thin line in the divider colour, bound to temperatureData, the temperature axis and the
    // date axis. It is added to the chart last, after the consumption series.
    ColoredStroke stroke = new ColoredStroke(this.getResources().getColor(ColorResources.colorDivider), false, this.getResources().getDimension(DimenResources.dimenTiny), null);
    this.temperatureSeries = new com.ixvevio.charting.visuals.renderableSeries.c_2();
    this.temperatureSeries.D1(this.temperatureData);
    this.temperatureSeries.Q1(temperatureAxisId);
    this.temperatureSeries.K1(dateAxisId);
    this.temperatureSeries.J1(stroke);
    this.chart.getRenderableSeries().add(this.temperatureSeries);
  } // setupTemperatureSeries


  //======================================================================================================================
  private void loadTemperatureData(WeatherHistoryModel model)
  //======================================================================================================================
  {
    DateValues  xValues;
    DoubleValues  yValues;      
    Date        returnedTime;
    Date        endTime;
    Date        beginTime;
    Date        time;
    Float        temperature;
    double      accumulator;
    int         x;
    int         numSamples;
    int         x2;
    UsageViewModel vm;
    int[]       timePoints;
    int[]       rangePoints;
    int         currentPeriod;
    Calendar    calendar;
    Calendar    calendar2;

    // Unlike loadConsumptionData, this does not clear annotations or the highlight, and it has no
    // empty-list exit. With no usable items, the series simply stays empty.
    this.temperatureData.clear();
    this.temperatureSeries.k();

    xValues = new DateValues();
    yValues = new DoubleValues();

    numSamples = 0;
    accumulator = 0;
    vm = this.getViewModel();
    x2 = -1;

    // Same period fields as in loadConsumptionData, so temperature points line up with the
    // consumption points for the same period.
    switch (vm.granularity().getValue())
    {
    case DAY:
      timePoints = new int[]{Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY};
      currentPeriod = Calendar.HOUR_OF_DAY;
      break;

    case MONTH:
      timePoints = new int[]{Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH};
      currentPeriod = Calendar.DAY_OF_MONTH;
      break;

    case YEAR:
      timePoints = new int[]{Calendar.YEAR, Calendar.MONTH};
      currentPeriod = Calendar.MONTH;
      break;

    default:
      timePoints = null;
      currentPeriod = 0;
    }

    calendar = Calendar.getInstance();
    calendar2 = Calendar.getInstance();
    calendar.setTime(vm.selectedDate().getValue());
    calendar2.setTime(calendar.getTime());

    // Intentional fall-through, as in loadConsumptionData, but without the padding hours. The
    // result is the half-open window [start of period, start of next period). For example, YEAR
    // mode covers January 1 at 00:00 up to, but not including, January 1 of the next year.
    switch ((UsageViewModel.Granularity) vm.granularity().getValue())
    {
    case YEAR:
      calendar.set(Calendar.MONTH, calendar.getActualMinimum(Calendar.MONTH));
      calendar2.set(Calendar.MONTH, calendar2.getActualMaximum(Calendar.MONTH));
    case MONTH:
      calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
      calendar2.set(Calendar.DAY_OF_MONTH, calendar2.getActualMaximum(Calendar.DAY_OF_MONTH));
    case DAY:
      calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
      calendar2.set(Calendar.HOUR_OF_DAY, calendar2.getActualMaximum(Calendar.HOUR_OF_DAY));
      calendar2.add(Calendar.HOUR_OF_DAY, 1);
    }

    // The window ends are always cut to the hour, whatever the granularity.
    rangePoints = new int[]{Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY};
    beginTime = this.truncateDate(calendar, rangePoints);
    endTime = this.truncateDate(calendar2, rangePoints);
    calendar = Calendar.getInstance();
    time = null;

    // Averages consecutive samples in the same period. For example, in DAY mode, samples of 10, 12
    // and 14 at 10:05, 10:20 and 10:50, followed by one at 11:00, give a point at 10:00 with value
    // 12.
    for (WeatherHistoryModel.HistoryData item : model.getData())
    {
      returnedTime = item.getDate();
      temperature = item.getAvgTemperature();
      if ((returnedTime == null) || (temperature == null))
        continue;

      // Samples with no date or no average temperature, and samples outside the window, are
      // skipped and do not count toward any average.
      if (returnedTime.before(beginTime))
        continue;

      if (!returnedTime.before(endTime))
        continue;

      calendar.setTime(returnedTime);
      x = calendar.get(currentPeriod);

      if (time == null)
      {
        time = this.truncateDate(calendar, timePoints);
        x2 = x;
      }

      // The first in-window sample lands here with a zero sum and count, so numSamples is at least
      // 1 whenever a point is written.
      if (x == x2)
      {
        accumulator += temperature;
        ++numSamples;
      }
      else
      {
        xValues.add(time);
        yValues.add(accumulator / (double) numSamples);
        time = this.truncateDate(calendar, timePoints);
        x2 = x;
        accumulator = (double) temperature.floatValue();
        numSamples = 1;
      }
    }

    // Adds the last open period, which the loop only writes when a later period starts.
    if ((time != null) && ((xValues.size() == 0) || time.after(xValues.get(xValues.size() - 1))))
    {
      xValues.add(time);
      yValues.add(accumulator / (double) numSamples);
    }

    this.temperatureData.append(xValues, yValues);
  } // loadTemperatureData


  //=====================================
  private void initChart(View view)
  //=====================================
  {
    // The chart must be found and themed before AnnotationFactory is set up and the chart parts
    // are built.
    this.chart = view.findViewById(IdResources.iconId);
    this.chart.setTheme(StyleResources.themeStyle);

    // initialize must come before getInstance. chartTheme is read in setupAnnotations.
    AnnotationFactory.initialize(this.requireContext());
    this.chartTheme = AnnotationFactory.getInstance();
    this.setupCharts();
  }


  //==================================================================
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  //==================================================================
  {
    // The view is not attached to the container here (false); the fragment manager adds it.
    return inflater.inflate(LayoutResources.listItemLayout, container, false);
  }


  //==========================================================
  @Override public void onViewCreated(View view, Bundle savedInstanceState)
  //==========================================================
  {
    // The three radio buttons share this fragment as click listener; onClick tells them apart by
    // id.
    this.dayButton = view.findViewById(IdResources.spinnerId);
    this.dayButton.setOnClickListener(this);
    this.monthButton = view.findViewById(IdResources.footerId);
    this.monthButton.setOnClickListener(this);
    this.yearButton = view.findViewById(IdResources.emptyId);
    this.yearButton.setOnClickListener(this);

    // Posted so the group helper runs after the view is laid out, when all three buttons are
    // present in the tree.
    view.post(new Runnable()
    {
      @Override public void run()
      {
        RadioGroupHelper.apply(view, IdResources.spinnerId, IdResources.footerId, IdResources.emptyId);
      }
    });

    // One child transaction gathers the background plugin fragment. It is committed only if
    // attachBackgroundFragment actually added something.
    FragmentManager fm = this.getChildFragmentManager();
    FragmentTransaction transaction = fm.beginTransaction();
    this.attachBackgroundFragment(view, fm, transaction);
    this.initChart(view);
    // Committing an empty transaction is skipped. Everything the observers in bindViewModel use
    // (buttons, chart, axes, series) is created before super runs.
    if (!transaction.isEmpty())
      transaction.commit();
    super.onViewCreated(view, savedInstanceState);
  }


  //=====================
  @Override public void onCreate(Bundle savedInstanceState)
  //=====================
  {
    super.onCreate(savedInstanceState);
    try
    {
      // Must be set before a chart surface is created in onViewCreated. If setting the key fails,
      // the error is only logged and the fragment keeps going.
      IxveVioSurface.setRuntimeLicenseKey(getString(StringResources.dialogTitle));
    }
    catch (Exception e)
    {
      Logger2.d("IxveVio Error when setting the license", e);
    }
  }


  //=====================
  @Override public void onResume()
  //=====================
  {
    super.onResume();
    this.getViewModel().release();
  }


  //=================================
  @Override public void onClick(View v)
  //=================================
  {
    // Changes only the view model. The granularity observer then updates the label, the checked
    // button and the weather.
    UsageViewModel vm = this.getViewModel();
    if (v.getId() == IdResources.spinnerId)
      vm.setGranularity(UsageViewModel.Granularity.DAY);
    else if (v.getId() == IdResources.footerId)
      vm.setGranularity(UsageViewModel.Granularity.MONTH);
    else if (v.getId() == IdResources.emptyId)
      vm.setGranularity(UsageViewModel.Granularity.YEAR);
  }


  //============================================================
  @Override public void onDateSet(DatePicker view, int y, int m, int d)
  //============================================================
  {
    UsageViewModel model = this.getViewModel();
    Calendar calendar = Calendar.getInstance();
    // clear() zeroes the time fields, so the chosen day is stored at midnight. The month index
    // from the picker is zero-based, which matches Calendar.MONTH.
    calendar.clear();
    calendar.set(y, m, d);
    model.setSelectedDate(calendar.getTime());
  }


  //=====================================
  private void showDatePicker()
  //=====================================
  {
    UsageViewModel vm = this.getViewModel();
    Calendar date = Calendar.getInstance();
    // The dialog opens at the currently selected date. Because this fragment is the listener,
    // confirming calls onDateSet.
    date.setTime(vm.selectedDate().getValue());

    DatePickerDialog dialog = new DatePickerDialog(this.requireContext(), this, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    dialog.show();
  }


  //===============================================================
  @Override public boolean onTouch(View v, MotionEvent event)
  //===============================================================
  {
    // The listener is set only on the chart, so the cast holds. The reused touchPoint is passed
    // with the series area to a surface call before the hit tests.
    IxveVioSurface surface = (IxveVioSurface) v;
    touchPoint.set(event.getX(), event.getY());
    surface.c(touchPoint, surface.getRenderableSeriesArea());

    // Every renderable is hit-tested into the shared hitTestInfo, but only a hit on the
    // consumption series acts.
    for (RenderableSeries series : surface.getRenderableSeries())
    {
      series.hitTest(hitTestInfo, this.touchPoint.x, this.touchPoint.y);
      if (hitTestInfo.isHit && series == this.consumptionSeries)
      {
        this.removeAnnotations(surface);
        Double yValue = this.consumptionData.getYValues().get(hitTestInfo.pointIndex);
        this.selectedDate = this.consumptionData.getXValues().get(hitTestInfo.pointIndex);
        // The X value at the hit index is looked up again with an exact search, and the index
        // found is the one highlighted.
        int index = this.consumptionData.getXValues().findIndex(this.selectedDate, SearchMode.Exact, true);

        this.highlightPalette.setSelectedIndex(index);
        this.consumptionSeries.k();
        this.showPointAnnotation(this.selectedDate, yValue);
      }
    }
    // Returning true consumes every touch on the chart, hits or not.
    return true;
  }


  //=======================================================
  private void showPointAnnotation(Date date, Double value)
  //=======================================================
  {
    UsageViewModel viewModel = this.getViewModel();
    LayoutInflater inflater = LayoutInflater.from(this.requireContext());
    // Callout content is the tapped period's date, formatted for the granularity, and its value
    // inserted into a string resource.
    View annotationView = inflater.inflate(LayoutResources.rowLayout, null, false);

    TextView textView = annotationView.findViewById(IdResources.dividerId);
    textView.setText(this.formatAnnotationDate(date));

    textView = annotationView.findViewById(IdResources.itemId);
    textView.setText(this.getString(StringResources.unknownLabel, value));

    // The callout type is also what removeAnnotations removes, so each new tap or data load clears
    // the previous callout.
    x_2[] annotations = new x_2[] { new x_2(this.requireContext()) };
    x_2 annotation = annotations[0]; 
    annotation.setXAxisId(dateAxisId);
    annotation.setYAxisId(consumptionAxisId);
    // Clicking the callout moves the view to the tapped period at the next finer level: YEAR goes
    // to MONTH, MONTH goes to DAY, and DAY only changes the date. It reads selectedDate when
    // clicked, which is the last tapped point.
    annotation.setOnClickListener(new View.OnClickListener()
      {
        @Override public void onClick(View v)
        {
          UsageViewModel.Granularity g;
          viewModel.setSelectedDate(UsageChartFragment.this.selectedDate);
          g = viewModel.granularity().getValue();
          switch (g)
          {
          case DAY:
          // Do nothing, we have already selected the day.
          break;

          case MONTH:
          viewModel.setGranularity(UsageViewModel.Granularity.DAY);
          break;

          case YEAR:
          viewModel.setGranularity(UsageViewModel.Granularity.MONTH);
          break;
          }
        }
      });
    annotation.addView(annotationView);
    annotation.setMinimumWidth(this.getResources().getDimensionPixelSize(DimenResources.dimenAnnotationWidth));
    // Centered at the top of the chart area
    annotation.setCoordinateMode(com.ixvevio.charting.visuals.annotations.c_2.Relative);
    annotation.setHorizontalAnchorPoint(com.ixvevio.charting.visuals.annotations.HorizontalAnchorPoint.Center);
    annotation.setVerticalAnchorPoint(VerticalAnchorPoint.Top);
    // Relative X 0.5 and Y 0 with a centre-top anchor put the callout at the top middle of the
    // chart area, whatever data point was tapped.
    annotation.setX1(0.5);
    annotation.setY1(0);
    Collections.addAll(this.chart.getAnnotations(), annotations);
  }


  //===============================================================
  @Override protected void bindViewModel(View view, UsageViewModel vm)
  //===============================================================
  {
    // Each observer below uses the view lifecycle owner, so it is dropped when the view is
    // destroyed.
    super.bindViewModel(view, vm);

    this.dateLabel = view.findViewById(IdResources.rowId);
    this.dateLabel.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        UsageChartFragment.this.showDatePicker();
      }
    });

    CheckBox checkBox = view.findViewById(IdResources.listId);
    // Boolean.TRUE.equals treats a missing value as unchecked. Changes go only to the view model,
    // and the temperatureVisible observer applies them.
    checkBox.setChecked(Boolean.TRUE.equals(this.getViewModel().temperatureVisible().getValue()));
    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
      {
        @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
          UsageChartFragment.this.getViewModel().setTemperatureVisible(isChecked);
        }
      });

    // The previous and next buttons move the selected date back or forward by one unit of the
    // current granularity.
    ImageButton button = view.findViewById(IdResources.progressId);
    button.setOnClickListener(new View.OnClickListener()
      {
        @Override public void onClick(View v)
        {
          UsageChartFragment.this.shiftPeriod(-1);
        }
      });
    button = view.findViewById(IdResources.headerId);
    button.setOnClickListener(new View.OnClickListener()
      {
        @Override public void onClick(View v)
        {
          UsageChartFragment.this.shiftPeriod(1);
        }
      });

    // These four observers hand each change straight back to a view-model method and do not touch
    // the chart.
    vm.statusText().observe(this.getViewLifecycleOwner(), new Observer<String>()
      {
        @Override public void onChanged(String status)
        {
          vm.refreshStatus();
        }
      }); // vm.statusText().observe

    // Each new consumption list replaces the chart points and resets the date axis range.
    vm.consumption().observe(this.getViewLifecycleOwner(), new Observer<List>()
      {
        @Override public void onChanged(List list)
        {
          UsageChartFragment.this.loadConsumptionData((List<EnergyConsumptionModel>) list);
        }
      }); // vm.consumption().observe

    vm.location().observe(this.getViewLifecycleOwner(), new Observer<String>()
      {
        @Override public void onChanged(String location)
        {
          vm.refreshLocation();
        }
      }); // vm.location().observe

    vm.address().observe(this.getViewLifecycleOwner(), new Observer<Address>()
      {
        @Override public void onChanged(Address address)
        {
          vm.onAddressChanged();
        }
      }); // vm.address().observe

    vm.weatherData().observe(this.getViewLifecycleOwner(), new Observer<JSONObject>()
      {
        @Override public void onChanged(JSONObject data)
        {
          vm.refreshWeather();
        }
      }); // vm.weatherData().observe

    vm.weatherHistory().observe(this.getViewLifecycleOwner(), new Observer<WeatherHistoryModel>()
      {
        @Override public void onChanged(WeatherHistoryModel history)
        {
          // A history with no data list shows an error toast and keeps the temperature points
          // already drawn.
          if (history.getData() != null)
            UsageChartFragment.this.loadTemperatureData(history);
          else
            Toast.makeText(UsageChartFragment.this.requireContext(), UsageChartFragment.this.getString(StringResources.errorText), Toast.LENGTH_LONG).show();

        }
      });

    vm.selectedDate().observe(this.getViewLifecycleOwner(), new Observer<Date>()
      {
        @Override public void onChanged(Date date)
        {
          UsageChartFragment.this.updateDateLabel(date);
        }
      });

    // Keeps the date label, the checked radio button and the weather request in step with the
    // granularity.
    vm.granularity().observe(this.getViewLifecycleOwner(), new Observer<UsageViewModel.Granularity>()
      {
        @Override public void onChanged(UsageViewModel.Granularity granularity)
        {
          UsageChartFragment.this.updateDateLabel(vm.selectedDate().getValue());
          switch (granularity)
          {
          case DAY:
          UsageChartFragment.this.dayButton.setChecked(true);
          break;

          case MONTH:
          UsageChartFragment.this.monthButton.setChecked(true);
          break;

          case YEAR:
          UsageChartFragment.this.yearButton.setChecked(true);
          break;
          }
          vm.refreshWeather();
        }
      });

    // Shows or hides the temperature axis and the series together with the right-hand border, so
    // the layout has no stray border when the axis is gone.
    vm.temperatureVisible().observe(this.getViewLifecycleOwner(), new Observer<Boolean>()
      {
        @Override public void onChanged(Boolean visible)
        {
          UsageChartFragment.this.temperatureAxis.setVisibility(visible ? View.VISIBLE : View.GONE);
          UsageChartFragment.this.temperatureSeries.n0(visible);
          // Only annotations of the border type built in setupAnnotations are checked. Of those,
          // only the one tied to temperatureAxisId is toggled.
          for (com.ixvevio.charting.visuals.annotations.l_2 annotation : UsageChartFragment.this.chart.getAnnotations())
          {
            if (!(annotation instanceof com.ixvevio.charting.visuals.annotations.s_2))
              continue;

            com.ixvevio.charting.visuals.annotations.s_2 boxAnnotation = (com.ixvevio.charting.visuals.annotations.s_2) annotation;
            if (boxAnnotation.getYAxisId().equals(temperatureAxisId))
            {
              if (!visible)
                boxAnnotation.H3();
              else
                boxAnnotation.o();
            }
          }
        }
      }); // vm.temperatureVisible().observe
  }


  //=====================================================================================
  private String formatAnnotationDate(Date date)
  //=====================================================================================
  {
    // A missing granularity formats like DAY, the same as the axis tick formatter.
    UsageViewModel.Granularity granularity = this.getViewModel().granularity().getValue();
    if (granularity == null)
      granularity = UsageViewModel.Granularity.DAY;

    switch (granularity)
    {
    case DAY:
    return this.hourMinuteFormat.format(date);

    case MONTH:
    return this.dayMonthFormat.format(date);

    case YEAR:
    return this.monthFormat.format(date);
    }
    // Reached only if the enum gains a value not handled above.
    return "";
  }


  //============================================
  private void updateDateLabel(Date date)
  //============================================
  {
    UsageViewModel vm;
    UsageViewModel.Granularity granularity;

    vm = this.getViewModel();
    granularity = vm.granularity().getValue();
    // With no granularity yet, the label keeps its current text. The granularity observer calls
    // this again once a value arrives.
    if (granularity == null)
      return;

    switch (granularity)
    {
    case DAY:
    dateLabel.setText(this.fullDateFormat.format(date));
    break;

    case MONTH:
    dateLabel.setText(this.monthYearFormat.format(date));
    break;

    case YEAR:
    dateLabel.setText(this.yearFormat.format(date));
    break;
    }
  }


  //===================================
  private Date truncateDate(Calendar calendar, int... fields)
  //===================================
  {
    // Builds a date from only the listed fields of the given calendar. Every other field stays
    // cleared at its default. For example, keeping YEAR and MONTH from an afternoon on the 17th
    // gives midnight on the 1st of that month.
    Calendar newcal = Calendar.getInstance();
    newcal.clear();
    // Fields are set in the order given, which puts year and month in place before day and hour.
    for (int field : fields)
      newcal.set(field, calendar.get(field));

    return newcal.getTime();
  }


  //========================================
  public void attachBackgroundFragment(View view, FragmentManager fm, FragmentTransaction transaction)
  //========================================
  {
    Bundle args;
    // Add the chart background fragment.
    ViewGroup container = view.findViewById(IdResources.fragmentContainer);
    // The background plugin fragment is added only when the layout has the container. The caller's
    // transaction is filled in but not committed here.
    if (container != null)
    {
      args = new Bundle();
      args.putBoolean("se.evrivik.lib.energy_usage.BgLight", true);
      // Plugin view type 2, with a flag set in args. The callback queues the add on the caller's
      // transaction, which onViewCreated commits.
      this.addPluginFragment(fm, DialogStrings.backgroundTag, 2, args, new FragmentCallback()
        {
          @Override public void onFragmentReady(Fragment fragment)
          {
            transaction.add(IdResources.fragmentContainer, fragment, DialogStrings.backgroundTag);
          }
        });
    }
  }


  //==============================================================
  private void shiftPeriod(int direction)
  //==============================================================
  {
    // Calendar.add carries over as needed. For example, one day forward from the last day of a
    // month gives the first day of the next month.
    UsageViewModel viewModel = this.getViewModel();
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(viewModel.selectedDate().getValue());
    UsageViewModel.Granularity granularity = viewModel.granularity().getValue();
    // Only the view model is changed. The selectedDate observer updates the label.
    switch (granularity)
    {
    case DAY:
    calendar.add(Calendar.DAY_OF_MONTH, direction);
    break;

    case MONTH:
    calendar.add(Calendar.MONTH, direction);
    break;

    case YEAR:
    calendar.add(Calendar.YEAR, direction);
    break;
    }
    viewModel.setSelectedDate(calendar.getTime());
  }
} // class UsageChartFragment
