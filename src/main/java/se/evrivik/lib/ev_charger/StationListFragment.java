/*
 * Displays the view model's station items in a vertical RecyclerView. The adapter binds each
 * item's name and observes the item's thumbnail LiveData, using the view holder as the lifecycle
 * owner. Each row view carries its station as a tag. A single click listener reads that tag and,
 * when it is a PluginInfo, asks the view model to remove that station. Every change to the station
 * list is submitted to the adapter, and the list is hidden when it is null or empty.
 */
package se.evrivik.lib.ev_charger;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.launch.ImageRequest;
import app.launch.PluginInfo;
import app.charger.StationListViewModel;

/**
 * Shows a list of stations, each with a thumbnail and a title.
 */
public class StationListFragment extends ChargerPluginFragment<StationListViewModel> {

    /**
     * HELPER - Provides the RecyclerView with mappings from station items to the views
     *          {@link StationAdapter.StationViewHolder} presenting the station items in a list.
     */
    public static class StationAdapter extends LifecycleRecyclerViewAdapter {

        /**
         * Looks up the thumbnail and title views once per row so that rebinding doesn't search the
         * view tree again.
         */
        public static class StationViewHolder extends LifecycleRecyclerViewAdapter.LifecycleViewHolder {

            public final ImageView thumbnail;
            public final TextView title;

            StationViewHolder(View convertView) {
                super(convertView);

                this.thumbnail = convertView.findViewById(ViewIds.viewIdLowerC0);
                this.title = convertView.findViewById(ViewIds.viewIdLowerD0);
            }
        }

        /**
         * Event listener invoked when a station item is clicked.
         */
        private View.OnClickListener clickListener;

        /**
         * @param lifecycleOwner The life cycle provider used to determine the duration of data connections.
         */
        public StationAdapter(@NonNull LifecycleOwner lifecycleOwner) {
            super(lifecycleOwner);
        }

        /**
         * Binds the station item at the given position to the holder and observes its image.
         */
        public void bindItem(@NonNull final StationViewHolder holder, int position) {
            // Called first, because the holder is then used as the lifecycle owner for the image
            // observer below.
            super.dispatchCreate(holder, position);

            StationListViewModel.StationItem item = (StationListViewModel.StationItem) getItem(position);

            holder.itemView.setContentDescription(item.getName());
            // The click listener set in onCreateView reads this tag back to find which station was
            // tapped.
            holder.itemView.setTag(item.getStation());

            holder.title.setText(item.getName());

            item.getStatus().observe(holder, new Observer<ImageRequest.BitmapState>() {
                @Override
                public void onChanged(ImageRequest.BitmapState bitmapState) {

                    // Order of precedence: a null state clears the image; a bitmap is shown as is;
                    // a non-zero status is used as a drawable resource; anything else clears the
                    // image. For example, a state with bitmap null and status 0 ends with no
                    // image.
                    if (bitmapState == null) {

                        holder.thumbnail.setImageBitmap(null);
                        return;
                    }

                    Bitmap bitmap = bitmapState.bitmap;

                    if (bitmap != null) {

                        holder.thumbnail.setImageBitmap(bitmap);
                        return;
                    }

                    int resId = bitmapState.status;

                    if (resId != 0) {

                        holder.thumbnail.setImageResource(resId);
                        return;
                    }

                    holder.thumbnail.setImageBitmap(null);
                }
            });
        }

        @NonNull
        @Override
        public StationViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {

            View convertView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(LayoutIds.layoutIdLowerK, viewGroup, false);
            StationViewHolder holder = new StationViewHolder(convertView);
            // The listener is read when a holder is created, so it has to be set before rows are
            // first laid out. onCreateView sets it right after attaching the adapter, before any
            // layout pass.
            holder.itemView.setOnClickListener(clickListener);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Assumes every holder came from onCreateViewHolder, which only creates
            // StationViewHolder.
            bindItem((StationViewHolder) holder, position);
        }

        public void setOnItemClickListener(View.OnClickListener listener) {
            clickListener = listener;
        }
    }

    public static final String TAG = "se.evrivik.lib.ev_charger.n";

    @NonNull
    @Override
    protected Class<StationListViewModel> getModelClass() {
        return StationListViewModel.class;
    }

    /**
     * Configures the RecyclerView's margin.
     * <p>
     * A bottom margin is added to separate station button items.
     * </p>
     *
     * @param recyclerView  Instance to update.
     *
     * @param verticalMarginResId   Padding used to separate the elements in the list.
     */
    private void setupRecyclerView(@NonNull RecyclerView recyclerView, @DimenRes int verticalMarginResId) {

        // Converts the dimension resource to whole pixels once; the decoration below reuses that
        // value.
        final int verticalMargin = getResources().getDimensionPixelOffset(verticalMarginResId);

        //  Add spacing below each item.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(
                    @NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                    @NonNull RecyclerView.State state) {
                // Only the bottom offset is set, so every item, including the last, gets the same
                // space below it.
                outRect.bottom = verticalMargin;
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // Nested scrolling is turned off so that the list doesn't handle scrolling itself inside
        // its parent.
        recyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (viewModel == null) return null;

        View v = inflater.inflate(LayoutIds.layoutIdLowerJ, container, false);
        // The adapter uses the view lifecycle, so the item observers end when the view is
        // destroyed.
        final RecyclerView recyclerView = v.findViewById(ViewIds.viewIdLowerF0);
        final StationAdapter adapter = new StationAdapter(getViewLifecycleOwner());

        recyclerView.setAdapter(adapter);

        //  Listen for clicks on station items.
        adapter.setOnItemClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Object tag = view.getTag();

                if( tag instanceof PluginInfo) {

                    PluginInfo station = (PluginInfo) tag;

                    // Tags that are not a PluginInfo are ignored.
                    viewModel.removeStation(station);
                }
            }
        });

        setupRecyclerView(recyclerView, DimenIds.dimenIdFirst);

        //  Bind to the view model.
        viewModel.getStations().observe(getViewLifecycleOwner(), new Observer<List<StationListViewModel.StationItem>>() {
            @Override
            public void onChanged(List<StationListViewModel.StationItem> stationItems) {

                // A null or empty list hides the RecyclerView; any other list shows it.
                if (stationItems == null || stationItems.isEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                }

                // The list is submitted even when it is null or empty, so the adapter never keeps
                // rows from an earlier update.
                adapter.submitList(stationItems);
            }
        });

        return v;
    }
}
