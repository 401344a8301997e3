/*
 * Fragment that shows, for one plugin, two image tiles, temperature and humidity, a time, a
 * selector of facility entries and a description. onCreate resolves the plugin, builds both image
 * targets with a shared load listener, and creates and attaches the view model. onCreateView
 * inflates the layout and binds each part; every part except the tiles is driven by a view-model
 * LiveData observed on the view lifecycle. The spinner writes the chosen position back to the view
 * model, which sends it back through its selected-index stream. Messages go through showMessage,
 * which stays silent in widget mode.
 */
package dailyinfo.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import java.util.List;

import app.launch.ImageRequest;
import app.launch.PluginInfo;
import common.DescriptionPair;
import dailyinfo.model.FacilityEntry;
import dailyinfo.viewmodel.DailyViewModel;
import dailyinfo.viewmodel.ViewModels;
import se.evrivik.lib.daily_information.DailyInformationPlugin;
import se.evrivik.lib.mapfragment.BasePluginFragment;
import weather.WeatherForecastModel.ParameterName;
import weather.WeatherForecastModel.TimeSeries;

public class DailyInformationFragment extends BasePluginFragment<DailyInformationPlugin> implements ToastHost
{
    private DailyViewModel viewModel;
    /**
     * Each tile target is added as an interceptor on the plugin's image request and also binds
     * that request into an ImageView.
     */
    private ImageRequest.ImageTarget primaryTile;
    private ImageRequest.ImageTarget secondaryTile;
    private DailyInformationPlugin plugin;

    /**
     * Adds the target as an interceptor on the background request, then binds even when the
     * request is null.
     */
    protected void bindSecondaryIcon(PluginInfo widget, ImageView icon)
    {
        ImageRequest request = widget.getBackgroundRequest();

        if(request != null)
        {
            request.getInterceptors().add(secondaryTile);
        }

        secondaryTile.bind(request, icon);
    }

    /**
     * Same steps as the secondary tile, but with the icon request.
     */
    protected void bindPrimaryIcon(PluginInfo widget, ImageView icon)
    {
        ImageRequest request = widget.getIconRequest();

        if (request != null)
        {
            request.getInterceptors().add(primaryTile);
        }

        primaryTile.bind(request, icon);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without a plugin nothing else is set up and onCreate returns early.
        this.plugin = (DailyInformationPlugin) getPlugin();

        if(this.plugin == null)
        {
            return;
        }

        // After each image load the tiles are rebound from the current view, unless the view is no
        // longer active.
        ImageRequest.ImageListener listener = new ImageRequest.ImageListener()
        {
            @Override
            public void onLoaded(ImageRequest request, ImageRequest.ImageData data)
            {
                if(!isViewActive()) {
                    return;
                }

                bindIconTiles(getView());
            };
        };

        // Both targets share one listener and the same two drawable ids, with 0 as the first
        // argument.
        primaryTile = new ImageRequest.ImageTarget(0, DrawableIds.iconDrawable, DrawableIds.backgroundDrawable, listener);
        secondaryTile = new ImageRequest.ImageTarget(0, DrawableIds.iconDrawable, DrawableIds.backgroundDrawable, listener);

        viewModel = ViewModels.create(this,DailyViewModel.class,plugin);

        viewModel.attach(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle arg2)
    {
        // Inflated without attaching to the parent, as fragment views are added by the framework.
        View view = inflater.inflate(LayoutIds.fragmentLayout, parent, false);

        // Tiles are bound here and again after every image load; the other binders register
        // LiveData observers.
        bindIconTiles(view);
        bindWeatherViews(view);
        bindDateView(view);
        bindSpinner(view);
        bindDescriptionText(view);

        return view;
    }

    private Number getMeasurementValue(TimeSeries series, ParameterName key)
    {
        // Takes the first value of the parameter's list; for example, values [12.5, 13.0] give
        // 12.5, while a null or empty list gives null.
        List<Number> value = series.getParameters().get(key).getValues();
        return value == null || value.isEmpty() ? null : value.get(0);
    }

    private void bindIconTiles(View rootView)
    {
        // getView() can return null, so the load callback path is guarded here.
        if (rootView == null) return;

        View containerView = rootView.findViewById(ViewIds.primaryTileContainer);

        if (containerView != null)
        {
            Resources resources = rootView.getContext().getResources();
            float radius = resources.getDimension(DimenIds.cornerRadius);

            // Six dimensions are passed to createShape in this fixed order; the plugin's colour
            // and the corner radius then style the container background.
            PluginInfo.applyBackground(containerView, PluginInfo.createShape(
                    resources.getDimension(DimenIds.paddingStart),
                    resources.getDimension(DimenIds.paddingTop),
                    resources.getDimension(DimenIds.marginBottom),
                    resources.getDimension(DimenIds.paddingBottom),
                    resources.getDimension(DimenIds.paddingEnd),
                    resources.getDimension(DimenIds.marginTop)), true, this.plugin.getColor(), radius, -1);
        }

        View footerView = rootView.findViewById(ViewIds.extraView);

        if(footerView != null)
        {
            // The footer is visible only in widget mode.
            footerView.setVisibility(isWidget() ? View.VISIBLE : View.GONE);
        }

        ImageView primaryIcon = rootView.findViewById(ViewIds.primaryIcon);
        if (primaryIcon != null)
        {
            bindPrimaryIcon(this.plugin, primaryIcon);
            // Excluded from accessibility services.
            ViewCompat.setImportantForAccessibility(primaryIcon, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }

        ImageView secondaryIcon = rootView.findViewById(ViewIds.secondaryIcon);
        if (secondaryIcon != null)
        {
            bindSecondaryIcon(this.plugin, secondaryIcon);
            ViewCompat.setImportantForAccessibility(secondaryIcon, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    @Override
    public void showMessage(int message)
    {
        // Widget mode suppresses every message.
        if(isWidget())
        {
            return;
        }

        Context context = getContext();
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    private void bindDescriptionText(View rootView)
    {
        TextView titleView = rootView.findViewById(ViewIds.titleTextView);
        TextView subtitleView = rootView.findViewById(ViewIds.subtitleTextView);

        viewModel.getWeatherLive().observe(getViewLifecycleOwner(), (DescriptionPair data) ->
        {
            // A null pair shows a message and fills both fields with empty-state strings.
            if (data == null)
            {
                showMessage(StringIds.noDescriptionMessage);
                titleView.setText(StringIds.descriptionEmptyText);
                subtitleView.setText(StringIds.timeEmptyText);
                return;
            }

            String description = data.text;
            Double lastValue = data.value;

            // Only the value is a format argument for descriptionFormat; the pair's text goes to
            // the subtitle unchanged.
            Object[] args = { lastValue };

            String title = getString(StringIds.descriptionFormat, args);

            titleView.setText(title);
            subtitleView.setText(description);
        });
    }

    /**
     * Adapter that shows each FacilityEntry by its name in both the closed spinner and its
     * drop-down rows.
     */
    public static class SpinnerAdapter extends ArrayAdapter<FacilityEntry>
    {
        public SpinnerAdapter(Context context, int layout)
        {
            // Each row layout must contain itemTextView, or be that TextView itself, for
            // bindItemText to find it.
            super(context, layout, ViewIds.itemTextView);
        }

        private void bindItemText(View view, FacilityEntry item)
        {
            // Replaces the text that ArrayAdapter would otherwise set from the item's toString.
            TextView titleView = view instanceof TextView ? (TextView) view : view.findViewById(ViewIds.itemTextView);
            titleView.setText(item.getName());
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            View view = super.getDropDownView(position, convertView, parent);
            FacilityEntry item = getItem(position);
            bindItemText(view, item);
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = super.getView(position, convertView, parent);
            FacilityEntry item = getItem(position);
            bindItemText(view, item);
            return view;
        }
    }

    private void bindSpinner(View rootView)
    {
        Spinner selector = rootView.findViewById(ViewIds.selectorSpinner);

        SpinnerAdapter adapter = new SpinnerAdapter(rootView.getContext(), LayoutIds.spinnerItemLayout);
        adapter.setDropDownViewResource(LayoutIds.dropDownItemLayout);
        selector.setAdapter(adapter);

        selector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Each selection is pushed to the view model, which drives the selected-index
                // observer below.
                viewModel.setSelectedIndex(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });

        viewModel.getSpinnerLocked().observe(getViewLifecycleOwner(), locked ->
        {
            // A null lock value leaves the enabled state unchanged.
            if (locked != null)
            {
                selector.setEnabled(!locked);
            }
        });

        viewModel.getSelectedIndexLive().observe(getViewLifecycleOwner(), selectedIndex ->
        {
            // Negative indices, such as the -1 used for no selection, are never applied to the
            // spinner.
            if (selectedIndex == null || selectedIndex < 0)
            {
                return;
            }

            selector.setSelection(selectedIndex);
        });

        viewModel.getItemsLive().observe(getViewLifecycleOwner(), items ->
        {
            // Captured before clear so it reflects the previous list.
            boolean hadItems = !adapter.isEmpty();
            boolean visible = true;
            adapter.clear();

            // A null or empty list shows a message and hides the selector.
            if (items == null || items.isEmpty())
            {
                showMessage(StringIds.noLocationsMessage);
                visible = false;
            }
            else
            {
                adapter.addAll(items);
                // Example: if the adapter held 2 entries and 3 arrive, a message is shown and
                // index 0 is selected. If the adapter was empty and the index is -1, index 0 is
                // selected. If the adapter was empty and the index is 2, the index is kept.
                if (hadItems)
                {
                    showMessage(StringIds.locationAddedMessage);
                    viewModel.setSelectedIndex(0);
                }
                else
                {
                    // Unboxed directly, so the selected-index LiveData must already hold a value
                    // here.
                    int selected = viewModel.getSelectedIndexLive().getValue();
                    if (selected == -1)
                    {
                        viewModel.setSelectedIndex(0);
                    }
                }
            }

            // Visibility is set once per list update, after the adapter contents are final.
            selector.setVisibility(visible ? View.VISIBLE : View.GONE);
        });
    }

    private void bindDateView(View rootView)
    {
        View timeLayout = rootView.findViewById(ViewIds.dateContainer);
        final TextView textView = rootView.findViewById(ViewIds.dateText);

        // In widget mode the date row is hidden, but the observer below still updates its text.
        if(isWidget())
        {
            timeLayout.setVisibility(View.GONE);
        }

        viewModel.getDateLive().observe(getViewLifecycleOwner(), d ->
        {
            if (d == null)
            {
                return;
            }

            // Formatted as 24-hour hours and minutes, for example 14:05.
            String dateString = TimeFormatter.formatTime(d);
            textView.setText(dateString);
        });
    }

    private void bindWeatherViews(View rootView)
    {
        final TextView temperatureView = rootView.findViewById(ViewIds.temperatureText);
        final TextView humidityView = rootView.findViewById(ViewIds.humidityText);

        viewModel.getSummaryLive().observe(getViewLifecycleOwner(), last ->
        {
            // A null summary shows a message and empty texts for both values.
            if (last == null)
            {
                showMessage(StringIds.weatherUnavailableMessage);
                temperatureView.setText(StringIds.temperatureEmptyText);
                humidityView.setText(StringIds.humidityEmptyText);
                return;
            }

            Number temperature = getMeasurementValue(last, ParameterName.AIR_TEMPERATURE);

            if (temperature == null)
            {
                temperatureView.setText(StringIds.temperatureEmptyText);
            }
            else
            {
                // Temperature is formatted as a float, for example 21.7, while humidity below is
                // truncated by intValue, so 64.9 becomes 64.
                String format = getString(StringIds.temperatureFormat, temperature.floatValue());
                temperatureView.setText(format);
            }

            Number humidity = getMeasurementValue(last, ParameterName.RELATIVE_HUMIDITY);
            if (humidity == null)
            {
                humidityView.setText(StringIds.humidityEmptyText);
            }
            else
            {
                String format = getString(StringIds.humidityFormat, humidity.intValue());
                humidityView.setText(format);
            }
        });
    }
}
