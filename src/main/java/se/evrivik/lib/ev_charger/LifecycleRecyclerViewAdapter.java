/*
 * Base RecyclerView adapter that gives each view holder its own Lifecycle. Holder state follows
 * the adapter callbacks: attaching to the window resumes a holder, detaching pauses it, and
 * recycling destroys it. The owner's lifecycle events are also forwarded to holders at visible
 * positions. When the owner is destroyed, the observer unregisters itself and destroys every
 * holder still laid out in an attached RecyclerView. Items are held by an AsyncListDiffer fed
 * through submitList, and getItem and getItemCount read its current list.
 */
package se.evrivik.lib.ev_charger;

import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public abstract class LifecycleRecyclerViewAdapter extends RecyclerView.Adapter {
    /**
     * Built once on demand, so the same instance is added in the constructor and removed on
     * destroy.
     */
    private LifecycleObserver lifecycleObserver;

    /**
     * Every RecyclerView using this adapter, kept so that owner events can reach their holders.
     */
    private final HashSet attachedRecyclerViews = new HashSet<>();

    private final AsyncListDiffer differ;

    public LifecycleRecyclerViewAdapter(LifecycleOwner lifecycleOwner) {
        this(lifecycleOwner, null);
    }

    public LifecycleRecyclerViewAdapter(LifecycleOwner lifecycleOwner, DiffUtil.ItemCallback diffCallback) {
        // addObserver replays events up to the owner's current state right away; no RecyclerView
        // is attached yet, so they reach no holder.
        lifecycleOwner.getLifecycle().addObserver(getLifecycleObserver());

        // createDiffCallback is called from the constructor, so an override runs before subclass
        // fields are assigned and must not depend on them.
        if (diffCallback == null) {
            diffCallback = createDiffCallback();
        }
        differ = new AsyncListDiffer<>(this, diffCallback);
    }

    private void destroyAttachedViewHolders() {
        // Works on a copy, so attach or detach callbacks during dispatch cannot change the set
        // being iterated.
        List l = getAttachedRecyclerViews();
        for (RecyclerView rv : (List<RecyclerView>) l) {
            // Walks every child view, visible or not, so holders the view still lays out are
            // destroyed too.
            int sz = rv.getChildCount();
            for (int i = 0; i < sz; i++) {
                View v = rv.getChildAt(i);
                if (v != null) {
                    RecyclerView.ViewHolder vh = rv.findContainingViewHolder(v);
                    if (vh instanceof LifecycleViewHolder) {
                        ((LifecycleViewHolder) vh).handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
                    }
                }
            }
        }
    }

    private List getAttachedRecyclerViews() {
        return new ArrayList<>(attachedRecyclerViews);
    }

    private LifecycleObserver getLifecycleObserver() {
        if (lifecycleObserver == null) {
            lifecycleObserver = new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
                    // On destroy the observer first removes itself, so no further owner events
                    // reach the holders, and then destroys them.
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        lifecycleOwner.getLifecycle().removeObserver(this);
                        destroyAttachedViewHolders();
                    } else {
                        // Other events, such as ON_START, ON_RESUME and ON_PAUSE, reach only
                        // holders at visible positions.
                        dispatchLifecycleEvent(event);
                    }
                }
            };
        }
        return lifecycleObserver;
    }

    /**
     * <p> Dispatches the event to the view holders of the visible items.
     * </p>
     */
    private void dispatchLifecycleEvent(Lifecycle.Event lifecycleEvent) {
        List l = getAttachedRecyclerViews();
        for (RecyclerView rv : (List<RecyclerView>) l) {
            RecyclerView.LayoutManager lm = rv.getLayoutManager();
            // Only a LinearLayoutManager or a subclass can report visible positions here; any
            // other manager, or none at all, throws.
            if (!(lm instanceof LinearLayoutManager)) {
                throw new IllegalStateException(String.format(
                        Locale.US, "Unhandled LayoutManager '%s' for: %s", lm, getClass().getName()));
            }
            LinearLayoutManager llm = (LinearLayoutManager) lm;

            int viewFrom = llm.findFirstVisibleItemPosition();
            int viewTo = llm.findLastVisibleItemPosition();
            // NO_POSITION appears when nothing is laid out, for example with an empty list, and
            // that view is then skipped.
            if (viewFrom == RecyclerView.NO_POSITION || viewTo == RecyclerView.NO_POSITION) {
                continue;
            }

            for (int i = viewFrom; i <= viewTo; i++) {
                View v = llm.findViewByPosition(i);
                if (v != null) {
                    RecyclerView.ViewHolder vh = rv.findContainingViewHolder(v);
                    if (vh instanceof LifecycleViewHolder) {
                        ((LifecycleViewHolder) vh).handleLifecycleEvent(lifecycleEvent);
                    }
                }
            }
        }
    }

    protected DiffUtil.ItemCallback createDiffCallback() {
        return new DiffUtil.ItemCallback() {
            @Override
            public boolean areItemsTheSame(Object object1, Object object2) {
                // Items match by null-safe equals, but contents count as the same only for the
                // same instance, so a new but equal object keeps its row and is rebound.
                return Objects.equals(object1, object2);
            }

            @Override
            public boolean areContentsTheSame(Object object1, Object object2) {
                return object1 == object2;
            }
        };
    }

    public final Object getItem(int position) {
        // Reads the differ's current list, which may still be the previous one while a submitted
        // list is being diffed; position must be below getItemCount.
        return differ.getCurrentList().get(position);
    }

    public void dispatchCreate(LifecycleViewHolder holder, int viewType) {
        // Moves the holder's lifecycle to CREATED.
        holder.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    public void dispatchResume(LifecycleViewHolder holder) {
        // Runs the base behavior of the overridden callback first and then resumes the holder;
        // dispatchPause and dispatchDestroy follow the same order.
        super.onViewAttachedToWindow(holder);
        holder.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    public void dispatchPause(LifecycleViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
    }

    public void dispatchDestroy(LifecycleViewHolder holder) {
        super.onViewRecycled(holder);
        holder.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
    }

    public final void submitList(List list) {
        // AsyncListDiffer diffs a new non-empty list against a non-empty current list on a
        // background thread, so the current list and the row notifications change only once that
        // diff finishes.
        differ.submitList(list);
    }

    @Override
    public final int getItemCount() {
        return differ.getCurrentList().size();
    }

    // #############################################################################################
    //
    // RecyclerView.Adapter
    //
    // #############################################################################################
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        attachedRecyclerViews.add(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        attachedRecyclerViews.remove(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Every holder must be a LifecycleViewHolder, or these casts throw ClassCastException.
        dispatchResume((LifecycleViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        dispatchPause((LifecycleViewHolder) holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        dispatchDestroy((LifecycleViewHolder) holder);
    }

    public static abstract class LifecycleViewHolder extends RecyclerView.ViewHolder implements LifecycleOwner {
        private final LifecycleRegistry lifecycleRegistry;

        public LifecycleViewHolder(View itemView) {
            super(itemView);
            // Each holder owns a registry that starts at INITIALIZED and is driven by the adapter
            // through handleLifecycleEvent.
            lifecycleRegistry = new LifecycleRegistry(this);
        }

        void handleLifecycleEvent(Lifecycle.Event lifecycleEvent) {
            // The registry moves to the event's target state and takes its observers through any
            // states in between.
            lifecycleRegistry.handleLifecycleEvent(lifecycleEvent);
        }

        @Override
        public final Lifecycle getLifecycle() {
            return lifecycleRegistry;
        }
    }
}
