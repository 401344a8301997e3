/*
 * Drives a paged schedule editor in which the user picks a start time and a charging duration,
 * saves them through the view model, and then sees a confirmation page. onCreateView builds a
 * three-page SchedulePagerAdapter whose count starts held at two, and the adapter calls back into
 * bindTimePage and bindDurationPage to fill each page. Picker dialogs are shown through the child
 * fragment manager and report back as fragment results, which onFragmentResult writes into the
 * view model; LiveData observers then refresh the page. Observers added for a page view are
 * removed by runnables kept in pendingDestroyRunnables, which run when the adapter drops that page
 * or the fragment view is destroyed.
 */
package se.evrivik.lib.ev_charger;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import callback.DataListener;

import logging.Logger2;

import enode.charger.SmartChargingPolicyModel;

import app.charger.ChargingTimeViewModel;
import app.charger.ChargingViewModelBase;

import se.evrivik.lib.common.DurationDialog;
import se.evrivik.lib.common.DurationPicker;

/**
 * Fragment for setting up charging schedules.
 */
public class ChargerTimeFragment
extends ChargerPluginFragment<ChargingTimeViewModel>
implements androidx.fragment.app.FragmentResultListener
{
    /** <p>Key to store request result in.</p> */
    public static final String REQUEST_RESULT_KEY;
    /** <p>Key to store result data success in.</p> */
    public static final String RESULT_DATA_SUCCESS_KEY;

    // <editor-fold defaultstate="collapsed" desc="static initialisation">
    static
    {
        // Built from the fully qualified class name plus a suffix, so these keys differ from keys
        // that another class derives from its own name in the same way. sendResult posts under
        // REQUEST_RESULT_KEY to the parent fragment manager.
        REQUEST_RESULT_KEY = String.format(Locale.US,
                                           "%s.RequestResult",
                                           ChargerTimeFragment.class.getName());
        RESULT_DATA_SUCCESS_KEY = String.format(Locale.US,
                                                "%s.ResultDataSuccess",
                                                ChargerTimeFragment.class.getName());
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="static variables">
    /** <p>Prefix for nested keys.</p> */
    public static final String KEY_PREFIX = "se.evrivik.lib.ev_charger.t";

    /** <p>Key to check results from deadline time picker in.</p> */
    private static final String REQUEST_DEADLINE_KEY;
    /** <p>Key to check results from target duration picker in.</p> */
    private static final String REQUEST_DURATION_KEY;
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="static initialisation">
    static
    {
        // Each picker posts its result under one of these two keys, and onFragmentResult tells the
        // pickers apart by them. The nested picker classes can read these private keys because
        // nested classes share access with the outer class.
        REQUEST_DEADLINE_KEY = String.format(Locale.US,
                                             "%s.RequestDeadline",
                                             ChargerTimeFragment.class.getName());
        REQUEST_DURATION_KEY = String.format(Locale.US,
                                             "%s.RequestDuration",
                                             ChargerTimeFragment.class.getName());
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="instance variables">
    /** <p>Destroy listeners</p> */
    private final HashMap pendingDestroyRunnables = new HashMap<>();
    /** <p>View pager with all pages.</p> */
    private ViewPager viewPager;
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="private methods">
    private void runAllDestroyRunnables()
    {
        // Copies and clears the map before running anything, so each runnable runs at most once
        // and a runnable that itself touches pendingDestroyRunnables cannot disturb the loop.
        // Called from onDestroyView to undo the observers of every page view still registered.
        final HashMap tmp = new HashMap<>(pendingDestroyRunnables);
        pendingDestroyRunnables.clear();

        // Null values are skipped. An exception from one runnable is logged, and the remaining
        // runnables still run.
        for(View view : (Set<View>) tmp.keySet())
        {
            Runnable runnable = (Runnable) tmp.get(view);

            if(runnable == null)
            {
                continue;
            }

            try
            {
                runnable.run();
            }
            catch(Exception e)
            {
                Logger2.error("Exception in destroy runnable!",
                             e);
            }
        }
    }

    /**
     * <p>Remove and run logic to be called when views are destroyed.</p>
     *
     * @param view View being destroyed.
     */
    private void runDestroyRunnable(final View view)
    {
        // Removing the entry before running it means a page view's cleanup runs only once, even if
        // onDestroyView follows destroyItem. Views with no entry, such as info pages, return right
        // away.
        Runnable runnable = (Runnable) pendingDestroyRunnables.remove(view);

        if(runnable == null)
        {
            return;
        }

        try
        {
            runnable.run();
        }
        catch(Exception e)
        {
            Logger2.error("Exception in destroy runnable!",
                         e);
        }
    }

    /**
     * <p>Update the enabled state of the commit button.</p>
     *
     * @param button Commit button.
     */
    private void updateButtonEnabled(final Button button)
    {
        // Enables the time page's save button only when a start time and a non-zero duration are
        // both set. Both LiveData observers in bindTimePage call this, so the button follows
        // changes to either value.
        final Calendar startTime = (Calendar) viewModel.getStartTime()
                                                                 .getValue();

        // A null Calendar, or one at epoch millisecond 0, counts as no start time.
        if((startTime == null) || (startTime.getTimeInMillis() == 0L))
        {
            button.setEnabled(false);
            return;
        }

        final String label = (String) viewModel.getLabel()
                                                                         .getValue();

        if(TextUtils.isEmpty(label))
        {
            button.setEnabled(false);
            return;
        }

        // Example: if parseHoursMinutes yields {0, 0} the button is disabled, while {1, 30} or {0,
        // 15} enables it.
        final int[] split = viewModel.parseHoursMinutes(label);

        if((split != null) && (split.length == 2))
        {
            final int hours = split[0];
            final int minutes = split[1];
            button.setEnabled((hours > 0) || (minutes > 0));
        }
        else
        {
            // When the label cannot be split into exactly two numbers (null or another length), a
            // non-empty label alone is enough to enable the button.
            button.setEnabled(true);
        }
    }

    private void sendResult()
    {
        // Success is true only when the enabled LiveData holds Boolean.TRUE; null and false both
        // give false. The Bundle goes to the parent fragment manager under REQUEST_RESULT_KEY, for
        // whichever listener is registered there.
        final Object success = viewModel.getEnabled()
                                            .getValue();
        final FragmentManager fragmentManager = getParentFragmentManager();
        final Bundle result = new Bundle();
        result.putBoolean(RESULT_DATA_SUCCESS_KEY,
                          Boolean.TRUE.equals(success));
        fragmentManager.setFragmentResult(REQUEST_RESULT_KEY,
                                             result);
    }

    /**
     * <p>Register listeners for time and duration pickers.</p>
     */
    private void registerResultListeners()
    {
        // The pickers are shown through the child fragment manager, and their
        // getParentFragmentManager is that same manager, so results must be listened for here.
        // Binding to the view lifecycle owner drops the listeners when the view is destroyed.
        // onResume calls this again, and setting a listener for a key that already has one
        // replaces it.
        final FragmentManager fm = getChildFragmentManager();
        // bind result listener for start time picker
        fm.setFragmentResultListener(REQUEST_DEADLINE_KEY,
                                  getViewLifecycleOwner(),
                                  this);
        // bind result listener for duration picker
        fm.setFragmentResultListener(REQUEST_DURATION_KEY,
                                  getViewLifecycleOwner(),
                                  this);
    }

    /**
     * <p>Bind content for a page in the duration view pager.</p>
     *
     * @param itemView Current item view.
     * @param position Current page position.
     */
    private void bindDurationPage(final View itemView,
                                  final int position)
    {
        String title = null;
        String description = null;
        // 8 and 0 are the values of View.GONE and View.VISIBLE. Every element starts hidden, and
        // the switch turns on only what the given page needs.
        int durationGroupVisible = 8;
        int iconId = 0;
        int descriptionVisible = 8;

        // Position 0 is the intro page and position 2 is the confirm page. Position 1 is the time
        // page, which bindTimePage binds instead, so any other position leaves the icon, title,
        // description, intro text and confirm button all hidden.
        switch(position)
        {
            case 0:
                iconId = DrawableIds.introPageIcon;
                title = getString(StringIds.introPageTitle);
                description = getString(StringIds.introPageDescription);
                descriptionVisible = 0;
                break;

            case 2:
                iconId = DrawableIds.confirmPageIcon;
                title = getString(StringIds.confirmPageTitle);
                // <editor-fold defaultstate="collapsed" desc="get deadline and duration">
                final Calendar deadline = (Calendar)
                                                viewModel.getStartTime()
                                                                       .getValue();
                final String selectedLabel = (String)
                                    viewModel.getLabel()
                                              .getValue();
                // If the label is missing or yields fewer than two numbers, the description shows
                // 0 hours and 0 minutes. With {2, 45} it shows 2 and 45, plus the deadline in the
                // device's time format.
                int hours = 0;
                int minutes = 0;
                final int[] parsedLabel = viewModel.parseHoursMinutes(selectedLabel);

                if((parsedLabel != null) && (parsedLabel.length >= 2))
                {
                    hours = parsedLabel[0];
                    minutes = parsedLabel[1];
                }
                // </editor-fold>
                // <editor-fold defaultstate="collapsed" desc="resolve time format">
                final java.text.DateFormat timeFormat = DateFormat.getTimeFormat(itemView.getContext());
                // </editor-fold>
                description = getString(StringIds.confirmPageDescription,
                                                 hours,
                                                 minutes,
                                                 timeFormat.format(deadline.getTime()));
                // Only the confirm page shows the confirm button.
                durationGroupVisible = 0;
                break;

            // Invalid pages are ignored.
        }

        // <editor-fold defaultstate="collapsed" desc="set icon">
        View group = itemView.findViewById(ViewIds.iconGroup);

        // Each lookup is null-checked, so a page layout may leave out any of these views.
        if(group != null)
        {
            // An iconId of 0 stands for no icon and hides the whole icon group.
            if(iconId == 0)
            {
                group.setVisibility(View.GONE);
            }
            else
            {
                ((ImageView) group.findViewById(ViewIds.icon)).setImageResource(iconId);
            }
        }
        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc="set title">
        TextView textView = itemView.findViewById(ViewIds.title);

        if(textView != null)
        {
            if(title == null)
            {
                textView.setVisibility(View.GONE);
            }
            else
            {
                textView.setVisibility(View.VISIBLE);
                textView.setText(title);
            }
        }
        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc="set description">
        textView = itemView.findViewById(ViewIds.description);

        if(textView != null)
        {
            if(description == null)
            {
                textView.setVisibility(View.GONE);
            }
            else
            {
                textView.setVisibility(View.VISIBLE);
                textView.setText(description);
            }
        }
        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc="set text shown on the first page only">
        TextView view = itemView.findViewById(ViewIds.introPageText);

        // Visible only on the intro page, where descriptionVisible was set to 0.
        if(view != null)
        {
            view.setVisibility(descriptionVisible);
        }
        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc="set confirm button">
        Button button = itemView.findViewById(ViewIds.confirmButton);

        if(button != null)
        {
            button.setVisibility(durationGroupVisible);

            if(durationGroupVisible == View.VISIBLE)
            {
                // Confirming posts the result first and only then calls popToBackStackTag.
                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        sendResult();
                        popToBackStackTag();
                    }
                });
            }
            else
            {
                // The listener is cleared on the other pages, so rebinding a view never leaves a
                // confirm action on a page whose button is hidden.
                button.setOnClickListener(null);
            }
        }
        // </editor-fold>
    }

    /**
     * <p>Bind content and event handlers for the set time view page.</p>
     *
     * @param pagerAdapter Pager adapter, used to update page count.
     * @param view         View group to store sub components to bind.
     * @param pagePosition Page position.
     */
    private void bindTimePage(final SchedulePagerAdapter pagerAdapter,
                              final View view,
                              final int pagePosition)
    {
        // <editor-fold defaultstate="collapsed" desc="find views">
        final View progress = view.findViewById(ViewIds.progress);
        final View content = view.findViewById(ViewIds.content);
        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc="save and commit button">
        final Button button = view.findViewById(ViewIds.saveButton);
        // Saving swaps the content for the progress view until the view model's save completes. A
        // non-null result unlocks and shows the confirm page. A null result skips those steps and
        // only restores the content, so the user stays on this page.
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                progress.setVisibility(View.VISIBLE);
                content.setVisibility(View.GONE);
                viewModel.save(new DataListener()
                {
                    @Override
                    public void complete(Object result)
                    {
                        showSaved((SmartChargingPolicyModel) result);
                    }

                    public void showSaved(SmartChargingPolicyModel data)
                    {
                        progress.setVisibility(View.GONE);
                        content.setVisibility(View.VISIBLE);

                        if(data != null)
                        {
                            viewModel.setEnabled(true);
                            viewModel.setUpdated(true);

                            // The adapter was created with its count forced one below the page
                            // list. After the first successful save, the count is forced to the
                            // full list size (3), and notifyDataSetChanged lets the pager add the
                            // confirm page. Later saves find the two counts equal and skip this
                            // step.
                            if(pagerAdapter.getCount() != pagerAdapter.getPages()
                                                                             .size())
                            {
                                pagerAdapter.setForcedCount(pagerAdapter.getPages()
                                                                                   .size());
                                pagerAdapter.notifyDataSetChanged();
                            }

                            // pagePosition is 1 for the time page, so the confirm entry is at
                            // index 2. The time page must therefore not be the last entry, or get
                            // would throw.
                            final Object confirmEntry = pagerAdapter.getPages()
                                                                    .get(pagePosition + 1);

                            // If the confirm page view already exists, it is found by the
                            // PageEntry tag set in instantiateItem. It is then rebound so its
                            // description shows the just-saved duration and start time instead of
                            // the values from its first binding.
                            for(int i = 0; i < viewPager.getChildCount(); i++)
                            {
                                final View child = viewPager.getChildAt(i);

                                if(child.getTag() == confirmEntry)
                                {
                                    bindDurationPage(child,
                                                     pagePosition + 1);
                                }
                            }

                            // From position 1 the pager moves to position 2, the confirm page.
                            viewPager.setCurrentItem(pagePosition + 1);
                        }
                    }
                });
            }
        });
        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc="set time picker listener">
        view.findViewById(ViewIds.startTimeButton)
                .setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        showPicker(TimePickerFragment.TIME_TAG);
                    }
                });
        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc="bind start time">
        final TextView timeTextView = view.findViewById(ViewIds.startTimeText);
        // Shows the formatted start time, or a placeholder string when there is none, and then
        // rechecks the save button. Once the view lifecycle owner is started, LiveData calls
        // onChanged with any value already set, so no separate initial call is needed.
        final androidx.lifecycle.Observer startTimeObserver = new androidx.lifecycle.Observer()
        {
            public void showDate(Calendar calendar)
            {
                if(calendar == null)
                {
                    timeTextView.setText(StringIds.noStartTime);
                }
                else
                {
                    timeTextView.setText(viewModel.formatTime(calendar.getTime()));
                }

                updateButtonEnabled(button);
            }

            @Override
            public void onChanged(Object value)
            {
                showDate((Calendar) value);
            }
        };
        // The observer is tied to the view lifecycle owner but is also removed by the destroy
        // runnable. The pager can destroy and re-create this page while the fragment view lives,
        // and without that removal each re-creation would add another observer that still holds
        // the old page's views.
        viewModel.getStartTime()
                               .observe(getViewLifecycleOwner(),
                                                  startTimeObserver);
        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc="set duration picker listener">
        view.findViewById(ViewIds.durationButton)
                .setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        showPicker(DurationPickerFragment.DURATION_TAG);
                    }
                });
        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc="set duration label text view">
        final TextView durationTextView = view.findViewById(ViewIds.durationText);
        // Follows the start time observer's pattern: an empty or null label shows a placeholder
        // string, any other label is shown as is, and the save button is rechecked.
        final androidx.lifecycle.Observer labelObserver = new androidx.lifecycle.Observer()
        {
            public void showLabel(String label)
            {
                if(TextUtils.isEmpty(label))
                {
                    durationTextView.setText(StringIds.noDuration);
                }
                else
                {
                    durationTextView.setText(label);
                }

                updateButtonEnabled(button);
            }

            @Override
            public void onChanged(Object value)
            {
                showLabel((String) value);
            }
        };
        viewModel.getLabel()
                               .observe(getViewLifecycleOwner(),
                                                  labelObserver);
        // </editor-fold>
        // bind destroy listener
        pendingDestroyRunnables.put(view,
                                    new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // Removes the two observers added above. The runnable
                                            // is stored under this page view, so destroyItem or
                                            // onDestroyView can run it. Binding the same view
                                            // again would replace the earlier runnable in the map.
                                            viewModel.getStartTime()
                                                                   .removeObserver(startTimeObserver);
                                            viewModel.getLabel()
                                                                    .removeObserver(labelObserver);
                                        }
                                    });
    }

    /**
     * <p>Show a picker.</p>
     *
     * @param tag Fragment tag of picker to show.
     */
    private void showPicker(final String tag)
    {
        // Tags other than the two picker tags are ignored.
        final FragmentManager fm = getChildFragmentManager();

        if(TimePickerFragment.TIME_TAG.equals(tag))
        {
            showTimePicker(fm);
        }
        else if(DurationPickerFragment.DURATION_TAG.equals(tag))
        {
            showDurationPicker(fm);
        }
    }

    /**
     * <p>Show duration picker.</p>
     *
     * @param fm Fragment manager to show picker within.
     */
    private void showDurationPicker(final FragmentManager fm)
    {
        // A picker already present under its tag is not shown again, so repeated taps open only
        // one dialog.
        if(fm.findFragmentByTag(DurationPickerFragment.DURATION_TAG) != null)
        {
            // already shown, ignore.
            return;
        }

        final DurationPickerFragment fragment = new DurationPickerFragment();
        final String existingLabel = (String) viewModel.getLabel()
                                                                         .getValue();
        final int[] parsedLabel;
        Bundle args = null;

        // Initial hours and minutes are passed only when the label parses to at least two numbers;
        // for example, {1, 20} gives ARG_HOUR 1 and ARG_MINUTE 20. Otherwise args stay null, and
        // getHourArg and getMinuteArg fall back to 0.
        if(!TextUtils.isEmpty(existingLabel) && ((parsedLabel = viewModel.parseHoursMinutes(existingLabel)) != null) && (parsedLabel.length >= 2))
        {
            args = new Bundle();
            args.putInt(DurationPickerFragment.ARG_HOUR,
                        parsedLabel[0]);
            args.putInt(DurationPickerFragment.ARG_MINUTE,
                        parsedLabel[1]);
        }

        fragment.setArguments(args);
        fragment.show(fm,
                      DurationPickerFragment.DURATION_TAG);
    }

    /**
     * <p>Show picker for start time of schedule.</p>
     *
     * @param fm Fragment manager to show picker within.
     */
    private void showTimePicker(final FragmentManager fm)
    {
        if(fm.findFragmentByTag(TimePickerFragment.TIME_TAG) != null)
        {
            // already shown, ignore.
            return;
        }

        final TimePickerFragment fragment = new TimePickerFragment();
        final Calendar startTime = (Calendar) viewModel.getStartTime()
                                                                 .getValue();
        // With no start time the bundle stays null, and the picker opens at the current time.
        // Otherwise it opens at the stored start time's hour and minute.
        Bundle bundle = null;

        // <editor-fold defaultstate="collapsed" desc="create args">
        if(startTime != null)
        {
            bundle = new Bundle();
            bundle.putLong(TimePickerFragment.ARG_CURRENT_TIME,
                           startTime.getTimeInMillis());
        }
        // </editor-fold>
        fragment.setArguments(bundle);
        fragment.show(fm,
                      TimePickerFragment.TIME_TAG);
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="overridden ChargerPluginFragment methods">
    @Override
    protected Class getModelClass()
    {
        // Reports ChargingTimeViewModel as the view model type for this fragment.
        return ChargingTimeViewModel.class;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Without a view model no view is created, and onResume checks the same condition before
        // registering listeners.
        if (viewModel == null) return null;
        final View view = inflater.inflate(LayoutIds.chargerTimeFragment,
                                                       container,
                                                       false);
        // <editor-fold defaultstate="collapsed" desc="find views">
        viewPager = view.findViewById(ViewIds.viewPager);
        final View progress = view.findViewById(ViewIds.progress);
        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc="show progress while loading">
        viewModel.getSaved()
                               .observe(getViewLifecycleOwner(),
                                                  new androidx.lifecycle.Observer()
                                                  {
                                                      // A null or false value in the saved LiveData keeps
                                                      // the pager hidden behind the progress view; only
                                                      // true reveals it.
                                                      public void onSavedChanged(Boolean saved)
                                                      {
                                                          if((saved == null) || !saved)
                                                          {
                                                              progress.setVisibility(View.VISIBLE);
                                                              viewPager.setVisibility(View.GONE);
                                                          }
                                                          else
                                                          {
                                                              progress.setVisibility(View.GONE);
                                                              viewPager.setVisibility(View.VISIBLE);
                                                          }
                                                      }

                                                      @Override
                                                      public void onChanged(Object value)
                                                      {
                                                          onSavedChanged((Boolean) value);
                                                      }
                                                  });
        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc="setup pager">
        final SchedulePagerAdapter pagerAdpater = new SchedulePagerAdapter(viewPager.getContext(),
                                                                                   this);
        // Pages in order are intro (0), time (1) and confirm (2). Intro and confirm share one
        // layout, and bindDurationPage tells them apart by position. addPage numbers their titles
        // 1 to 3.
        pagerAdpater.addPage(LayoutIds.infoPage);
        pagerAdpater.addPage(LayoutIds.timePage);
        pagerAdpater.addPage(LayoutIds.infoPage);
        // Forces a count of 3 - 1 = 2, so the confirm page stays out of reach until bindTimePage
        // lifts the limit after a successful save. This comes before setAdapter, so the pager
        // never sees the third page early.
        pagerAdpater.setForcedCount(pagerAdpater.getCount() - 1);
        viewPager.setAdapter(pagerAdpater);
        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc="add padding to the viewpager">
        int padding = view.getContext()
                                 .getResources()
                                 .getDimensionPixelSize(DimenIds.pagerPageMargin);
        // The page margin sets the gap between adjacent pages, and the next padding value is
        // applied equally on all four sides of the pager.
        viewPager.setPageMargin(padding);
        padding = view.getContext()
                            .getResources()
                            .getDimensionPixelSize(DimenIds.pagerPadding);
        viewPager.setPadding(padding,
                             padding,
                             padding,
                             padding);
        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc="tab strip">
        final PagerTabStrip tabStrip = view.findViewById(ViewIds.tabStrip);
        // One color, looked up by ChargerDrawableIds.CHARGER_ICON_ALT_ID, is used for both the tab
        // text and the tab indicator.
        final int color = androidx.core.content.ContextCompat.getColor(view.getContext(),
                                            ChargerDrawableIds.CHARGER_ICON_ALT_ID);
        tabStrip.setTextColor(color);
        tabStrip.setTabIndicatorColor(color);
        // </editor-fold>
        return view;
    }

    @Override
    public void onDestroyView()
    {
        // run all destroy runnables.
        super.onDestroyView();
        // Runs the cleanup for every page view the adapter did not destroy itself. It also empties
        // the map, so the map no longer holds views from the destroyed hierarchy.
        runAllDestroyRunnables();
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="interface listener">
    @Override
    public void onFragmentResult(String requestKey,
                               Bundle result)
    {
        // Results arrive only through the two listeners set in registerResultListeners; any other
        // key is ignored.
        if(REQUEST_DEADLINE_KEY.equals(requestKey))
        {
            final long timeMillis = result.getLong(TimePickerFragment.RESULT_TIME,
                                                   -1L);

            // The default of -1 marks a missing time, so only a non-negative millisecond value
            // replaces the start time. A new Calendar is built rather than reusing the stored one.
            if(timeMillis >= 0L)
            {
                final Calendar startTime = Calendar.getInstance();
                startTime.setTimeInMillis(timeMillis);
                viewModel.setStartTime(startTime);
            }
        }
        else if(REQUEST_DURATION_KEY.equals(requestKey))
        {
            // Missing keys default to 0, so a bundle without them passes 0 hours and 0 minutes to
            // updateLabel.
            final int hours = result.getInt(DurationPickerFragment.RESULT_HOURS,
                                            0);
            final int minutes = result.getInt(DurationPickerFragment.RESULT_MINUTES,
                                              0);
            viewModel.updateLabel(hours,
                                                 minutes);
        }
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="overridden Fragment methods">
    @Override
    public void onResume()
    {
        // register result listeners.
        super.onResume();
        // Listeners are registered again on every resume. The keys are the same each time, so each
        // registration replaces the one before.
        if (viewModel == null) return;
        registerResultListeners();
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="overridden ChargerPluginFragment methods">
    @Override
    public boolean isChecked()
    {
        // Every check posts the current enabled state as the result, and the check itself always
        // passes.
        sendResult();
        return true;
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="nested types">
    // <editor-fold defaultstate="collapsed" desc="class DurationPickerFragment">
    /**
     * <p>Fragment hosting a duration picker dialog.</p>
     */
    public static class DurationPickerFragment
    extends androidx.fragment.app.DialogFragment
    implements DurationDialog.OnDurationSetListener
    {

        // <editor-fold defaultstate="collapsed" desc="static variables">
        /** <p>Duration picker fragment tag.</p> */
        public static final String DURATION_TAG;

        /** <p>Argument for the hour to initially display.</p> */
        public static final String ARG_HOUR;
        /** <p>Argument for the minute to initially display.</p> */
        public static final String ARG_MINUTE;
        /** <p>Result data hours key name.</p> */
        public static final String RESULT_HOURS;
        /** <p>Result data minutes key name.</p> */
        public static final String RESULT_MINUTES;
        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc="static initialisation">
        static
        {
            // DURATION_TAG is derived from KEY_PREFIX, and the argument and result keys from this
            // class's fully qualified name. KEY_PREFIX is a compile-time constant, so its value is
            // available here regardless of the outer class's initialization.
            DURATION_TAG = String.format(Locale.US,
                                         "%s$i",
                                         ChargerTimeFragment.KEY_PREFIX);
            ARG_HOUR = String.format(Locale.US,
                                     "%s.ArgHour",
                                     DurationPickerFragment.class.getName());
            ARG_MINUTE = String.format(Locale.US,
                                       "%s.ArgMinute",
                                       DurationPickerFragment.class.getName());
            RESULT_HOURS = String.format(Locale.US,
                                         "%s.ResultDataHours",
                                         DurationPickerFragment.class.getName());
            RESULT_MINUTES = String.format(Locale.US,
                                           "%s.ResultDataMinutes",
                                           DurationPickerFragment.class.getName());
        }
        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc="private methods">
        private int getHourArg()
        {
            // Returns 0 when there are no arguments or ARG_HOUR is absent, so the dialog opens at
            // hour 0.
            final Bundle args = getArguments();

            if(args == null)
            {
                return 0;
            }
            else
            {
                return args.getInt(ARG_HOUR,
                                   0);
            }
        }

        private int getMinuteArg()
        {
            // Uses the same fallback as getHourArg: no arguments, or no ARG_MINUTE, gives minute
            // 0.
            final Bundle args = getArguments();

            if(args == null)
            {
                return 0;
            }
            else
            {
                return args.getInt(ARG_MINUTE,
                                   0);
            }
        }

        private ChargingTimeViewModel getViewModel()
        {
            // Reads the outer fragment's viewModel field directly. When the parent fragment is not
            // a ChargerTimeFragment, null is returned and onCreateDialog sets no formatters.
            final Fragment fragment = getParentFragment();

            if(fragment instanceof ChargerTimeFragment)
            {
                return (ChargingTimeViewModel)
                              ((ChargerTimeFragment) fragment).viewModel;
            }
            else
            {
                return null;
            }
        }
        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc="DialogFragment methods">
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            final ChargingViewModelBase viewModel = getViewModel();
            // Hours are limited to 0..23 and minutes to 0..59, and null is passed as the seconds
            // range.
            final DurationDialog retVal = new DurationDialog(requireContext(),
                                                                       this).setMinMaxHour(new DurationPicker.MinMaxRange(0,
                                                                                                                                         23))
                                                                                          .setMinMaxMinute(new DurationPicker.MinMaxRange(0,
                                                                                                                                                             59))
                                                                                          .setMinMaxSecond(null);

            // Hour and minute formatters are applied only when the host view model was found.
            if(viewModel != null)
            {
                retVal.setHourFormatter(viewModel.getHourFormatter())
                              .setMinuteFormatter(viewModel.getMinuteFormatter());
            }

            // Initial values from the arguments are applied only on first creation. When
            // savedInstanceState is non-null, the arguments are not reapplied.
            if(savedInstanceState == null)
            {
                final int hours = getHourArg();
                final int minutes = getMinuteArg();
                retVal.setHour(hours)
                          .setMinute(minutes);
            }

            return retVal;
        }

        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc="OnDurationSetListener">
        @Override
        public void onDurationSet(int hours,
                                  int minutes,
                                  int seconds)
        {
            // The seconds argument is not put into the result. getParentFragmentManager is
            // ChargerTimeFragment's child manager, because showDurationPicker shows this dialog
            // there, and that is where the REQUEST_DURATION_KEY listener is registered.
            final FragmentManager fragmentManager = getParentFragmentManager();
            final Bundle result = new Bundle();
            result.putInt(RESULT_HOURS,
                          hours);
            result.putInt(RESULT_MINUTES,
                          minutes);
            fragmentManager.setFragmentResult(ChargerTimeFragment.REQUEST_DURATION_KEY,
                                                 result);
        }
        // </editor-fold>
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="class SchedulePagerAdapter">
    /**
     * <p>Page adapter for creating schedule pages.</p>
     */
    public static class SchedulePagerAdapter
    extends androidx.viewpager.widget.PagerAdapter
    {
        // <editor-fold defaultstate="collapsed" desc="instance variables">
        /** <p>Context used for resource lookup.</p> */
        private final Context context;
        /** <p>Owning fragment.</p> */
        private final ChargerTimeFragment owner;
        /** <p>All page entries.</p> */
        private final ArrayList entries =
                                             new ArrayList<>();
        /** <p>Forced page count.</p> */
        private int forcedCount = -1;
        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc="constructors">
        public SchedulePagerAdapter(final Context context,
                                    final ChargerTimeFragment owner)
        {
            // Keeps the context for inflating pages and formatting titles, and the owner whose
            // bind and cleanup methods are called for each page.
            super();
            this.context = context;
            this.owner = owner;
        }
        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc="PagerAdapter methods">
        @Override
        public void destroyItem(ViewGroup container,
                              int position,
                              Object obj)
        {
            // Only views are handled, matching instantiateItem, which always returns the inflated
            // view.
            if(obj instanceof View)
            {
                View view = (View) obj;
                PageEntry entry = (PageEntry) entries.get(position);

                // Only time pages register observers, so only they have a destroy runnable to run
                // before the view is removed.
                if(entry.layoutId == LayoutIds.timePage)
                {
                    // sub-page may have listeners to remove.
                    owner.runDestroyRunnable(view);
                }

                container.removeView(view);
            }
        }

        @Override
        public int getCount()
        {
            // A forcedCount of 0 or below, including the initial -1, means the real number of
            // entries. A positive value overrides it; for example, 2 with three entries hides the
            // last page.
            if(forcedCount <= 0)
            {
                return entries.size();
            }
            else
            {
                return forcedCount;
            }
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // Titles were fixed when each page was added.
            PageEntry entry = (PageEntry) entries.get(position);
            return entry.title;
        }

        @Override
        public Object instantiateItem(ViewGroup container,
                                int position)
        {
            // The page is inflated with attachToRoot false and then added by hand, so the returned
            // object is the page view itself, which is what isViewFromObject compares against.
            PageEntry entry = (PageEntry) entries.get(position);
            View view = LayoutInflater.from(context)
                                       .inflate(entry.layoutId,
                                                container,
                                                false);
            container.addView(view);
            // The tag lets bindTimePage find the confirm page among the pager's children by
            // comparing it with the PageEntry.
            view.setTag(entry);

            // The time page needs the adapter and its position so that, after saving, it can
            // unlock and move to the next page. Every other page is bound by position alone.
            if(entry.layoutId == LayoutIds.timePage)
            {
                owner.bindTimePage(this,
                                           view,
                                           position);
            }
            else
            {
                owner.bindDurationPage(view,
                                               position);
            }

            return view;
        }

        @Override
        public boolean isViewFromObject(View view,
                                 Object obj)
        {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key object.
            return view == obj;
        }
        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc="public methods">
        /**
         * <p>Add an entry to a pager layout.</p>
         *
         * @param layoutId Layout ID of entry to add.
         */
        public void addPage(final int layoutId)
        {
            // Titles use the 1-based position at the time of insertion; for example, the third
            // addPage formats pageTitleFormat with 3.
            entries.add(new PageEntry(layoutId,
                                            context.getString(StringIds.pageTitleFormat,
                                                                          entries.size() + 1)));
        }

        /** <p>Page entries.</p> */
        public List getPages()
        {
            // Returns the adapter's own list, not a copy, so callers see later additions.
            return entries;
        }

        /**
         * <p>Fixate number of pages, used to remove pages.</p>
         *
         * @param forcedCount Page count to report. Set to zero to dynamically report.
         */
        public void setForcedCount(final int forcedCount)
        {
            // Positive values cap what getCount reports, and zero or below returns to the real
            // entry count. Once the adapter is attached, notifyDataSetChanged must follow for the
            // pager to notice, as bindTimePage does.
            this.forcedCount = forcedCount;
        }
        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc="nested types">
        // <editor-fold defaultstate="collapsed" desc="class PageEntry">
        private static class PageEntry
        {
            // <editor-fold defaultstate="collapsed" desc="instance variables">
            /** <p>Page layout ID.</p> */
            public final int layoutId;
            /** <p>Page title.</p> */
            public final String  title;
            // </editor-fold>
            // <editor-fold defaultstate="collapsed" desc="constructors">
            PageEntry(final int layoutId,
                      final String  title)
            {
                super();
                // Pairs a layout with its title. bindTimePage matches these objects against view
                // tags by identity.
                this.layoutId = layoutId;
                this.title = title;
            }
            // </editor-fold>
        }
        // </editor-fold>
        // </editor-fold>
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="class TimePickerFragment">
    /**
     * <p>Fragment hosting a time picker dialog.</p>
     */
    public static class TimePickerFragment
    extends androidx.fragment.app.DialogFragment
    implements TimePickerDialog.OnTimeSetListener
    {
        // <editor-fold defaultstate="collapsed" desc="static constants">
        /** <p>Fragment tag for time picker.</p> */
        private static final String TIME_TAG;

        /** <p>Current time argument.</p> */
        public static final String ARG_CURRENT_TIME;
        /** <p>Key to check result time in.</p> */
        public static final String RESULT_TIME;
        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc="static initialisation">
        static
        {
            // TIME_TAG is derived from KEY_PREFIX, and the argument and result keys from this
            // class's fully qualified name.
            TIME_TAG = String.format(Locale.US,
                                     "%s$k",
                                     ChargerTimeFragment.KEY_PREFIX);
            ARG_CURRENT_TIME = String.format(Locale.US,
                                             "%s.CurrentTime",
                                             TimePickerFragment.class.getName());
            RESULT_TIME = String.format(Locale.US,
                                        "%s.ResultTime",
                                        TimePickerFragment.class.getName());
        }
        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc="DialogFragment methods">
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // Starts from the current time. A non-negative ARG_CURRENT_TIME replaces it, while a
            // missing argument or the -1 default keeps the current time.
            Calendar time = Calendar.getInstance();
            final Bundle args = getArguments();

            if(args != null)
            {
                long timeMillis = args.getLong(ARG_CURRENT_TIME,
                                               -1L);

                if(timeMillis >= 0L)
                {
                    time.setTimeInMillis(timeMillis);
                }
            }

            // Only the hour of day and the minute reach the dialog; the date part of the stored
            // time is not passed in.
            int hour = time.get(Calendar.HOUR_OF_DAY);
            int min = time.get(Calendar.MINUTE);
            // The dialog uses 24-hour mode when the device setting asks for it.
            return new TimePickerDialog(requireContext(),
                                                this,
                                                hour,
                                                min,
                                                DateFormat.is24HourFormat(requireContext()));
        }
        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc="OnTimeSetListener">
        @Override
        public void onTimeSet(TimePicker view,
                              int hour,
                              int minute)
        {
            FragmentManager fm = getParentFragmentManager();
            final Bundle result = new Bundle();
            // The result is today's date with the chosen hour and minute, while seconds and
            // milliseconds stay those of the current moment. Example: picking 07:30 at 14:05:42
            // yields today at 07:30:42, even though that is earlier than now.
            Calendar time = Calendar.getInstance();
            time.set(Calendar.HOUR_OF_DAY,
                     hour);
            time.set(Calendar.MINUTE,
                     minute);
            result.putLong(RESULT_TIME,
                           time.getTimeInMillis());
            // Posted under REQUEST_DEADLINE_KEY to this dialog's parent manager, which is
            // ChargerTimeFragment's child manager where showTimePicker shows it. onFragmentResult
            // then stores the value as the start time.
            fm.setFragmentResult(ChargerTimeFragment.REQUEST_DEADLINE_KEY,
                                             result);
        }
        // </editor-fold>
    }
    // </editor-fold>
    // </editor-fold>
}
