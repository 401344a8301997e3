/*
 * Turns one point render series and its series data into a renderable series. render casts the
 * generic series and source to PointRenderSeries and SeriesData without checking them.
 * isSupportedData is the type test for the source. renderSeries asks the supplied factory for a
 * builder that matches the data's series type and variant. It then passes the builder the point
 * values, index range, style values, axis ids and modifier.
 */
package app.chart;

import app.axis.Axes;
import app.axis.AxisFormatter;
import app.axis.ChartView;
import app.data.SeriesData;
import app.data.SeriesSource;
import app.modifier.ChartModifier;
import range.IntegerRange;
import app.renderable.RenderableSeriesBuilder;
import app.renderable.RenderableSeriesFactory;
import app.series.PointRenderSeries;
import app.series.RenderSeries;
import app.style.SeriesStyle;

import com.ixvevio.data.model.Point2DSeries;

public abstract class SeriesRenderer extends BaseRenderer
{


	/**
	 * Sets a new AxisFormatter on every instance once the base constructor has stored the series,
	 * axes and view.
	 */
	protected SeriesRenderer(PointRenderSeries pSeries, Axes pAxes,
			ChartView pChartView)
	{
		super(pSeries,pAxes,pChartView);

		setAxisFormatter(new AxisFormatter());
	}

	private void renderSeries(PointRenderSeries pSeries,SeriesData pSeriesData, ChartModifier pModifier, RenderableSeriesFactory pRenderableSeriesFactory)
			throws Exception
	{

		// The factory picks the builder from the type and variant pair, so data with the same pair
		// always gets the same kind of builder.
		RenderableSeriesBuilder renderableSeries = pRenderableSeriesFactory.create(pSeriesData.getSeriesType(),pSeriesData.getSeriesVariant());
		// Wraps the series' x values, y values and indices into the point container the builder
		// consumes.
		Point2DSeries dataSeries = new Point2DSeries(pSeries.xValues,pSeries.yValues,pSeries.indices);
		IntegerRange indexRange = pSeries.indexRange;
		SeriesStyle style = pSeries.getStyle();
		boolean stacked = pSeriesData.isStacked();
		boolean visible = pSeriesData.isVisible();
		boolean antiAliased = style.isAntiAliased();
		int color = style.getColor();
		double strokeWidth = style.getStrokeWidth();
		double opacity = style.getOpacity();

		// The flags and style values are read from the series data and style before this call, so
		// build sees one consistent snapshot of them.
		renderableSeries.build(dataSeries,pSeriesData.getXAxisId(),pSeriesData.getYAxisId(),pModifier,indexRange,antiAliased,visible,stacked,
				color,strokeWidth,opacity);

	}

	  @Override
	  protected final boolean isSupportedData(SeriesSource pSeriesSource)
	  {
		// Any other SeriesSource subtype is reported as unsupported.
		return pSeriesSource instanceof SeriesData;
	  }

    @Override
	protected void render(RenderSeries pRenderSeries,SeriesSource pSeriesSource, ChartModifier pModifier, RenderableSeriesFactory pRenderableSeriesFactory) throws Exception
  	  	{


		// The casts throw ClassCastException if a different series or source type reaches this
		// method.
		renderSeries((PointRenderSeries)pRenderSeries,(SeriesData)pSeriesSource,pModifier,pRenderableSeriesFactory);

  	}

}
