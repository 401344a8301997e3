/*
 * Edits a weekly charging schedule held in a ScheduleViewModel: a start and end time, a set of
 * weekdays stored as a bit mask, an enabled flag and a list of saved entries. Tapping a time field
 * opens TimePickerFragment, which sends the chosen time back through this fragment's
 * onActivityResult; the request code there picks the model setter. The weekday check boxes and the
 * enabled toggle write to the model and are refreshed from its LiveData. The add button stays
 * disabled until the model reports the schedule valid. ChargeEventAdapter shows the saved entries,
 * and tapping a row removes that entry. A chart child fragment from the plugin fills the chart
 * container.
 */
package se.evrivik.lib.ev_charger;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import callback.DataListener;
import app.charger.ScheduleViewModel;
import logging.Logger2;
import app.media.FragmentIds;

public class ChargingTimesFragment extends ChargerPluginFragment<ScheduleViewModel>
{
    /**
     * Request codes come from FragmentIds.fromName applied to names qualified by this class's
     * name, and onActivityResult matches a picker result against them to choose a model setter.
     */
    private static final int beginRequest = FragmentIds.fromName(String.format(Locale.US, "%s.BeginCharging",
            ChargingTimesFragment.class.getName()));
    private static final int endRequest = FragmentIds.fromName(String.format(Locale.US, "%s.EndCharging",
            ChargingTimesFragment.class.getName()));
    private static final int saveBeginRequest = FragmentIds.fromName(String.format(Locale.US, "%s.SaveChargingBeginTime",
            ChargingTimesFragment.class.getName()));
    private static final int saveEndRequest = FragmentIds.fromName(String.format(Locale.US, "%s.SaveChargingEndTime",
            ChargingTimesFragment.class.getName()));
    /**
     * Created once by getDateClickListener and shared by both time fields.
     */
    private View.OnClickListener clickListener;
    /**
     * Replaced on each onCreateView, bound to that call's view lifecycle owner.
     */
    private ChargeEventAdapter adapter;

    private View.OnClickListener getDateClickListener() {
        if (clickListener == null) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The view id decides which model time seeds the picker and which request code
                    // carries the result back. Views with any other id do nothing.
                    final int viewId = view.getId();
                    if (viewId == ViewIds.startTime) {
                        Date date = viewModel.getStartTime().getValue();
                        openTimePicker(date, saveBeginRequest);
                    } else if (viewId == ViewIds.endTime) {
                        Date date = viewModel.getEndTime().getValue();
                        openTimePicker(date, saveEndRequest);
                    }
                }
            };
        }
        return clickListener;
    }
    
    /**
     * If a fragment already exists under StationListFragment.TAG, for example one restored with
     * the child fragment manager, it is kept, so the chart is never added twice.
     */
    private void showChartFragment() {
        // Instance already loaded 
       final FragmentManager mgr = getChildFragmentManager();
       final String tag = StationListFragment.TAG;
       Fragment f = mgr.findFragmentByTag(tag);
       if (f != null) {
           return;
       }
       EvChargerPlugin plugin = viewModel.getPlugin();
       int viewType = 10;
       // The plugin may have no fragment for this view type. In that case a warning is logged and
       // the chart container stays empty.
       f = plugin.createFragment(viewType);
       if (f == null) {
          Logger2.warning(String.format(Locale.US, "No view type for: %d", viewType) );
          return ;
       }
       // Parameters.
       Bundle args = new Bundle();
       args.putString("se.evrivik.lib.mfr.PluginId", plugin.getPluginId());
       args.putInt("view_type", viewType);
       f.setArguments(args);
       // Add the fragment.
       FragmentTransaction transaction = mgr.beginTransaction();
       // replace removes any other fragment already in the chart container before this one is
       // added.
       transaction.replace(ViewIds.chartContainer, f, tag);
       transaction.commit();
    }

    private void setupRecycler(RecyclerView recyclerView) {
        // The item spacing dimension becomes a bottom offset under every item, including the last
        // one.
        int verticalSpace = getResources().getDimensionPixelOffset(DimenIds.itemSpacing);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = verticalSpace;
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setNestedScrollingEnabled(false);
    }

    private void bindCheckboxes(View view) {
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
                // Each weekday owns one bit, from Monday at 1 up to Sunday at 64. A box with any
                // other id leaves the mask at 0.
                int mask = 0;
                if (checkBox.getId() == ViewIds.monday) {
                    mask = 1;
                } else if (checkBox.getId() == ViewIds.tuesday) {
                    mask = 2;
                } else if (checkBox.getId() == ViewIds.wednesday) {
                    mask = 4;
                } else if (checkBox.getId() == ViewIds.thursday) {
                    mask = 8;
                } else if (checkBox.getId() == ViewIds.friday) {
                    mask = 16;
                } else if (checkBox.getId() == ViewIds.saturday) {
                    mask = 32;
                } else if (checkBox.getId() == ViewIds.sunday) {
                    mask = 64;
                }
                // For example, checking Wednesday passes 4 to addDay and unchecking it passes 4 to
                // removeDay. How that bit is merged into the stored days is decided by the model.
                if (checked) {
                    viewModel.addDay(mask);
                } else {
                    viewModel.removeDay(mask);
                }
            }
        };
        CheckBox cb_monday = view.findViewById(ViewIds.monday);
        CheckBox cb_tuesday = view.findViewById(ViewIds.tuesday);
        CheckBox cb_wednesday = view.findViewById(ViewIds.wednesday);
        CheckBox cb_thursday = view.findViewById(ViewIds.thursday);
        CheckBox cb_friday = view.findViewById(ViewIds.friday);
        CheckBox cb_saturday  = view.findViewById(ViewIds.saturday);
        CheckBox cb_sunday = view.findViewById(ViewIds.sunday);
        viewModel.getDays().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer days) {
                // A null value clears every box. For example, a mask of 5 (1 + 4) checks Monday
                // and Wednesday and clears the rest.
                final int mask = days == null ? 0 : days;
                cb_monday.setChecked((mask & 1) != 0);
                cb_tuesday.setChecked((mask & 2) != 0);
                cb_wednesday.setChecked((mask & 4) != 0);
                cb_thursday.setChecked((mask & 8) != 0);
                cb_friday.setChecked((mask & 16) != 0);
                cb_saturday.setChecked((mask & 32) != 0);
                cb_sunday.setChecked((mask & 64) != 0);
            }
        });
        // setChecked notifies its listener only when the state actually changes. So once these
        // listeners are attached, a model update that flips a box also calls addDay or removeDay
        // with that box's bit.
        cb_monday.setOnCheckedChangeListener(listener);
        cb_tuesday.setOnCheckedChangeListener(listener);
        cb_wednesday.setOnCheckedChangeListener(listener);
        cb_thursday.setOnCheckedChangeListener(listener);
        cb_friday.setOnCheckedChangeListener(listener);
        cb_saturday.setOnCheckedChangeListener(listener);
        cb_sunday.setOnCheckedChangeListener(listener);
    }

    /**
     * Uses the parent fragment manager and returns early when a fragment with the tag is already
     * there, so a tap while a picker is showing does not open a second one. Only
     * TimePickerFragment.FragmentTag produces a dialog; any other tag is ignored.
     */
    private void showDialog(String fragmentTag, Bundle args, int requestCode) {
        // Check if instance is already loaded.
        final FragmentManager mgr = getParentFragmentManager() ;
        if (mgr.findFragmentByTag(fragmentTag) != null) {
            return ;
        }
        // Get the fragment.
        TimePickerFragment f = null ;
        if (TimePickerFragment.FragmentTag.equals(fragmentTag)) {
            f = new TimePickerFragment();
        }
        // Parameters and  add the fragment.
        if (f != null) {
            if (args != null) {
                f.setArguments(args);
            }
            // The target fragment and request code let TimePickerFragment.onTimeSet reach this
            // fragment and tell onActivityResult which time was picked.
            f.setTargetFragment(this, requestCode);
            f.show(mgr, fragmentTag);
        }
    }

    private void openTimePicker(Date date, int requestCode) {
        // When the model has no time, the picker starts at the current time.
        if (date == null) {
            date = new Date();
        }
        Bundle args = new Bundle();
        args.putLong(TimePickerFragment.InitialDateKey, date.getTime());
        showDialog(TimePickerFragment.FragmentTag, args, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch drops results without RESULT_OK, and it treats a null intent or a missing
        // extra as -1 and ignores it. Codes that match none of the four go to the superclass.
        if (requestCode == beginRequest) {
            if (resultCode == Activity.RESULT_OK) {
                long ms = data == null ? -1L : data.getLongExtra(TimePickerFragment.ExtraDateKey, -1);
                if (ms != -1) {
                    Date date = new Date(ms);
                    viewModel.setStartDate(date);
                }
            }
        } else if (requestCode == endRequest) {
            if (resultCode == Activity.RESULT_OK) {
                long ms = data == null ? -1L : data.getLongExtra(TimePickerFragment.ExtraDateKey, -1);
                if (ms != -1) {
                    Date date = new Date(ms);
                    viewModel.setEndDate(date);
                }
            }
        } else if (requestCode == saveBeginRequest) {
            // The time fields use this code and saveEndRequest, so a picked start or end time ends
            // up in setStartTime or setEndTime.
            if (resultCode == Activity.RESULT_OK) {
                long ms = data == null ? -1L : data.getLongExtra(TimePickerFragment.ExtraDateKey, -1);
                if (ms != -1) {
                    Date date = new Date(ms);
                    viewModel.setStartTime(date);
                }
            }
        } else if (requestCode == saveEndRequest) {
            if (resultCode == Activity.RESULT_OK) {
                long ms = data == null ? -1L : data.getLongExtra(TimePickerFragment.ExtraDateKey, -1);
                if (ms != -1) {
                    Date date = new Date(ms);
                    viewModel.setEndTime(date);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected Class getModelClass() {
        return ScheduleViewModel.class;
    }

    @Override
    public View onCreateView(LayoutInflater in, ViewGroup parent, Bundle savedInstanceState) {
        if (viewModel == null) return null;
        final View view = in.inflate(LayoutIds.chargingTimes, parent, false);
        // Setup date range.
        final EditText startTextView = view.findViewById(ViewIds.startTime);
        startTextView.setOnClickListener(getDateClickListener());
        viewModel.getStartTime().observe(getViewLifecycleOwner(), new Observer<Date>() {
            @Override
            public void onChanged(Date date) {
                startTextView.setText(viewModel.formatTime(date));
            }
        });
        final EditText endTextView = view.findViewById(ViewIds.endTime);
        endTextView.setOnClickListener(getDateClickListener());
        viewModel.getEndTime().observe(getViewLifecycleOwner(), new Observer<Date>() {
            @Override
            public void onChanged(Date date) {
                endTextView.setText(viewModel.formatTime(date));
            }
        });
        // Runs on every onCreateView; the tag check inside keeps any existing chart fragment.
        showChartFragment();
        // Setup recycler view for the schedule entries. Layout manager required.
        final RecyclerView recyclerView = view.findViewById(ViewIds.scheduleList);
        setupRecycler(recyclerView);
        final ScheduleViewModel model = viewModel;
        // The lambda captures the local model. The adapter passes it the tapped position as an
        // Object, which is cast to Integer and used to remove that entry from the model.
        adapter = new ChargeEventAdapter(getViewLifecycleOwner(), position -> model.removeEntry((Integer) position), viewModel.getEnabled());
        recyclerView.setAdapter(adapter);
        viewModel.getEntries().observe(getViewLifecycleOwner(), new Observer<List<ScheduleViewModel.ScheduleEntry>>() {
            @Override
            public void onChanged(List<ScheduleViewModel.ScheduleEntry> items) {
                // submitList lets the adapter's diff callback find which rows changed, so only the
                // affected rows are rebound.
                adapter.submitList(items);
            }
        });
        // Toggle days.
        bindCheckboxes(view);
        // Add new schedule entries.
        final Button button = view.findViewById(ViewIds.addButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewModel.addEntry();
            }
        });
        viewModel.getScheduleValid().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // A null validity counts as invalid, so the add button stays disabled until the
                // model reports true.
                button.setEnabled(aBoolean != null && aBoolean);
            }
        });
        // Automation state of the schedule (enabled | disabled)
        final CheckBox toggle = view.findViewById(ViewIds.enabledToggle);
        viewModel.getEnabled().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // A null enabled state disables the toggle and leaves its checked state alone. Any
                // other value enables the toggle and copies the value into it.
                if (aBoolean == null) {
                    toggle.setEnabled(false);
                } else {
                    toggle.setEnabled(true);
                    toggle.setChecked(aBoolean);
                }
            }
        });
        // Because setChecked notifies only on an actual change, a model update that flips the
        // toggle also calls setEnabled with that same value.
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean checked) {
                viewModel.setEnabled(checked);
            }
        });
        return view;
    }

    /**
     * Picks an hour and minute and reports them to its target fragment as a full date in
     * milliseconds. The date part comes from the initial date passed in its arguments.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        public static final String InitialDateKey = String.format(Locale.US, "%s.InitialDate", TimePickerFragment.class.getName());
        public static final String ExtraDateKey = String.format(Locale.US, "%s.ExtraDataDate", TimePickerFragment.class.getName());
        private static final String FragmentTag = "se.evrivik.lib.ev_charger.l$m";
        /**
         * Built from the initial date on first use and shared by onCreateDialog and onTimeSet, so
         * the reported time keeps the initial day.
         */
        private Calendar calendar;

        /**
         * Get an instance of the calendar for the initial date and time.
         *
         * @return Calendar instance.
         */
        private Calendar getCalendar() {
            if (calendar == null) {
                calendar = Calendar.getInstance();
                calendar.setTime(getInitialDate());
            }
            return calendar;
        }

        /**
         * Falls back to the current time when there are no arguments or when the key is missing,
         * which the -1 default signals.
         */
        private Date getInitialDate() {
            Bundle args = this.getArguments();
            if (args == null) {
               return new Date();
            }
            long ms = args.getLong(InitialDateKey, -1);
            if (ms == -1) {
                return new Date();
            } else {
                return new Date(ms);
            }
        }

        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
            Fragment f = getTargetFragment();
            if (f != null) {
                // Only hour and minute are replaced; day, seconds and milliseconds are kept from
                // the initial date. For example, an initial 14:37:20 with 08:15 picked reports
                // 08:15:20 on the same day.
                Calendar calendar = getCalendar();
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                Date date = calendar.getTime();
                Intent data = new Intent();
                data.putExtra(ExtraDateKey, date.getTime());
                // The result goes straight to the target's onActivityResult, with the stored
                // request code and RESULT_OK. Without a target fragment, the picked time is
                // dropped.
                f.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar calendar = getCalendar();
            final int hour = calendar.get(Calendar.HOUR_OF_DAY);
            final int minute = calendar.get(Calendar.MINUTE);
            // The dialog opens at the initial hour and minute and follows the device's 12 or 24
            // hour setting.
            return new TimePickerDialog(getContext(), this, hour, minute, DateFormat.is24HourFormat(getContext()));
        }
    }


    /**
     * Shows schedule entries and reports a tap on a row's container as a position through the
     * click callback. Every row follows the shared enabled LiveData.
     */
    private static class ChargeEventAdapter extends LifecycleRecyclerViewAdapter {
        private final DataListener clickCallback;
        private final LiveData enabledData ;

        ChargeEventAdapter(LifecycleOwner lc, DataListener callback, LiveData enabled) {
            super(lc);
            clickCallback = callback;
            enabledData = enabled ;
        }

        /**
         * Rows are matched by entry id. Two matched entries count as unchanged only when start
         * text, end text and day names are all equal, with day names compared in order and null
         * day names treated as an empty list.
         */
        @Override
        protected DiffUtil.ItemCallback<ScheduleViewModel.ScheduleEntry> createDiffCallback() {
            return new DiffUtil.ItemCallback<ScheduleViewModel.ScheduleEntry>() {
                @Override
                public boolean areContentsTheSame(ScheduleViewModel.ScheduleEntry oldItem, ScheduleViewModel.ScheduleEntry newItem) {
                    if (!Objects.equals(oldItem.getStartText(), newItem.getStartText())) {
                        return false;
                    }
                    if (!Objects.equals(oldItem.getEndText(), newItem.getEndText())) {
                        return false;
                    }
                    String[] oldDays = oldItem.getDayNames() == null ? new String[0] : oldItem.getDayNames().toArray(new String[0]);
                    String[] newDays = newItem.getDayNames() == null ? new String[0] : newItem.getDayNames().toArray(new String[0]);
                    if (!Objects.deepEquals(oldDays, newDays)) {
                        return false ;
                    }
                    return true ;
                }

                @Override
                public boolean areItemsTheSame(ScheduleViewModel.ScheduleEntry oldItem, ScheduleViewModel.ScheduleEntry newItem) {
                    return Objects.equals(oldItem.getId(), newItem.getId());
                }
            };
        }

        public void bindItem(ItemViewHolder holder, int position) {
            // bindLifecycle runs before the observer below is added, and the holder itself is that
            // observer's lifecycle owner.
            super.dispatchCreate(holder, position);
            final ScheduleViewModel.ScheduleEntry item = (ScheduleViewModel.ScheduleEntry) getItem(position);
            holder.titleView.setText(String.join(", ", item.getDayNames()));
            // A null or empty start or end text is shown as the noTime string, so an entry with
            // neither reads as a range between two noTime values.
            final String start = TextUtils.isEmpty(item.getStartText()) ?
                    holder.subtitleView.getContext().getString(StringIds.noTime) : item.getStartText();
            final String end = TextUtils.isEmpty(item.getEndText()) ?
                    holder.subtitleView.getContext().getString(StringIds.noTime) : item.getEndText();
            holder.subtitleView.setText(holder.subtitleView.getContext().getString(StringIds.timeRange, start, end));
            // Only allow items to be selectable when the schedule is enabled.
            enabledData.observe(holder, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    // A null enabled value counts as disabled, so rows look disabled until the
                    // model reports true.
                    final boolean enabled = aBoolean != null && aBoolean ;
                    holder.itemView.setEnabled(enabled);
                    holder.titleView.setEnabled(enabled);
                    holder.subtitleView.setEnabled(enabled);
                }
            });
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.scheduleItem, parent, false);
            final ItemViewHolder holder = new ItemViewHolder(view);
            // The listener is attached once per holder and reads the position from holder.getAdapterPosition() at
            // tap time, because a holder is reused for different rows.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickCallback != null) {
                        final int position = holder.getAdapterPosition();
                        clickCallback.complete(position);
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every bind goes through bindItem, which expects a holder created by
            // onCreateViewHolder.
            bindItem((ItemViewHolder) holder, position);
        }

        private static class ItemViewHolder extends LifecycleRecyclerViewAdapter.LifecycleViewHolder {
            private final View container;
            private final TextView titleView;
            private final TextView subtitleView;

            ItemViewHolder(View view) {
                super(view);
                // All three views come from the inflated schedule item layout, and the container
                // receives the row click.
                container = view.findViewById(ViewIds.itemContainer);
                titleView = view.findViewById(ViewIds.itemDays);
                subtitleView = view.findViewById(ViewIds.itemTimes);
            }
        }
    }
}
