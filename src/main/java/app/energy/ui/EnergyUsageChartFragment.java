/*
 * Shows this month's energy usage against the same stretch of days a year earlier, as a total, a
 * percentage label and a colored status, plus two plugin-supplied graph images. getViewModel swaps
 * in a ChartViewModel, and LiveData observers drive the flow. A changed facility ID reloads usage,
 * the facility address fills the title, and each non-empty usage list recomputes the summary.
 * onResume loads facilities. setupGraphs styles and binds the graph views when the view is created
 * and again whenever an image load finishes.
 */
package app.energy.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.lifecycle.Observer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.launch.ImageRequest;
import app.launch.PluginInfo;
import energy.EnergyConsumptionModel;
import viewmodel.ChartViewModel;
import viewmodel.UsageViewModel;
import viewmodel.ViewModels;

public class EnergyUsageChartFragment extends BaseEnergyUsageFragment {

    /**
     * Gives the full month name in the device's default locale, for the date label.
     */
    private final SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", Locale.getDefault());
    private TextView totalText;
    private TextView statusText;
    /**
     * One image target per graph. Both share the same listener, so a finished load on either one
     * reruns setupGraphs.
     */
    private ImageRequest.ImageTarget primaryGraphHelper;
    private ImageRequest.ImageTarget secondaryGraphHelper;
    private ChartViewModel chartViewModel;

    /**
     * The base onViewCreated calls this, so the bindings receive a ChartViewModel. It is cached in
     * this class's own field rather than the base one.
     */
    @Override
    protected UsageViewModel getViewModel() {

        if (chartViewModel == null) {
            chartViewModel = (ChartViewModel) ViewModels.get(this, ChartViewModel.class, plugin);
        }
        return chartViewModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ImageRequest.ImageListener listener = new ImageRequest.ImageListener() {
            @Override
            public void onLoaded(ImageRequest imageRequest, ImageRequest.ImageData imageData) {

                // A load can finish after the fragment is detached. getView() may also return
                // null, and setupGraphs returns early in that case.
                if (!isAdded()) {
                    return;
                }
                setupGraphs(getView());
            }
        };

        primaryGraphHelper = new ImageRequest.ImageTarget(0, DrawableResources.barChartIcon, DrawableResources.lineChartIcon, listener);
        secondaryGraphHelper = new ImageRequest.ImageTarget(0, DrawableResources.barChartIcon, DrawableResources.lineChartIcon, listener);
    }

    @Override
    protected void bindViewModel(View view, UsageViewModel viewModel) {

        super.bindViewModel(view, viewModel);

        final TextView titleView = view.findViewById(IdResources.titleText);

        // Every change of the selected facility starts a fresh usage load, whose result arrives
        // through the getUsage observer below.
        viewModel.getSelectedFacilityId().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String t) {
                viewModel.loadUsage();
            }
        });

        viewModel.getFacilityAddress().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String t) {
                // TextUtils.isEmpty treats a null address like an empty one, so both show the
                // no-data message.
                if (TextUtils.isEmpty(t)) {
                    titleView.setText(StringResources.noDataMessage);
                } else {
                    titleView.setText(getString(StringResources.statusFormat, t));
                }
            }
        });

        viewModel.getUsage().observe(getViewLifecycleOwner(), new Observer<List<EnergyConsumptionModel>>() {
            @Override
            public void onChanged(List<EnergyConsumptionModel> usage) {

                // An empty list leaves the previous total and status text unchanged.
                if (usage.size() > 0) {
                    updateSummary();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutResources.chartLayout, null, false);

        return view;
    }

    /**
     * Returns early on a null view. Each sub-view is looked up and handled only if the layout
     * contains it.
     */
    private void setupGraphs(View view) {

        if (view == null) {
            return;
        }
        final View graphContainer = view.findViewById(IdResources.graphContainer);

        if (graphContainer != null) {

            Context context = view.getContext();

            final float height = context.getResources().getDimension(DimenResources.dimenGraphHeight);

            float padding_start = context.getResources().getDimension(DimenResources.dimenPaddingStart);
            float padding_top = context.getResources().getDimension(DimenResources.dimenPaddingTop);
            float margin_top = context.getResources().getDimension(DimenResources.dimenMarginTop);
            float padding_bottom = context.getResources().getDimension(DimenResources.dimenPaddingBottom);
            float padding_end = context.getResources().getDimension(DimenResources.dimenPaddingEnd);
            float margin_bottom = context.getResources().getDimension(DimenResources.dimenMarginBottom);

            // getDimension returns pixel values. The six spacings build the shape, which is
            // applied together with the plugin's color and the graph height.
            PluginInfo.applyBackground(graphContainer,
                    PluginInfo.createShape(
                            padding_start, padding_top, margin_top, padding_bottom, padding_end, margin_bottom
                    ),
                    true,
                    plugin.getColor(),
                    height,
                    -1);
        }
        final View chartPanel = view.findViewById(IdResources.chartPanel);

        if (chartPanel != null) {
            // The chart panel is visible only in widget mode.
            chartPanel.setVisibility(isWidget() ? View.VISIBLE : View.GONE);
        }
        final View primaryGraphView = view.findViewById(IdResources.primaryGraphContainer);

        if (primaryGraphView != null) {
            bindPrimaryGraph(plugin, primaryGraphView);
            // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, so accessibility services skip the graph
            // container.
            ViewCompat.setImportantForAccessibility(primaryGraphView, 2);
        }
        final View secondaryGraphView = view.findViewById(IdResources.secondaryGraphContainer);

        if (secondaryGraphView != null) {
            bindSecondaryGraph(plugin, secondaryGraphView);
            ViewCompat.setImportantForAccessibility(secondaryGraphView, 2);
        }
    }

    /**
     * Uses the plugin's icon request. When that request exists, the helper is added to its
     * interceptors. The helper is then bound to the view even when the request is null.
     */
    protected void bindPrimaryGraph(PluginInfo pluginInfo, View view) {

        ImageRequest imageRequest = pluginInfo.getIconRequest();

        if (imageRequest != null) {
            imageRequest.getInterceptors().add(primaryGraphHelper);
        }
        primaryGraphHelper.bind(imageRequest, view);
    }

    /**
     * Same steps as bindPrimaryGraph, but with the plugin's background request and the secondary
     * helper.
     */
    private void bindSecondaryGraph(PluginInfo pluginInfo, View view) {

        ImageRequest imageRequest = pluginInfo.getBackgroundRequest();

        if (imageRequest != null) {
            imageRequest.getInterceptors().add(secondaryGraphHelper);
        }
        secondaryGraphHelper.bind(imageRequest, view);
    }

    private void updateSummary() {

        UsageViewModel viewModel = getViewModel();

        // Baseline window start: day 1 of this month, one year back. Only the year and day fields
        // change, so the current time of day is kept. For example, on day 15 the baseline runs
        // from day 1 to day 16 of this month a year earlier.
        Calendar oneYearAgo = Calendar.getInstance();
        oneYearAgo.add(Calendar.YEAR, -1);
        oneYearAgo.set(Calendar.DAY_OF_MONTH, oneYearAgo.getActualMinimum(Calendar.DAY_OF_MONTH));

        // Ends one day after today's date a year back, so the baseline covers the same days of the
        // month as the current window.
        Calendar today = Calendar.getInstance();
        today.add(Calendar.YEAR, -1);
        today.add(Calendar.DAY_OF_MONTH, 1);

        double averageUsage = viewModel.getUsageBetween(oneYearAgo.getTime(), today.getTime());

        // Current window: day 1 of this month up to the same time tomorrow. getActualMinimum
        // returns day 1 for any month.
        Calendar firstOfThisMonth = Calendar.getInstance();
        firstOfThisMonth.set(Calendar.DAY_OF_MONTH, firstOfThisMonth.getActualMinimum(Calendar.DAY_OF_MONTH));

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);

        double currentUsage = viewModel.getUsageBetween(firstOfThisMonth.getTime(), tomorrow.getTime());

        totalText.setText(getString(StringResources.totalLabelFormat, currentUsage));

        // With no baseline but some current usage, the baseline takes the current value, which
        // yields 0 and the balanced status.
        if (averageUsage == 0 && currentUsage > 0) {
            averageUsage = currentUsage;
        }
        // Percent change, truncated toward zero. For example, current 120 against baseline 100
        // gives 20 (surplus), and current 80 gives -20 (deficit 20). If both are 0, 0/0 is NaN,
        // and the int cast turns it into 0.
        int m = (int) ((currentUsage - averageUsage) / averageUsage * 100);

        statusText.setText(formatStatus(m));
        statusText.setTextColor(statusColor(m));
    }

    @Override
    public void onResume() {

        super.onResume();

        getViewModel().loadFacilities();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        boolean widgetMode = isWidget();

        // Widget mode removes the root view's padding.
        if (widgetMode) {
            view.setPadding(0, 0, 0, 0);
        }
        TextView dateLabel = view.findViewById(IdResources.dateLabel);
        dateLabel.setText(getString(StringResources.dateLabelFormat, monthFormat.format(new Date())));

        // These must be assigned before super.onViewCreated binds the view model, because the
        // usage observer's updateSummary writes to them.
        totalText = view.findViewById(IdResources.totalText);
        statusText = view.findViewById(IdResources.averageText);

        setupGraphs(view);

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Positive values show as a surplus, zero as balanced, and negatives as a deficit with the
     * sign dropped. statusColor follows the same three cases.
     */
    private String formatStatus(int percent) {

        if (percent > 0) {
            return getString(StringResources.surplusFormat, percent);
        }

        if (percent == 0) {
            return getString(StringResources.balancedLabel);
        }

        return getString(StringResources.deficitFormat, Math.abs(percent));
    }

    private int statusColor(int percent) {

        if (percent > 0) {
            return getResources().getColor(ColorResources.colorPositive);
        }
        if (percent == 0) {
            return getResources().getColor(ColorResources.colorNeutral);
        }
        return getResources().getColor(ColorResources.colorNegative);
    }
}
