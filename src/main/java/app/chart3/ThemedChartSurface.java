/*
 * Combines the data, service, input, view and style contracts for a chart surface, and adds access
 * to its modifier surface and an int theme id.
 */
package app.chart3;

import app.data.ChartDataProvider;
import app.framework.ServiceProvider;
import app.framework.ServicesProvider;
import view.ViewProvider;
import app.input.InputHost;
import chart.style.ChartStyleConsumer;

public interface ThemedChartSurface
    extends ChartDataProvider,
        ServiceProvider,
        InputHost,
        ViewProvider,
        ChartStyleConsumer,
        ServicesProvider {
  ChartModifierSurface getModifierSurface();

  int getTheme();
}
