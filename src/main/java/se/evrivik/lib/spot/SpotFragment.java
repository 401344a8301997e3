/*
 * Shows hourly spot prices for a chosen day as a chart, as an hour list with the current hour
 * highlighted, and as min, max and average labels. onCreate takes the plugin's settings cache,
 * creates the DataLoader and registers a settings listener. onResume calls reload, which fetches
 * prices for the current region, and each load completion calls refresh. refresh derives
 * yesterday, today and tomorrow date strings in the data's time zone and feeds them to
 * updateGraph, which delegates to PriceGraphs, and to updateStats, which fills the list and labels
 * for selectedDay. averagePrice is shared state: updateStats sets it and the list adapter reads it
 * to color each row's bar.
 */
package se.evrivik.lib.spot;

import spot.app.PriceEntry;
import spotdata.SpotColors;
import spotdata.SpotIds;
import spotdata.SpotLayouts;
import spotdata.SpotStrings;

import media.RadioGroupUtils;
import app.http.DataLoader;
import app.http.GroupListListener;
import app.http.RequestInterceptor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import se.evrivik.lib.common.widget.GraphView;
import se.evrivik.lib.mapfragment.BasePluginFragment;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.PrefsStore;

public class SpotFragment extends BasePluginFragment<SpotPlugin>
{
    /**
     * Settings cache from the plugin; it stays null when onCreate finds no plugin, and
     * onViewCreated, onResume and removeListener all check for that.
     */
    private SpotSettings cache;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final SpotPlugin plugin = (SpotPlugin)getPlugin();
        // Without a plugin the fragment leaves the back stack and skips all setup, so cache stays
        // null.
        if (plugin == null)
        {
            popToBackStackTag();
            return;
        }

        cache = plugin.getCache();

        // The loader must exist before the listener is registered, because the listener's reload
        // reads priceLoader.
        createLoader();
        restoreSelection(savedInstanceState);
        registerListener();
    }

    /**
     * The three days offered by the selector, each able to produce a calendar shifted from now in
     * a given time zone.
     */
    private enum Day {
        YESTERDAY,
        TODAY,
        TOMORROW;

        private Calendar shiftedCalendar(final TimeZone tz)
        {
            final Calendar result = Calendar.getInstance(tz, Locale.getDefault());

            // TODAY has no case and keeps the current time. DAY_OF_YEAR arithmetic rolls over
            // month and year ends, so 31 December plus one day gives 1 January of the next year.
            switch (Day.this) {
            case TOMORROW:
                result.add(Calendar.DAY_OF_YEAR, 1);
                break;

            case YESTERDAY:
                result.add(Calendar.DAY_OF_YEAR, -1);
                break;
            }
            return result;
        }

        /**
         * Format the specified day as a simple ISO date YYYY-MM-DD.
         */
        String formatDate(final TimeZone tz)
        {
            return DateFormat.format("yyyy-MM-dd", shiftedCalendar(tz))
                .toString();
        }

        /**
         * Append the UTC offset (+HH:MM) of the time zone on the specified
         * day to the value.
         */
        String formatWithOffset(
            final TimeZone tz,
            final String   value
        )
        {
            // The offset is taken at the shifted day's current instant, so a day on the other side
            // of a daylight-saving change gets that day's offset.
            final Calendar cal    = shiftedCalendar(tz);
            final long     time   = cal.getTimeInMillis();
            final int      offset = tz.getOffset(time);

            // Reuses the calendar as a GMT clock set to the absolute offset, so its hour and
            // minute are the offset's parts. For example, -19800000 ms reads as 05:30 and gets the
            // prefix -, giving -05:30, while 3600000 ms gives +01:00.
            cal.setTimeInMillis(Math.abs(offset));
            cal.setTimeZone(TimeZone.getTimeZone("GMT"));

            final int hour   = cal.get(Calendar.HOUR_OF_DAY);
            final int minute = cal.get(Calendar.MINUTE);

            return value
                + (offset < 0 ? '-' : '+')
                + String.format(Locale.US, "%02d:%02d", hour, minute);
        }
    }

    /**
     * List adapter for the selected day's PriceEntry rows; as an inner class it reads the
     * fragment's averagePrice to pick each bar color.
     */
    private class PriceAdapter extends ArrayAdapter
    {
        private final Context context;

        public PriceAdapter(final Context context)
        {
            super(context, SpotLayouts.spot_price_item, SpotIds.price_text);

            this.context = context;
        }

        @Override
        public View getView(
            final int        position,
            final View       convertView,
            final ViewGroup  parent
        )
        {
            // The base adapter inflates the row and fills price_text from the item; that text is
            // overwritten below with the formatted price.
            final View view              = super.getView(position, convertView, parent);
            final PriceEntry entry       = (PriceEntry)getItem(position);
            // The row's time zone comes from the entry, so the highlight test uses the clock of
            // the region the prices belong to.
            final TimeZone   tz          = entry != null ? entry.getTimeZone() : PriceEntry.getDefaultTimeZone();
            final Calendar calendar      = Calendar.getInstance(
                tz, Locale.ROOT
            );
            final boolean    currentHour = isCurrentHour(calendar, entry);

            view.setBackgroundResource(currentHour
                ? SpotColors.current_hour_background
                : SpotColors.hour_background);

            final int fgColor = context
                .getResources()
                .getColor(currentHour
                    ? SpotColors.current_hour_text
                    : SpotColors.hour_text);
            // Prices strictly above averagePrice get the above-average color; a price equal to the
            // average counts as below.
            final int colorId = entry.getPrice() > averagePrice
                ? SpotColors.price_above_average
                : SpotColors.price_below_average;

            final int barColor = context.getResources().getColor(colorId);

            final GradientDrawable priceShape =
                (GradientDrawable)view
                    .findViewById(SpotIds.price_bar)
                    .getBackground();

            // mutate gives this row its own drawable state, so setting the color does not change
            // the shared background of other rows.
            priceShape.mutate();
            priceShape.setColor(barColor);

            final TextView hoursText = view.findViewById(SpotIds.hours_text);
            hoursText.setTextColor(fgColor);

            final TextView priceText = view.findViewById(SpotIds.price_text);
            priceText.setTextColor(fgColor);

            String text = getString(SpotStrings.hour_range_format,
                formatHour(context, entry.getStartHour()),
                formatHour(context, entry.getEndHour())
            );
            hoursText.setText(text);

            final String priceStr = formatPrice(context, entry.getPrice());
            priceText.setText(priceStr);

            return view;
        }
    }
    
    private RadioGroup dayGroup;
    private GraphView    graphView;
    private ListView     hourList;
    private TextView     minLabel;
    private TextView     maxLabel;
    private TextView     avgLabel;
    private TextView     yesterdayLabel;
    private TextView     todayLabel;
    private TextView     tomorrowLabel;
    private TextView     rangeLabel;
    private PriceAdapter  hourAdapter;
    private TextView     statusText;
    private DataLoader   priceLoader;
    private Day          selectedDay;
    private double       averagePrice;
    private String       lastDate;

    /**
     * Passes the price as a double to the price format string resource.
     */
    public static String formatPrice(final Context context, final double price)
    {
        return context.getResources().getString(
            SpotStrings.price_format,
            price
        );
    }

    /**
     * Splits fractional hours into whole hours and minutes for the time format; 7.25 gives 7 and
     * 15. Minutes are truncated, not rounded.
     */
    public static String formatHour(final Context context, final float hour)
    {
        return context.getResources().getString(
            SpotStrings.time_format,
            (int)hour,
            (int)((hour - (int)hour) * 60.0f)
        );
    }

    /**
     * Check if the calendar's time of day falls within the hours of a price entry.
     */
    static boolean isCurrentHour(
        final Calendar    calendar,
        final PriceEntry entry
    )
    {
        if (entry == null)
        {
            return false;
        }

        // Current time as fractional hours, so 14:45 becomes 14.75. The test is half-open, so at
        // 15.0 an entry from 14 to 15 is no longer current.
        final float now = calendar.get(Calendar.HOUR_OF_DAY)
            + (float)calendar.get(Calendar.MINUTE) / 60.0f;

        return now >= entry.getStartHour() && now < entry.getEndHour();
    }

    private PrefsStore getStore()
    {
        return ((MfrApplication)requireActivity().getApplication()).getPrefs();
    }

    /**
     * Returns the first row whose hours contain now in tz, or 0 when none does, including when the
     * list is empty.
     */
    private int findCurrentIndex(final TimeZone tz)
    {
        final Calendar cal     = Calendar.getInstance(tz, Locale.getDefault());
        for (int index = 0; index < hourAdapter.getCount(); ++index)
        {
            final PriceEntry priceEntry = (PriceEntry)hourAdapter.getItem(index);
            if (isCurrentHour(cal, priceEntry))
            {
                return index;
            }
        }

        return 0;
    }

    private void scrollToCurrent(final TimeZone tz)
    {
        final int index  = findCurrentIndex(tz);
        // getChildAt takes a position among the visible children, so the index is made relative to
        // the first visible row. When the row is off screen the view is null and its height counts
        // as 0.
        final int offset = index - hourList.getFirstVisiblePosition();

        final View view  = hourList.getChildAt(offset);
        final int  star  = view != null ? view.getHeight() / 2 : 0;
        // Places the row's middle at the list's middle; a list of 800 px and a row of 100 px give
        // a top offset of 400 - 50 = 350.
        final int  pos   = hourList.getHeight() / 2 - star;

        hourList.setSelectionFromTop(index, pos);
    }
    
    private void scheduleScroll(final TimeZone tz)
    {
        if (hourList == null)
        {
            return;
        }

        // Deferred to a later UI-thread message so the list can lay out the new rows before their
        // positions and heights are read.
        hourList.post(() -> scrollToCurrent(tz));
    }

    private void tintBackground(
        final TextView  view,
        final int       colorId
    )
    {
        // Compound drawables may be null or of other types, so only GradientDrawable shapes are
        // recolored, each mutated first so shared resource state is left alone.
        for (final Drawable drawable : view.getCompoundDrawables())
        {
            if (drawable instanceof GradientDrawable)
            {
                GradientDrawable shape = (GradientDrawable)drawable;
                shape.mutate();
                shape.setColor(getResources()
                    .getColor(colorId));
            }
        }
    }
    
    /**
     * Current region from the settings cache; this is also the value that lastDate is compared
     * against.
     */
    private String getRegion()
    {
        return cache.region.getValue();
    }

    /**
     * Returns the selected day's enum name, or null when nothing is selected, in which case
     * onSaveInstanceState stores nothing.
     */
    private String saveSelection()
    {
        String dayText = null;
        if (selectedDay != null)
        {
            dayText = selectedDay.name();
        }

        return dayText;
    }

    private void restoreSelection(
        final Bundle savedState
    )
    {
        // A saved selection wins; Day.valueOf throws if the stored name is not one of the three
        // constants.
        if (savedState != null)
        {
            final String dayText = savedState.getString("DaySelection");

            if (dayText != null)
            {
                selectedDay = Day.valueOf(dayText);
            }
        }

        // The fragment must have arguments, because getString is called on them directly.
        final Bundle args = getArguments();
        final String type = args.getString("se.evrivik.lib.spot.sourceType");

        // Arguments choose the day only when no saved selection exists. Two source types open on
        // tomorrow; any other leaves selectedDay null for onViewCreated to default.
        if (selectedDay == null && type != null)
        {
            if ("tomorrow_avg_above".equals(type) || "tomorrow_max_above".equals(type))
            {
                selectedDay = Day.TOMORROW;
            }
        }
    }

    @Override
    public View onCreateView(
        final LayoutInflater inflater,
        final ViewGroup container,
        final Bundle savedInstanceState
    )
    {
        return inflater.inflate(SpotLayouts.spot_fragment, container, false);
    }

    /**
     * Kept so removeListener can unregister the same instance that registerListener added.
     */
    private SpotSettings.SettingsListener dataListener;

    private void removeListener()
    {
        if (cache != null)
        {
            cache.removeListener(dataListener);
        }
    }

    private void updateGraph(
        final List       dayPrices,
        final String     yesterday,
        final String     today,
        final String     tomorrow
    )
    {
        // The color arguments are resolved colors from getColor, and the alarm thresholds come
        // from the cache, so an alarm at 0 or below draws no line.
        final PriceGraphs.GraphResults results = PriceGraphs.buildResults(
            dayPrices,
            yesterday,
            today,
            tomorrow,
            cache.dayAvgPriceAlarm.getValue(),
            cache.dayMaxPriceAlarm.getValue(),
            getResources().getColor(SpotColors.alarm_avg),
            getResources().getColor(SpotColors.alarm_max),
            getResources().getColor(SpotColors.yesterday),
            getResources().getColor(SpotColors.today),
            getResources().getColor(SpotColors.tomorrow),
            requireContext()
        );
        // Clearing first makes repeated refreshes replace the series rather than stack them;
        // series are added in the order PriceGraphs returned them.
        graphView.clearSeries();
        for (PriceGraphs.GraphEntry graph : (List<PriceGraphs.GraphEntry>)results.getGraphs())
        {
            graphView.addSeries(graph.getData(), graph.getColorResId());
        }
        // Day legends show only for days that produced a series.
        yesterdayLabel.setVisibility(results.getShowYesterday()
            ? View.VISIBLE
            : View.GONE);
        todayLabel.setVisibility(results.getShowToday()
            ? View.VISIBLE
            : View.GONE);
        tomorrowLabel.setVisibility(results.getShowTomorrow()
            ? View.VISIBLE
            : View.GONE);

        graphView.postInvalidate();
    }
        
    private void updateStats(
        final TimeZone tz,
        final List     dayPrices,
        final String   yesterday,
        final String   today,
        final String   tomorrow
    )
    {
        // selectedDay must be non-null here; it comes from restoreSelection or from the day group
        // set up in onViewCreated.
        final String selectedDate = selectedDay.formatDate(tz);
        double   count        = 0;
        double   minPrice     = Double.POSITIVE_INFINITY;
        double   maxPrice     = Double.NEGATIVE_INFINITY;
        double   totalPrice   = 0;
        double   yesterdayMax = Double.NEGATIVE_INFINITY;
        double   todayMax     = Double.NEGATIVE_INFINITY;
        double   tomorrowMax  = Double.NEGATIVE_INFINITY;
        double   overallMax   = Double.NEGATIVE_INFINITY;

        hourAdapter.clear();
        // One pass fills the list and stats for the selected date, and also tracks the highest
        // price of each of the three days whichever day is selected.
        for (final PriceEntry priceEntry : (List<PriceEntry>)dayPrices)
        {
            if (selectedDate.equals(priceEntry.getDate()))
            {
                hourAdapter.add(priceEntry);
                minPrice = Math.min(minPrice, priceEntry.getPrice());
                maxPrice = Math.max(maxPrice, priceEntry.getPrice());
                totalPrice += priceEntry.getPrice();
                ++count;
            }
            if (yesterday.equals(priceEntry.getDate()))
            {
                yesterdayMax = Math.max(yesterdayMax, priceEntry.getPrice());
            }
            else if (today.equals(priceEntry.getDate()))
            {
                todayMax = Math.max(todayMax, priceEntry.getPrice());
            }
            else if (tomorrow.equals(priceEntry.getDate()))
            {
                tomorrowMax = Math.max(tomorrowMax, priceEntry.getPrice());
            }
            overallMax = Math.max(overallMax, priceEntry.getPrice());
        }
        hourAdapter.notifyDataSetChanged();
        scheduleScroll(tz);

        // With no rows, min and max are still infinities, so all three values are reset to 0
        // instead.
        if (count == 0)
        {
            // No prices, so reset
            minPrice = maxPrice = 0.0d;
            averagePrice = 0.0d;
        }
        else
        {
            // For example, prices 40, 60 and 80 give 180 / 3 = 60; the adapter compares each row
            // against this value when coloring bars.
            averagePrice = totalPrice / count;
        }

        minLabel.setText(formatPrice(requireContext(), minPrice));
        maxLabel.setText(formatPrice(requireContext(), maxPrice));
        avgLabel.setText(formatPrice(requireContext(), averagePrice));
        // A day without entries keeps negative infinity as its maximum, and that value is what
        // gets saved.
        saveMaxPrices(yesterdayMax, todayMax, tomorrowMax);

        // The time-zone label appends the selected day's UTC offset to the utc_label text, and it
        // is left unchanged when there is no data at all.
        if (!dayPrices.isEmpty())
        {
            String rangeStr = selectedDay.formatWithOffset(tz,
                getString(SpotStrings.utc_label)
            );

            rangeStr = getString(SpotStrings.time_zone_format, rangeStr);
            rangeLabel.setText(rangeStr);
        }
    }
    
    /**
     * Derives the three date strings once per call, so the graph and the stats use the same day
     * boundaries.
     */
    private void refresh()
    {
        final List  items = priceLoader.getData();

        // The first entry's time zone stands for the whole list; with no data the PriceEntry
        // default is used.
        final TimeZone tz = items.isEmpty()
            ? PriceEntry.getDefaultTimeZone()
            : ((PriceEntry)items.get(0)).getTimeZone();

        final String   yesterday = Day.YESTERDAY.formatDate(tz);
        final String   today     = Day.TODAY.formatDate(tz);
        final String   tomorrow  = Day.TOMORROW.formatDate(tz);

        // Each part is skipped until its views exist; refresh can run from the radio listener
        // before graphView is assigned.
        if (graphView != null)
        {
            updateGraph(items, yesterday, today, tomorrow);
        }
        if (hourAdapter != null)
        {
            updateStats(tz, items, yesterday, today, tomorrow);
        }
    }

    /**
     * Persists the three per-day maxima as floats under fixed keys in the app's PrefsStore.
     */
    private void saveMaxPrices(
        final double maxYesterday,
        final double maxToday,
        final double maxTomorrow
    )
    {
        final PrefsStore prefs = getStore();

        prefs.putFloat2("se.evrivik.lib.spot.Spot.YesterdayMaxSpotPrice", (float)maxYesterday);
        prefs.putFloat2("se.evrivik.lib.spot.Spot.TodayMaxSpotPrice", (float)maxToday);
        prefs.putFloat2("se.evrivik.lib.spot.Spot.TomorrowMaxSpotPrice", (float)maxTomorrow);
    }

    private void registerListener()
    {
        SpotSettings.SettingsListener listener = new SpotSettings.SettingsListener()
        {
            @Override
            public void onSettingsChanged(final SpotSettings settings)
            {
                final String region = getRegion();

                // lastDate holds the region used for the last request, so only a region change
                // triggers a reload; other settings changes are ignored here.
                if (!region.equals(lastDate))
                {
                    reload();
                }
            }
        };

        dataListener = listener;
        cache.addListener(listener);
    }

    private void createLoader()
    {
        final MfrApplication context  = (MfrApplication)requireActivity().getApplication();

        // The loader is keyed by activity, entry type, parser and app identity; reload uses it to
        // fetch, and refresh reads its data.
        priceLoader = DataLoader.getLoader(requireActivity(),
            PriceEntry.class,
            PriceEntry.getParser(),
            context.getIdentity()
        );
    }

    private void reload()
    {
        // Shows any already loaded data at once, so the previous prices stay on screen while the
        // request runs.
        if (!priceLoader.getData().isEmpty())
        {
            refresh();
        }

        // statusText doubles as the list's empty view, so this text is visible only while the list
        // has no rows.
        if (statusText != null)
        {
            statusText.setText(SpotStrings.loading_prices);
        }

        // Records the region before the request, so the settings listener can tell whether a later
        // change needs a new load.
        lastDate = getRegion();

        final MfrApplication context = (MfrApplication)requireActivity().getApplication();
        // The price URL is built from the registration id, the registration name and the region
        // through a format string resource.
        Uri uri = Uri.parse(getString(SpotStrings.price_url_format,
            context.getRegistrationId(),
            context.getRegistrationName(),
            lastDate
        ));

        priceLoader.load(uri, RequestInterceptor.CacheOrServer);
        priceLoader.addCallback(new GroupListListener() {
            @Override
            public void onLoaded(List data) {
                // The load can finish after the fragment is detached, in which case resources and
                // views are not touched.
                if (!isAdded())
                {
                    return;
                }

                if (statusText != null)
                {
                    // When loading ends, the empty-view text switches to the no-prices message,
                    // which is visible only if refresh leaves the list empty.
                    statusText.setText(SpotStrings.no_prices);
                }

                refresh();
            }
        });
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle)
    {
        super.onSaveInstanceState(bundle);

        String value;

        value = saveSelection();
        if (value != null)
        {
            bundle.putString("DaySelection", value);
        }
    }

    @Override
    public void onViewCreated(
        final View view,
        final Bundle ssi
    )
    {
        super.onViewCreated(view, ssi);

        // No cache means onCreate bailed out, so no views are bound and onResume will not reload.
        if (cache == null)
        {
            return;
        }

        statusText = view.findViewById(SpotIds.status_text);
        hourList   = view.findViewById(SpotIds.hour_list);

        if (hourList != null)
        {
            hourAdapter = new PriceAdapter(requireActivity());

            hourList.setAdapter(hourAdapter);
            // The status text is both the loading message and what the list shows when it has no
            // rows.
            hourList.setEmptyView(view.findViewById(SpotIds.status_text));
        }

        TextView textView = view.findViewById(SpotIds.legend_alarm_avg);
        if (textView != null)
        {
            tintBackground(textView, SpotColors.alarm_avg);
            // Alarm legends appear only for positive thresholds, matching when PriceGraphs adds
            // alarm series.
            textView.setVisibility(cache.dayAvgPriceAlarm.getValue() > 0
                ? View.VISIBLE
                : View.GONE);
        }

        textView = view.findViewById(SpotIds.legend_alarm_max);
        if (textView != null)
        {
            tintBackground(textView, SpotColors.alarm_max);
            textView.setVisibility(cache.dayMaxPriceAlarm.getValue() > 0
                ? View.VISIBLE
                : View.GONE);
        }

        // Day legends are only tinted here; updateGraph sets their visibility from the data.
        yesterdayLabel = view.findViewById(SpotIds.legend_yesterday);
        if (yesterdayLabel != null)
        {
            tintBackground(yesterdayLabel, SpotColors.yesterday);
        }

        todayLabel = view.findViewById(SpotIds.legend_today);
        if (todayLabel != null)
        {
            tintBackground(todayLabel, SpotColors.today);
        }

        tomorrowLabel = view.findViewById(SpotIds.legend_tomorrow);
        if (tomorrowLabel != null)
        {
            tintBackground(tomorrowLabel, SpotColors.tomorrow);
        }

        rangeLabel = view.findViewById(SpotIds.time_zone_text);
        minLabel   = view.findViewById(SpotIds.min_price);
        maxLabel   = view.findViewById(SpotIds.max_price);
        avgLabel   = view.findViewById(SpotIds.avg_price);

        dayGroup = view.findViewById(SpotIds.day_group);

        if (dayGroup != null)
        {
            // Each selection change updates selectedDay and redraws; any checked id other than
            // yesterday or tomorrow means today.
            dayGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(
                    final RadioGroup group,
                    final int checkedId
                )
                {
                    if (checkedId == SpotIds.day_yesterday) {
                        selectedDay = Day.YESTERDAY;
                    }
                    else if (checkedId == SpotIds.day_tomorrow) {
                        selectedDay = Day.TOMORROW;
                    }
                    else {
                        selectedDay = Day.TODAY;
                    }
                    refresh();
                }
            });

            // With no saved or argument-driven choice, the view opens on today.
            if (selectedDay == null)
            {
                selectedDay = Day.TODAY;
            }

            // check may invoke the listener set above, which calls refresh. graphView is assigned
            // only after this block, so that early refresh updates just the list and labels.
            switch (selectedDay) {
            case TODAY:
                dayGroup.check(SpotIds.day_today);
                break;

            case TOMORROW:
                dayGroup.check(SpotIds.day_tomorrow);
                break;

            case YESTERDAY:
                dayGroup.check(SpotIds.day_yesterday);
                break;
            }

            // adjustButtons runs on a later UI message, after the group has been laid out.
            dayGroup.post(new Runnable()
            {
                @Override
                public void run()
                {
                    RadioGroupUtils.adjustButtons(dayGroup, SpotIds.day_yesterday,
                        SpotIds.day_today,
                        SpotIds.day_tomorrow
                    );
                }
            });
        }

        graphView = view.findViewById(SpotIds.graph);

        View settingBtn = view.findViewById(SpotIds.settings_button);

        if (settingBtn != null)
        {
            // The settings button is visible only when isWidget is true.
            settingBtn.setVisibility(isWidget()
                ? View.VISIBLE
                : View.GONE);

            settingBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Launches this plugin again with view_type 1 and the plugin's id, through the
                    // app's data store.
                    final Bundle args = new Bundle();

                    args.putInt("view_type", 1);
                    args.putString("se.evrivik.lib.mfr.PluginId", getPlugin().getId());

                    ((MfrApplication)requireActivity().getApplication()).getDataStore().launch(getPlugin(), args);
                }
            });
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Reloads on every resume, so data is fetched again each time the fragment comes back to
        // the screen.
        if (cache != null)
        {
            reload();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Unregisters the settings listener so the cache stops calling back into this fragment.
        removeListener();
    }

}
