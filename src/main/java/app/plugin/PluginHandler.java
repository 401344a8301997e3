/*
 * Concrete handler keyed to ChartSurfaceHost whose process and release hooks are empty.
 */
package app.plugin;

import chart.surface.ChartSurfaceHost;

import label.LabelData;

public class PluginHandler extends BaseHandler {
    public PluginHandler() {
        super(ChartSurfaceHost.class);
    }

    @Override
    protected void doProcess(LabelData dataLabel) {
    }

    @Override
    protected void doRelease(LabelData dataLabel) {
    }
}
