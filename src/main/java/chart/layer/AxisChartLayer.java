/*
 * Computes axis ranges from the renderable series of the chart surface found at attach time,
 * choosing the path by the owner LayoutElement's isXAxis flag. An x axis goes through the base
 * class pipeline: computeRange fills rangeBuffer from the series x ranges, and fillRange then
 * pads, offsets and defaults it. A y axis bypasses that cache: fillRange calls
 * computeRangeForAxes, which reads each matching series' range for the meter selected on its x
 * axis and writes outputRange directly. Series values pass through axisDefaults.toComparable
 * before they touch a range, and the first valid series sets the bounds while later ones are
 * combined with union.
 */
package chart.layer;

import app.axis.AxisDefaultsSource;
import app.chart.RenderableSeries;
import app.chart3.ChartSurfaceHost;
import app.services.ParentContext;
import app.energy.sensor.Meter;
import app.util.CollectionUtils;
import axis.LabelData;
import layout.LayoutElement;
import chart.series.RenderableSeriesCollection;
import range.Range;

import java.util.Map;
import java.util.Objects;

public abstract class AxisChartLayer extends AbstractChartLayer implements AxisLayer
{
	/**
	 * Chart surface host.
	 */
	protected ChartSurfaceHost chartSurface;

	/**
	 * Constructor.
	 *
	 * @param emptyRange Empty range reference (used as last range result when no meters cached)
	 * @param rangeCalculationBuffer Range calculation buffer, used to avoid creating new instances of ranges
	 *                               during calculation.
	 * @param axisDefaults Defaults for the axis type.
	 */
	protected AxisChartLayer( Range emptyRange, Range rangeCalculationBuffer,
	                          AxisDefaultsSource axisDefaults )
	{
		// The owner is looked up by LayoutElement, and every range method later casts
		// ownerModifier to LayoutElement for isXAxis and getAxisId.
		super( LayoutElement.class, emptyRange, rangeCalculationBuffer, axisDefaults );
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void attach( ParentContext parent )
	{
		super.attach( parent );
		// Repeats the base lookup with the same LayoutElement class and stores the result as
		// LabelData, so both views of the owner refer to one component.
		this.ownerModifier = (LabelData) parent.getService( LayoutElement.class );
		// The surface supplies the series; super.attach has already invalidated the layer, which
		// is enough because ranges are computed only on the next getRange.
		this.chartSurface = (ChartSurfaceHost) parent.getService( ChartSurfaceHost.class );
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void detach()
	{
		// Both references are cleared before super.detach resets the attached flag, so the layer
		// keeps no owner or surface after detaching.
		this.ownerModifier = null;
		this.chartSurface = null;
		super.detach();
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void computeRange( Range rangeCalculationBuffer )
	{
		// Starting from NaN bounds makes the first valid series in addXRanges or addYRanges set
		// the bounds instead of combining with stale values; with no surface or no series the
		// buffer stays NaN.
		rangeCalculationBuffer.setBoundsValues(Double.NaN, Double.NaN);
		if ( chartSurface == null || CollectionUtils.isNullOrEmpty( chartSurface.getRenderableSeries() ) ) return;
		RenderableSeriesCollection renderableSeries = chartSurface.getRenderableSeries();

		// When called from updateRange the argument and the rangeBuffer field are the same object,
		// so the add methods, which write rangeBuffer, fill the passed buffer.
		if(((LayoutElement) ownerModifier).isXAxis())
		{
			addXRanges( renderableSeries );
			return;
		}
		addYRanges(renderableSeries);
	}

	@Override
	protected void fillRange(Range rangeBuff, boolean force)
	{
		// For a y axis the cached rangeBuffer and rangeDirty are not used and each call recomputes
		// from the meters; computeRangeForAxes writes outputRange, which is the buffer getRange
		// passes here, so rangeBuff and force are not read on that path. A detached layer has no
		// owner axis and takes the base path, which leaves NaN bounds.
		if(!isAttached() || ((LayoutElement) ownerModifier).isXAxis())
		{
			super.fillRange(rangeBuff, force);
			return;
		}
		computeRangeForAxes(null);

	}

	/**
	 * Computes the output range from all series on the owner axis, using the given meter for an x axis id
	 * where one is present.
	 *
	 * @param additionalMeters Meters by x axis id, may be null.
	 * @return The output range.
	 */
	public Range computeRangeForAxes(Map<String, Meter> additionalMeters )
	{
		// A NaN start lets the first accepted series set the bounds; with no surface or no series
		// the owner's limit or default range is returned at once.
		outputRange.setBoundsValues(Double.NaN, Double.NaN);
		if ( chartSurface == null || CollectionUtils.isNullOrEmpty( chartSurface.getRenderableSeries() ) )
		{
			if ( !outputRange.isValidRange() ) applyDefaultRange( outputRange );
			return outputRange;
		}
		RenderableSeriesCollection renderableSeries = chartSurface.getRenderableSeries();
		String ownerAxisId = ((LayoutElement) ownerModifier).getAxisId();
		for ( int i = 0, size = renderableSeries.size(); i < size; i++ )
		{
			RenderableSeries series = (RenderableSeries) renderableSeries.get( i );

			// Only visible, enabled series on this layer's y axis contribute.
			if ( !matchesYAxis( series, ownerAxisId ) ) continue;

			Meter selectedMeter;
			String xAxisId = series.getXAxisId();
			// Because containsKey is tested rather than a null result from get, a key mapped to
			// null selects no meter and the series is skipped instead of falling back to the axis
			// meter; for example a map holding x1 to null skips every series on x1.
			if( additionalMeters != null && additionalMeters.containsKey(xAxisId) ){
				selectedMeter = additionalMeters.get(xAxisId);
			} else {
				LabelData xAxis = series.getXAxis();
				if( xAxis == null ) {
					// A series without its own x axis object is resolved through the surface's x
					// axis collection by its x axis id.
					xAxis = chartSurface.getXAxes().getAxisById( series.getXAxisId(), true );
				}
				selectedMeter = xAxis.getSelectedMeter();
			}
			if( selectedMeter == null ) continue;

			// A missing or invalid per-meter range drops the series instead of widening or
			// narrowing the result.
			Range seriesMeterRange = series.getRangeForMeter( selectedMeter, false );
			if ( seriesMeterRange == null || !seriesMeterRange.isValidRange() ) continue;
			//noinspection unchecked
			Comparable min = (Comparable) axisDefaults.toComparable( seriesMeterRange.getLowerValue() );
			//noinspection unchecked
			Comparable max = (Comparable) axisDefaults.toComparable( seriesMeterRange.getUpperValue() );

			// Example: series ranges 0..10 and then 5..20 give setBounds(0, 10) for the first and
			// a call to union(5, 20) for the second.
			if ( outputRange.isValidRange() )
			{
				outputRange.union(min, max);
				continue;
			}
			outputRange.setBounds( min, max );
		}

		// Same finishing steps as the base fillRange: pad an empty range, apply the owner's
		// offset, then fall back to the limit or default when still invalid.
		if ( outputRange.isEmpty() ) padRange(outputRange);

		Range offset = ownerModifier.getRangeOffset();
		if ( offset != null ) applyRangeOffset( outputRange, offset );
		if ( !outputRange.isValidRange() ) applyDefaultRange( outputRange );
		return outputRange;
	}

	//region Protected API

	//region Range update
	/**
	 * Should the series be used when range for its x axis is calculated.
	 *
	 * @param series The series.
	 * @param ownerAxisId Id of the axis checked.
	 * @return True if the series belongs to the axis and should be used.
	 */
	protected boolean matchesXAxis( RenderableSeries series, String ownerAxisId )
	{
		// Objects.equals lets a null series id match a null owner id; hidden or disabled series
		// never match.
		return Objects.equals( series.getXAxisId(), ownerAxisId ) && series.isVisible() && series.isEnabled();
	}

	protected boolean matchesYAxis( RenderableSeries series, String ownerAxisId )
	{
		return Objects.equals( series.getYAxisId(), ownerAxisId ) && series.isVisible() && series.isEnabled();
	}

	/**
	 * Adds x-ranges from all series assigned to owner modifier axis.
	 *
	 * @param seriesCollection Collection of series.
	 */
	protected void addXRanges(RenderableSeriesCollection seriesCollection)
	{
		// Expects computeRange to have reset rangeBuffer to NaN first; otherwise the first series
		// would be combined with the previous result.
		String ownerAxisId = ((LayoutElement) ownerModifier).getAxisId();
		for ( int i = 0, size = seriesCollection.size(); i < size; i++ )
		{
			RenderableSeries series = (RenderableSeries) seriesCollection.get( i );
			if ( !matchesXAxis( series, ownerAxisId ) ) continue;
			Range seriesXRange = series.getXRange();
			if ( seriesXRange == null || !seriesXRange.isValidRange() ) continue;
			//noinspection unchecked
			Comparable min = (Comparable) axisDefaults.toComparable( seriesXRange.getLowerValue() );
			//noinspection unchecked
			Comparable max = (Comparable) axisDefaults.toComparable( seriesXRange.getUpperValue() );
			if ( rangeBuffer.isValidRange() )
			{
				rangeBuffer.union( min, max );
				continue;
			}
			rangeBuffer.setBounds( min, max );
		}
	}

	/**
	 * Adds y-ranges from all series assigned to owner modifier axis.
	 *
	 * @param seriesCollection Collection of series.
	 */
	protected void addYRanges(RenderableSeriesCollection seriesCollection)
	{
		String ownerAxisId = ((LayoutElement) ownerModifier).getAxisId();
		for ( int i = 0, size = seriesCollection.size(); i < size; i++ )
		{
			RenderableSeries series = (RenderableSeries) seriesCollection.get( i );
			if ( !matchesYAxis( series, ownerAxisId ) ) continue;
			// Same accumulation as addXRanges, but from each series' y range on the y axis id.
			Range seriesYRange = series.getYRange();
			if ( seriesYRange == null || !seriesYRange.isValidRange() ) continue;
			//noinspection unchecked
			Comparable min = (Comparable) axisDefaults.toComparable( seriesYRange.getLowerValue() );
			//noinspection unchecked
			Comparable max = (Comparable) axisDefaults.toComparable( seriesYRange.getUpperValue() );
			if ( rangeBuffer.isValidRange() )
			{
				rangeBuffer.union( min, max );
				continue;
			}
			rangeBuffer.setBounds( min, max );
		}
	}
	//endregion
	//endregion
}
