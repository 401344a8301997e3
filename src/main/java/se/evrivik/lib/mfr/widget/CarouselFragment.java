/*
 * Shows a plugin's widgets as a carousel of pages, one visible at a time. Each page is a child
 * fragment in its own container view, whose id comes from the widget's plugin id and view type.
 * Arrows, swipes and an optional navigator all move through navigateBy into animateTo. That
 * records a "turn" entry on a back stack, switches the visible page and, when it can, plays a
 * shrink-and-slide transition. Pages push and remove their own "navigation" entries through
 * BackStackListener. isChecked unwinds that stack newest first. The stack, the current index and
 * the view-id map are saved and restored with instance state.
 */
package se.evrivik.lib.mfr.widget;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import se.evrivik.lib.mapfragment.AnimationUtils;
import se.evrivik.lib.mapfragment.BasePluginFragment;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mapfragment.ResourceIdsTertiary;

import logging.Logger2;

import app.media.IdGenerator;

public class CarouselFragment
    extends BasePluginFragment<CarouselPlugin>
{
    /**
     * The head of the deque is the newest entry: push adds there, isChecked pops from there, and
     * removeFirstOccurrence searches from there, so a page removes its most recent matching entry.
     */
    private final ArrayDeque<NavigationEntry> backStack      = new ArrayDeque<>();
    /**
     * Maps "pluginId:viewType" to a generated view id. It is kept across recreation so that
     * restored child fragments are found again in containers with the same ids.
     */
    private final HashMap<String, Integer>    widgetViewIds  = new HashMap<>();
    private       TextView                    emptyView;
    private       ViewGroup                   carouselContainer;
    private       ImageView                   transitionImage;
    private       View                        previousArrow;
    private       View                        nextArrow;
    /**
     * Taken from the plugin in onCreate and left unset when there is no plugin.
     */
    private       ArrayList<WidgetConfig>     carouselItems;
    /**
     * Kept inside clampIndex's range; onCreateView and onViewCreated read it to choose which page
     * starts visible.
     */
    private       int                         currentIndex;
    private       CarouselNavigator           navigator;

    /**
     * Limits index to 0..size-1; with 4 items, 7 becomes 3 and -2 becomes 0. With no items, min
     * yields -1 and max lifts it to 0.
     */
    private int clampIndex(int index)
    {
        return Math.max(
            0,
            Math.min(
                index,
                carouselItems.size() - 1));
    }

    /**
     * Asks the page fragment at pageIndex whether it consumed a back press. It returns false when
     * there are no items, no config, or no fragment in that page's container. For a non-empty
     * list, pageIndex must be in range, since get is not guarded.
     */
    private boolean childHandlesBack(int pageIndex)
    {
        if (carouselItems.isEmpty())
        {
            return false;
        }
        WidgetConfig          widgetConfig = carouselItems.get(pageIndex);
        CarouselPageFragment  fragment     = null;
        @IdRes int            fragmentId;
        if (widgetConfig != null)
        {
            fragmentId = getViewId(widgetConfig);
            fragment = (CarouselPageFragment) getChildFragmentManager().findFragmentById(fragmentId);
            if (fragment != null)
            {
                return fragment.handleBackPressed();
            }
        }
        return false;
    }

    /**
     * Copies the view's current rendering through its drawing cache and restores the view's cache
     * settings afterwards, on both success and failure. Returns null, after logging, when no cache
     * could be built.
     */
    private Bitmap getViewBitmap2(@NonNull View view)
    {
        final boolean cacheEnabled       = view.willNotCacheDrawing();
        final int     drawingCacheColor  = view.getDrawingCacheBackgroundColor();
        Bitmap        result             = null;

        //noinspection deprecation
        view.setWillNotCacheDrawing(false);

        view.setDrawingCacheBackgroundColor(0);

        // A cache built earlier with a non-zero background color would otherwise be reused as is,
        // so it is discarded to force a rebuild with the color just set.
        if (drawingCacheColor != 0)
        {
            view.destroyDrawingCache();
        }

        view.buildDrawingCache();
        result = view.getDrawingCache();
        if (result == null)
        {
            Logger2.debug("Failed getViewBitmap(" + view +
                          ")",
                          new RuntimeException());
            view.setWillNotCacheDrawing(cacheEnabled);
            view.setDrawingCacheBackgroundColor(drawingCacheColor);
            return null;
        }

        // Built from the cache bitmap before destroyDrawingCache below releases that cache.
        result = Bitmap.createBitmap(result);

        view.destroyDrawingCache();
        view.setWillNotCacheDrawing(cacheEnabled);
        view.setDrawingCacheBackgroundColor(drawingCacheColor);

        return result;
    }

    @IdRes
    private int getViewId(@NonNull WidgetConfig config)
    {
        // Pages are keyed by plugin id and view type, so two configs with the same pair share one
        // id and one container. The first lookup of a key draws a fresh id from IdGenerator and
        // caches it.
        String cacheKey = config.getPluginId() +
                          ":" +
                          config.getViewType();
        Integer cachedId = widgetViewIds.get(cacheKey);
        if (cachedId == null)
        {
            cachedId = IdGenerator.nextId();
            widgetViewIds.put(cacheKey, cachedId);
        }

        return cachedId;
    }

    /**
     * True unless index is the last position; false for every index on an empty list, since size-1
     * is then -1.
     */
    private boolean hasNext(int index)
    {
        return index < carouselItems.size() - 1;
    }

    private boolean hasPrevious(int index)
    {
        return index > 0;
    }

    /**
     * Shows either the page container or the empty text, never both, depending on whether there
     * are items; missing views are skipped.
     */
    private void updateEmptyState()
    {
        if (carouselContainer != null)
        {
            carouselContainer.setVisibility(
                (carouselItems.isEmpty())
                ? View.GONE
                : View.VISIBLE);
        }
        if (emptyView != null)
        {
            emptyView.setVisibility(
                (carouselItems.isEmpty())
                ? View.VISIBLE
                : View.GONE);
        }
    }

    /**
     * Puts the arrows and the snapshot back to rest after a transition: no offset, full height,
     * snapshot hidden.
     */
    private void resetTransitionViews()
    {
        if (previousArrow != null)
        {
            previousArrow.setTranslationX(0);
        }
        if (nextArrow != null)
        {
            nextArrow.setTranslationX(0);
        }
        if (transitionImage != null)
        {
            transitionImage.setVisibility(View.GONE);
            transitionImage.setScaleY(1f);
            transitionImage.setTranslationX(0);
        }
    }

    private void setupNavigator(
        @Nullable
        final CarouselNavigator navigator,
        @Nullable
        Bundle                  savedInstanceState)
    {
        if (navigator == null)
        {
            return;
        }

        // With one item or none there is nothing to move between, so the navigator is hidden and
        // gets no listener.
        if (carouselItems.size() <= 1)
        {
            navigator.setVisibility(View.GONE);
            return;
        }

        // Range and position are set only on a fresh start; on recreation the navigator keeps
        // whatever it already holds.
        if (savedInstanceState == null)
        {
            navigator.setMinIndex(0);
            navigator.setMaxIndex(carouselItems.size() - 1);
            navigator.setCurrentIndex(currentIndex);
        }
        navigator.setOnSelectionChangeListener(new CarouselNavigator.OnSelectionChangeListener()
        {
            @Override
            public void onSelectionChanged(CarouselNavigator instance)
            {
                // Turns the navigator's position into a step from currentIndex: with min 0, the
                // navigator at 3 and currentIndex 1, the step is 2, which animateTo then clamps.
                int index = instance.getCurrentIndex() -
                            instance.getMinIndex();
                int step = index -
                           currentIndex;
                navigateBy(step);
            }
        });
    }

    /**
     * Makes visible only the child whose id matches the widget and hides every other child; a null
     * config leaves visibility unchanged.
     */
    private void showPage(WidgetConfig widgetConfig)
    {
        if (widgetConfig == null)
        {
            return;
        }
        final int widgetViewId = getViewId(widgetConfig);

        for (int i = 0; i < carouselContainer.getChildCount(); i++)
        {
            View child = carouselContainer.getChildAt(i);
            if (child.getId() == widgetViewId)
            {
                child.setVisibility(View.VISIBLE);
            }
            else
            {
                child.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Arrows, swipes and the navigator all move through here, so each move records a "turn" entry
     * that isChecked can undo.
     */
    private void navigateBy(int step)
    {
        animateTo(
            step,
            true);
    }

    /**
     * Moves by step positions from currentIndex after clamping. A step that lands on the same
     * index does nothing and records nothing. push is false only when isChecked replays a turn, so
     * undoing does not record a new entry.
     */
    private void animateTo(
        int     step,
        boolean push)
    {
        final int startIndex  = currentIndex;
        final int targetIndex = clampIndex(startIndex + step);
        if (targetIndex == startIndex)
        {
            return;
        }
        if (push)
        {
            backStack.push(new NavigationEntry("turn",
                                               startIndex));
            // onReset is called after the entry is recorded, in the same order BackStackListener
            // uses for page entries.
            onReset();
        }
        // Without all four views, or with animations disabled, the page switches at once and the
        // arrows and navigator are updated directly.
        if ((previousArrow == null)
            || (nextArrow == null)
            || (transitionImage == null)
            || (carouselContainer == null)
            || (!AnimationUtils.areAnimationsEnabled(requireContext())))
        {
            showPage(carouselItems.get(targetIndex));
            currentIndex = targetIndex;
            updateArrows();
            syncNavigator();
            return;
        }

        // All animators are collected first and started together at the end, after the page
        // switch, with one shared 250 ms duration.
        final ArrayList<ViewPropertyAnimatorCompat> animations = new ArrayList<>();
        int        arrowTravel   = 0;
        // The ratio the snapshot shrinks to and the container grows from; an arrow 120 px tall in
        // a 480 px container gives 0.25.
        final float heightFactor = (float) previousArrow.getHeight() /
                                   carouselContainer.getHeight();
        if (step > 0)
        {
            // For forward moves, the offset runs from the container's right edge to the previous
            // arrow's right edge. The outgoing arrow and the snapshot both travel this same
            // distance.
            arrowTravel = previousArrow.getRight() -
                          carouselContainer.getRight();

            // Animate previous arrow out of view, disappearing under the right side of our container.
            if (previousArrow.getVisibility() == View.VISIBLE)
            {
                animations.add(ViewCompat.animate(previousArrow).translationX(
                    arrowTravel));
            }
        }
        else
        {
            arrowTravel = nextArrow.getLeft() -
                          carouselContainer.getLeft();
            // Animate the next arrow out of view, disappearing under the left side of our container.
            if (nextArrow.getVisibility() == View.VISIBLE)
            {
                animations.add(ViewCompat.animate(nextArrow).translationX(
                    arrowTravel));
            }
        }
        // Shrink a snapshot of the current page and slide it towards the arrow.
        animations.add(ViewCompat.animate(transitionImage).scaleY(heightFactor).translationX(
            arrowTravel).withEndAction(new Runnable()
            {
                @Override
                public void run()
                {
                    // Only the snapshot's animator carries an end action, so this cleanup marks
                    // the end of the transition and settles the arrows and navigator for the new
                    // currentIndex.
                    resetTransitionViews();
                    updateArrows();
                    syncNavigator();
                }
            }));
        // The snapshot is taken while the old page is still shown and before the container is
        // scaled or offset; showPage and those transforms come later.
        transitionImage.setImageBitmap(getViewBitmap2(carouselContainer));
        transitionImage.setVisibility(View.VISIBLE);
        if (step > 0)
        {
            // The offset is recomputed for the arrow entering on the far side, so it starts at the
            // container's edge and slides back to its rest position.
            arrowTravel = nextArrow.getLeft() -
                          carouselContainer.getLeft();
            if (hasNext(targetIndex))
            {
                // Slide the next arrow in from the left side of our container.
                nextArrow.setTranslationX(arrowTravel);
                nextArrow.setVisibility(View.VISIBLE);
                animations.add(ViewCompat.animate(nextArrow).translationX(0));
            }
            else
            {
                // At the last page there is no next arrow to bring in; INVISIBLE keeps its space
                // in the layout.
                nextArrow.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            arrowTravel = previousArrow.getRight() -
                          carouselContainer.getRight();
            if (hasPrevious(targetIndex))
            {
                // Slide the previous arrow in from the right side of our container.
                previousArrow.setTranslationX(arrowTravel);
                previousArrow.setVisibility(View.VISIBLE);
                animations.add(ViewCompat.animate(previousArrow).translationX(0));
            }
            else
            {
                previousArrow.setVisibility(View.INVISIBLE);
            }
        }
        // Grow the container back to full size while sliding it into place.
        carouselContainer.setTranslationX(arrowTravel);
        carouselContainer.setScaleY(heightFactor);
        animations.add(ViewCompat.animate(carouselContainer).scaleY(
            1).translationX(0));
        // currentIndex changes here, before the animators start, so a further move during the
        // transition steps from the new page.
        showPage(carouselItems.get(targetIndex));
        this.currentIndex = targetIndex;
        for (ViewPropertyAnimatorCompat animation : animations)
        {
            animation.setDuration(250).start();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps each arrow's space in the layout, so the container does not
     * shift at either end.
     */
    private void updateArrows()
    {
        if (previousArrow != null)
        {
            previousArrow.setVisibility(
                hasPrevious(currentIndex)
                ? View.VISIBLE
                : View.INVISIBLE);
        }
        if (nextArrow != null)
        {
            nextArrow.setVisibility(
                hasNext(currentIndex)
                ? View.VISIBLE
                : View.INVISIBLE);
        }
    }

    /**
     * Keeps the navigator in step after moves that did not start from it, such as arrows, swipes
     * and back presses.
     */
    private void syncNavigator()
    {
        if (navigator != null)
        {
            navigator.setCurrentIndex(currentIndex);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        CarouselPlugin plugin = getPlugin();
        // If there is no plugin, the fragment calls popToBackStackTag and returns without loading
        // items.
        if (plugin == null)
        {
            popToBackStackTag();
            return;
        }
        carouselItems = plugin.getWidgets();
        int index = 0;
        if (savedInstanceState != null)
        {
            // The id map is restored before any view is created, so getViewId hands out the same
            // ids as before and restored child fragments line up with their containers.
            Serializable restoredWidgetViewIds = savedInstanceState.getSerializable(StateKeys.WIDGET_VIEW_IDS);
            if (restoredWidgetViewIds instanceof HashMap<?, ?>)
            {
                widgetViewIds.putAll((HashMap<String, Integer>) restoredWidgetViewIds);
            }

            index = savedInstanceState.getInt(
                StateKeys.CURRENT_INDEX,
                0);

            // Entries were saved head first, and add appends at the tail, so the restored deque
            // keeps the same order. Unparsable entries are logged and dropped.
            ArrayList<String> serializedBackStack = savedInstanceState.getStringArrayList(StateKeys.BACK_STACK);

            if (serializedBackStack != null)
            {
                for (String serializedEntry : serializedBackStack)
                {
                    try
                    {
                        backStack.add(NavigationEntry.parse(serializedEntry));
                    }
                    catch (JSONException e)
                    {
                        Logger2.error("Failed restoring backstack entry from JSON: " +
                                      serializedEntry,
                                      e);
                    }
                }
            }
        }
        // Clamped in case the widget list is now shorter than when the index was saved.
        currentIndex = clampIndex(index);
    }

    @Override
    @NonNull
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState)
    {
        View result = inflater.inflate(
            ResourceIdsTertiary.fragmentCarousel,
            container, false);
        carouselContainer = (ViewGroup) result.findViewById(
            ResourceIdsPrimary.carouselContainer);
        if (carouselContainer != null)
        {
            // One page container per widget, only the current one visible.
            for (int i = 0; i < carouselItems.size(); i++)
            {
                final WidgetConfig widgetConfig = carouselItems.get(i);
                // The container's id is the one onViewCreated later uses to add or find this
                // page's fragment.
                final int       widgetViewId = getViewId(widgetConfig);
                ViewGroup       pageView = new FrameLayout(carouselContainer.getContext());

                pageView.setId(widgetViewId);
                pageView.setVisibility(i == currentIndex ? View.VISIBLE : View.GONE);
                carouselContainer.addView(pageView);
            }
        }

        return result;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putSerializable(
            StateKeys.WIDGET_VIEW_IDS,
            widgetViewIds);
        outState.putInt(
            StateKeys.CURRENT_INDEX,
            currentIndex);

        // The back-stack key is written only when there are entries, and onCreate treats a missing
        // list as empty. Entries that fail to serialize are logged and left out.
        if (!backStack.isEmpty())
        {
            ArrayList<String> serializedBackStackEntries = new ArrayList<>();
            for (NavigationEntry entry : backStack)
            {
                try
                {
                    serializedBackStackEntries.add(entry.toJson());
                }
                catch (JSONException e)
                {
                    Logger2.error("Failed storing backstack entry as JSON: " +
                                  entry,
                                  e);
                }
            }
            outState.putStringArrayList(
                StateKeys.BACK_STACK,
                serializedBackStackEntries);
        }
    }

    @Override
    public void onViewCreated(View view,
                              @Nullable
                              Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Swipes are handled only when the root view is a CarouselLayout: onShow moves forward and
        // onHide moves back.
        if (view instanceof CarouselLayout)
        {
            ((CarouselLayout) view).setOnSwipeListener(new WidgetCallback()
            {
                @Override
                public void onShow()
                {
                    navigateBy(1);
                }

                @Override
                public void onHide()
                {
                    navigateBy(-1);
                }
            });
        }

        // Kept in a field so syncNavigator can update it after each move.
        navigator = (CarouselNavigator) view.findViewById(ResourceIdsPrimary.carouselNavigator);
        setupNavigator(
            navigator,
            savedInstanceState);

        transitionImage = (ImageView) view.findViewById(ResourceIdsPrimary.carouselTransitionImage);
        emptyView = (TextView) view.findViewById(ResourceIdsPrimary.carouselEmpty);
        previousArrow = view.findViewById(ResourceIdsPrimary.carouselPrevious);
        nextArrow = view.findViewById(ResourceIdsPrimary.carouselNext);

        if (previousArrow != null)
        {
            previousArrow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    navigateBy(-1);
                }
            });
        }

        if (nextArrow != null)
        {
            nextArrow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    navigateBy(1);
                }
            });
        }

        if (!carouselItems.isEmpty())
        {
            int                  index           = 0;
            FragmentManager      fragmentManager = getChildFragmentManager();
            // Fragments still in this list after the loop belong to no current widget and are
            // removed in the same transaction.
            ArrayList<Fragment>  currentList     = new ArrayList<>(fragmentManager.getFragments());
            FragmentTransaction  transaction     = fragmentManager.beginTransaction();
            for (WidgetConfig config : carouselItems)
            {
                int                  pageViewId = getViewId(config);
                // After recreation the fragment manager already holds the restored pages, so a
                // page found by its container id is reused instead of being added twice.
                CarouselPageFragment fragment   = (CarouselPageFragment) fragmentManager.findFragmentById(pageViewId);

                if (fragment == null)
                {
                    fragment = new CarouselPageFragment();
                    fragment.setArguments(config.toBundle());
                    transaction.add(pageViewId, fragment);
                }
                else
                {
                    currentList.remove(fragment);
                }
                // Listeners are set on every page, new or reused, with the page's position in the
                // list, which BackStackListener writes into its entries.
                fragment.setListener(new BackStackListener(index++));
            }
            for (Fragment oldFragment : currentList)
            {
                transaction.remove(oldFragment);
            }
            // commitNow makes the added fragments exist before showPage and any later
            // findFragmentById lookup run.
            transaction.commitNow();
            showPage(carouselItems.get(currentIndex));
        }

        updateArrows();
        updateEmptyState();
    }

    /**
     * Back handling: pops the newest entry, calls onRefresh, then undoes that entry. A turn is
     * reversed by animating to its saved index without recording a new turn; otherwise the page at
     * the saved index gets the press. With an empty stack the current page is asked first, and
     * super decides only if the page declines.
     */
    @Override
    public boolean isChecked()
    {
        if (!backStack.isEmpty())
        {
            NavigationEntry backStackEntry = backStack.pop();
            onRefresh();
            if (backStackEntry.isTurn())
            {
                // The saved index minus the current one gives the step; entry value 2 with
                // currentIndex 4 animates by -2.
                animateTo(
                    backStackEntry.value -
                    currentIndex,
                    false);
            }
            else
            {
                childHandlesBack(backStackEntry.value);
            }
            return true;
        }
        if (childHandlesBack(currentIndex))
        {
            return true;
        }
        return super.isChecked();
    }

    /**
     * Bundle keys for the back stack, the view-id map and the current index.
     */
    private interface StateKeys
    {
        String BACK_STACK      = "se.evrivik.lib.mfr.WidgetCarousel.BackStack";
        String WIDGET_VIEW_IDS = "se.evrivik.lib.mfr.WidgetCarousel.WidgetViewIds";
        String CURRENT_INDEX   = "se.evrivik.lib.mfr.WidgetCarousel.CurrentIndex";
    }

    public static class CarouselPageFragment
        extends WidgetFragment
    {
        @NonNull
        @Override
        public View onCreateView(
            @NonNull
            final LayoutInflater inflater,
            @Nullable
            ViewGroup container,
            @Nullable
            Bundle savedInstanceState)
        {
            // Reads its config from the arguments set in onViewCreated each time its view is
            // created; config is a field inherited from WidgetFragment.
            config = WidgetConfig.fromBundle(getArguments());
            return inflater.inflate(
                ResourceIdsTertiary.fragmentCarouselPage,
                container, false);
        }
    }

    /**
     * Ties one page's back events to the carousel's stack, tagging each entry with that page's
     * position.
     */
    private class BackStackListener
        extends WidgetFragment.BackStackListener
    {
        final private int index;

        BackStackListener(final int index)
        {
            this.index = index;
        }

        @Override
        public void onRefresh()
        {
            // Removes the newest "navigation" entry for this page; equality is by type and index.
            // The carousel's own onRefresh follows.
            backStack.removeFirstOccurrence(new NavigationEntry("navigation",
                                                                 index));
            CarouselFragment.this.onRefresh();
        }

        @Override
        public void onReset()
        {
            // Recorded before the carousel's own onReset runs.
            backStack.push(new NavigationEntry("navigation",
                                                            index));
            CarouselFragment.this.onReset();
        }
    }

    /**
     * One back-stack record: a type, "turn" or "navigation", plus a carousel index. It is stored
     * as JSON under the keys "type" and "carouselIndex".
     */
    private static class NavigationEntry
        extends WidgetFragment.NavigationEntry
    {
        private final int value;

        NavigationEntry(String type, int value)
        {
            super(type);
            this.value = value;
        }

        /**
         * Throws JSONException when the string is not a JSON object or lacks either key.
         */
        public static NavigationEntry parse(final String serializedObject)
            throws JSONException
        {
            JSONObject jsonValue = new JSONObject(serializedObject);
            return new NavigationEntry(jsonValue.getString("type"),
                                                            jsonValue.getInt("carouselIndex"));
        }

        public boolean isTurn()
        {
            return "turn".equals(type);
        }

        public String toJson()
            throws JSONException
        {
            JSONObject result = new JSONObject();
            result.put("type", type);
            result.put("carouselIndex", value);
            return result.toString();
        }

        @Override
        public boolean equals(Object o)
        {
            // Equality by type and value lets removeFirstOccurrence match a freshly built entry;
            // hashCode below uses the same two fields.
            return (o instanceof NavigationEntry)
                   && ((type == null) ? (((NavigationEntry) o).type == null) : type.equals(((NavigationEntry) o).type))
                   && (((NavigationEntry) o).value == value);
        }

        @Override
        public int hashCode()
        {
            return Arrays.hashCode(new Object[]{type, value});
        }

        @Override
        public String toString()
        {
            return new StringBuilder(super.toString())
                .append('[')
                .append("type=").append(type)
                .append(',')
                .append("carouselIndex=").append(value)
                .append(']')
                .toString();
        }
    }
}
