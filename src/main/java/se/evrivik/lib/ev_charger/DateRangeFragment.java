/*
 * Shows charge history for a user-chosen date range. Two buttons open a date picker dialog, and
 * the chosen day comes back through onActivityResult to set the view model's start or end date.
 * onCreateView wires observers on ChargeHistoryViewModel: loading state disables the buttons, the
 * dates fill their labels, a range note appears when it is non-empty, and history entries refill
 * the DetailAdapter list or show a no-items message. DatePickerFragment reports back by calling
 * the target fragment's onActivityResult with the request code it was given, so that code decides
 * which end of the range is set. The screen is held in portrait while resumed.
 */
package se.evrivik.lib.ev_charger;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.charger.ChargeHistoryViewModel;
import app.media.FragmentIds;

public class DateRangeFragment extends ChargerPluginFragment<ChargeHistoryViewModel> {
    /**
     * Given to the picker as its target request code and compared in onActivityResult to tell a
     * start selection from an end selection.
     */
    private static final int startDateRequestCode;
    private static final int endDateRequestCode;

    static {
        // Each code comes from the class name plus a different suffix, so the two requests are
        // keyed on different strings.
        startDateRequestCode = FragmentIds.requestCodeFor(String.format(Locale.US, "%s.RequestCodeStartDate", DateRangeFragment.class.getName()));
        endDateRequestCode = FragmentIds.requestCodeFor(String.format(Locale.US, "%s.RequestCodeEndDate", DateRangeFragment.class.getName()));
    }

    /**
     * <p> Sets up the layout manager and the list divider.
     * </p>
     *
     * @param recyclerView {@link RecyclerView} to be configured.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {
        // The divider follows the manager's orientation, which is vertical by default, so it is
        // drawn between rows.
        LinearLayoutManager llm = new LinearLayoutManager(recyclerView.getContext());
        // Add a divider between list items.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                recyclerView.getContext(), llm.getOrientation());
        Drawable dividerDrawable = ContextCompat.getDrawable(
                recyclerView.getContext(), DrawableIds.listDivider);
        // Without this drawable the decoration keeps its default divider from the theme.
        if (dividerDrawable != null) {
            dividerItemDecoration.setDrawable(dividerDrawable);
        }

        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    /**
     * A null initial date leaves the dialog without arguments, so the picker falls back to the
     * current date; otherwise the date is passed as epoch milliseconds.
     */
    private void showDatePicker(Date initialDate, int requestCode) {
        Bundle args = null;
        if (initialDate != null) {
            args = new Bundle();
            args.putLong(DatePickerFragment.EXTRA_INITIAL_DATE, initialDate.getTime());
        }

        showDatePickerDialog(DatePickerFragment.TAG_DATE_PICKER, args, requestCode);
    }

    /**
     * <p> Show one of the date picker dialogs.
     * </p>
     */
    private void showDatePickerDialog(String tag, Bundle args, int targetCode) {
        // Only the date picker tag produces a dialog; with any other tag this method does nothing.
        DatePickerFragment newFragment = null;
        if (DatePickerFragment.TAG_DATE_PICKER.equals(tag)) {
            newFragment = new DatePickerFragment();
        }

        if (newFragment != null) {
            if (args != null) {
                newFragment.setArguments(args);
            }

            // Registering this fragment as the target lets the dialog call back onActivityResult
            // with targetCode.
            newFragment.setTargetFragment(this, targetCode);
            newFragment.show(getFragmentManager(), tag);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The selection is read from the millisecond extra alone. -1 marks no usable result,
        // whether data or the extra is missing, and leaves the model unchanged.
        if (requestCode == startDateRequestCode) {
            long l;
            if (data == null) {
                l = -1;
            } else {
                l = data.getLongExtra(DatePickerFragment.EXTRA_SELECTED_DATE, -1L);
            }
            if (l != -1) {
                viewModel.setStartDate(l);
            }
        } else if (requestCode == endDateRequestCode) {
            long l;
            if (data == null) {
                l = -1;
            } else {
                l = data.getLongExtra(DatePickerFragment.EXTRA_SELECTED_DATE, -1L);
            }
            if (l != -1) {
                viewModel.setEndDate(l);
            }
        } else {
            // Codes not issued by this fragment go to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected Class<ChargeHistoryViewModel> getModelClass() {
        // Matches the type argument given to ChargerPluginFragment.
        return ChargeHistoryViewModel.class;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a model nothing can be observed, so no view is created.
        if (viewModel == null) return null;
        View root = inflater.inflate(LayoutIds.dateRangeFragment, null, false);

        RecyclerView rv = root.findViewById(ViewIds.itemList);
        setupRecyclerView(rv);

        final DetailAdapter adapter = new DetailAdapter();
        rv.setAdapter(adapter);

        TextView tvNoItems = root.findViewById(ViewIds.noItemsText);

        Button btnStartDate = root.findViewById(ViewIds.startDateButton);
        btnStartDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The picker opens on the current start date, or on today if none is set yet.
                Date initialDate = viewModel.getStartDate().getValue();
                showDatePicker(initialDate, startDateRequestCode);
            }
        });
        Button btnEndDate = root.findViewById(ViewIds.endDateButton);
        btnEndDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Date initialDate = viewModel.getEndDate().getValue();
                showDatePicker(initialDate, endDateRequestCode);
            }
        });

        viewModel.getLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean inWork) {
                // A null loading value counts as not loading, which keeps both buttons enabled.
                boolean b = inWork != null && inWork;
                btnStartDate.setEnabled(!b);
                btnEndDate.setEnabled(!b);
                // Only the text changes here; whether the message is visible is decided by the
                // history observer.
                if (b) {
                    tvNoItems.setText(StringIds.loading);
                }
            }
        });

        TextView tvStartDate = root.findViewById(ViewIds.startDateText);
        // Labels refresh whenever the model's date changes, including after a picker result
        // updates it.
        viewModel.getStartDate().observe(getViewLifecycleOwner(), new Observer<Date>() {
            @Override
            public void onChanged(Date date) {
                tvStartDate.setText(getString(StringIds.startDateLabel, viewModel.formatDateTime(date)));
            }
        });
        TextView tvEndDate = root.findViewById(ViewIds.endDateText);
        viewModel.getEndDate().observe(getViewLifecycleOwner(), new Observer<Date>() {
            @Override
            public void onChanged(Date date) {
                tvEndDate.setText(getString(StringIds.endDateLabel, viewModel.formatDateTime(date)));
            }
        });
        final TextView tvNote = root.findViewById(ViewIds.noteText);
        viewModel.getRangeError().observe(getViewLifecycleOwner(), new Observer<String>() {
            public void onChanged(String note) {
                // Null and empty notes both hide the note view and free its space.
                if (TextUtils.isEmpty(note)) {
                    tvNote.setVisibility(View.GONE);
                } else {
                    tvNote.setVisibility(View.VISIBLE);
                    tvNote.setText(note);
                }
            }
        });

        viewModel.getHistory().observe(getViewLifecycleOwner(),
                new Observer<List<ChargeHistoryViewModel.HistoryEntry>>() {
                    @Override
                    public void onChanged(List<ChargeHistoryViewModel.HistoryEntry> items) {
                        // Clearing first makes each emission replace the list instead of appending
                        // to what was shown before.
                        adapter.clearItems();

                        // A null history is treated like an empty one.
                        if (items == null || items.isEmpty()) {
                            rv.setVisibility(View.GONE);
                            tvNoItems.setVisibility(View.VISIBLE);
                            tvNoItems.setText(StringIds.noItems);
                        } else {
                            tvNoItems.setVisibility(View.GONE);
                            rv.setVisibility(View.VISIBLE);
                            adapter.addItems(items);
                        }
                    }
                });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // getActivity returns null when the fragment is not attached. The portrait lock is applied
        // again on every resume.
        Activity activity = getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * <p> {@link RecyclerView.Adapter} displays {@link ChargeHistoryViewModel.HistoryEntry} details.
     * </p>
     */
    private static class DetailAdapter extends RecyclerView.Adapter {
        /**
         * Backing list for the adapter; it changes only through addItems and clearItems, which
         * also notify the RecyclerView.
         */
        private final List items = new ArrayList<>();

        void addItems(Collection<ChargeHistoryViewModel.HistoryEntry> items) {
            // Insertion starts at the old size: with 3 items shown and 2 added, positions 3 and 4
            // are reported as inserted.
            int startPosition = this.items.size();
            this.items.addAll(items);
            notifyItemRangeInserted(startPosition, items.size());
        }

        void clearItems() {
            // The count is taken before clearing, because the removal notice needs to know how
            // many rows went away.
            int itemCount = items.size();
            items.clear();
            notifyItemRangeRemoved(0, itemCount);
        }

        public void bindItem(DetailViewHolder itemHolder, int position) {
            // The cast relies on addItems being the only way entries enter the list.
            final ChargeHistoryViewModel.HistoryEntry item = (ChargeHistoryViewModel.HistoryEntry) items.get(position);
            itemHolder.titleView.setText(item.getDateLabel());
            itemHolder.subtitleView.setText(item.getSummary());
        }

        @Override
        public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent for its layout params but not attached, because
            // RecyclerView attaches rows itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.detailItem, parent, false);
            return new DetailViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder comes from onCreateViewHolder, so it can be cast to DetailViewHolder.
            bindItem((DetailViewHolder) holder, position);
        }

        /**
         * <p> {@link RecyclerView.ViewHolder} for binding
         * {@link ChargeHistoryViewModel.HistoryEntry}.
         * </p>
         */
        private static class DetailViewHolder extends RecyclerView.ViewHolder {
            private final TextView titleView;
            private final TextView subtitleView;

            DetailViewHolder(View view) {
                super(view);
                titleView = view.findViewById(ViewIds.itemTitle);
                subtitleView = view.findViewById(ViewIds.itemSubtitle);
            }
        }
    }

    /**
     * <p> Fragment for setting a date.
     * </p>
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        public static final String TAG_DATE_PICKER;

        public static final String EXTRA_SELECTED_DATE;

        public static final String EXTRA_INITIAL_DATE;

        static {
            TAG_DATE_PICKER = "se.evrivik.lib.ev_charger.a$h";

            // Extra keys are built from this class's name plus a suffix, one key for the selected
            // date and one for the initial date.
            EXTRA_SELECTED_DATE = String.format(Locale.US, "%s.SelectedDate", DatePickerFragment.class.getName());

            EXTRA_INITIAL_DATE = String.format(Locale.US, "%s.InitialDate", DatePickerFragment.class.getName());
        }

        /**
         * Created lazily from the initial date and then reused, so the dialog's starting day and
         * the returned value share one calendar, including its time of day.
         */
        private Calendar calendar;

        private Calendar getCalendar() {
            if (calendar == null) {
                calendar = Calendar.getInstance();
                Date initDate = getInitialDate();
                calendar.setTime(initDate);
            }
            return calendar;
        }

        private Date getInitialDate() {
            BaseBundle args = getArguments();
            if (args == null) {
                return new Date();
            }
            // -1 is the marker for an absent value; both it and missing arguments fall back to the
            // current date.
            long time = args.getLong(EXTRA_INITIAL_DATE, -1L);
            if (time == -1L) {
                return new Date();
            }

            return new Date(time);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Only year, month and day are replaced, so the time of day from the initial date is
            // kept: an initial value of 3 May 14:30 and a pick of 10 June gives 10 June 14:30.
            Calendar calendar = getCalendar();
            calendar.set(Calendar.YEAR, year);
            // DatePickerDialog and Calendar both count months from zero, so the value passes
            // through unchanged.
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);

            // Without a target fragment the selection is dropped.
            Fragment fragment = getTargetFragment();
            if (fragment != null) {
                Intent intent = new Intent();
                long time = calendar.getTime().getTime();
                intent.putExtra(EXTRA_SELECTED_DATE, time);
                // The result is delivered by a direct call, not through the activity, using the
                // request code the caller set.
                fragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Uses the same lazy calendar, so the dialog opens on the initial date from the
            // arguments, or on today.
            Calendar calendar = getCalendar();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getContext(), this, year, month, day);
        }
    }
}
