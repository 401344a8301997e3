/*
 * Builds a linear panel of widget frames from the plugin's portrait or landscape layout, with one
 * child page fragment per widget keyed by a deterministic tag, and lets a widget be resized
 * against its neighbours. onCreate picks the layouts and restores saved view ids, visibilities and
 * back-stack entries. onCreateView inflates one frame per widget and gives each a
 * ResizeController. onViewCreated adds the matching child fragments, keeps reused ones and removes
 * stale ones. A ResizeSession turns LinearLayout weights into fixed pixel sizes, moves space
 * between the frame and one neighbour, then hides or shows that neighbour and restores the
 * weights. Visibility and navigation changes go onto a shared deque that isChecked pops to undo
 * them in reverse order.
 */
package se.evrivik.lib.mfr.widget;

import app.media.IdGenerator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import util.CollectionUtils;
import logging.Logger2;
import se.evrivik.lib.common.widget.MaskLayout;
import se.evrivik.lib.mapfragment.AnimationUtils;
import se.evrivik.lib.mapfragment.BasePluginFragment;
import se.evrivik.lib.mapfragment.DimenRes;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mapfragment.ResourceIdsSecondary;
import se.evrivik.lib.mapfragment.ResourceIdsTertiary;

/**
 * <p>Fragment that lays out the widgets of a {@link WidgetPlugin} in a linear panel.
 * <p>Each widget gets a {@link WidgetFrameLayout} frame holding a {@link WidgetLayoutFragment.WidgetPageFragment}.
 */
public class WidgetLayoutFragment extends BasePluginFragment<WidgetPlugin> {

    /**
     * Handles resize and visibility requests coming from a widget frame.
     */
    public class ResizeController {

        /**
         * Reused across calls until it reaches Finished. stepResize and resizeTo overwrite it with
         * the result of ensureSession, so a failed lookup clears it to null.
         */
        private ResizeSession session;
        /**
         * Tag of the frame this controller was attached to in onCreateView. It is used to find
         * that frame again in the view tree.
         */
        private final String widgetTag;

        /**
         * Never creates a session, so it returns false until an earlier stepResize or resizeTo has
         * opened one. It passes directSelection false, so the value is clamped and then snapped to
         * a bound or back to zero.
         */
        private boolean resizeStep(int weightIncrement) {
            if (session == null || session.getState() == ResizeSession.ResizeState.Finishing) return false; // sanity check
            return session.animateResize(weightIncrement, false);
        }

        /**
         * A new session is built only when there is none or the previous one has finished.
         * Otherwise the open session, with its chosen neighbour and bounds, is returned unchanged.
         * true walks the widgets after this one and false walks those before it. Returns null when
         * the fragment has no view, the frame is missing, or no non-important neighbour exists on
         * that side.
         */
        private ResizeSession ensureSession(boolean vertical) {
            if (session == null || session.getState() == ResizeSession.ResizeState.Finished) {
                View rootView = getView();
                if (rootView == null) return null;
                WidgetFrameLayout widgetView = rootView.findViewWithTag(widgetTag);
                if (widgetView == null) {
                    Logger2.info("No view found for " + widgetTag);
                    return null;
                }
                // Neighbours are found by the order of the current layout's widget configs and
                // then looked up by tag inside this container.
                LinearLayout layout = rootView.findViewById(ResourceIdsPrimary.widgetContainer);
                // find siblings
                ArrayList<View> views = findNeighbours(widgetTag, layout, vertical);
                if (views == null || views.isEmpty()) {
                    Logger2.info("No flexible neighbour found for " + widgetTag);
                    return null;
                }
                // Constructing the session at once pins every child of the container to its
                // current pixel size with weight zero.
                session = new ResizeSession(WidgetLayoutFragment.this, widgetView, views);
            }
            return session;
        }

        public boolean stepResize(ResizeDirection direction) {
            // Only IncreaseAfter and DecreaseAfter search after the widget. IncreaseBefore,
            // DecreaseBefore, Hide and Show all search before it.
            session = ensureSession(direction == ResizeDirection.IncreaseAfter || direction == ResizeDirection.DecreaseAfter);
            if (session == null) return false;
            if (session.getState() == ResizeSession.ResizeState.Finishing) return false; // sanity check
            // A positive step selects the nearest visible neighbour and targets bounds.max, which
            // shrinks it to zero. A negative step selects the farthest hidden neighbour and
            // targets bounds.min, which grows it to full size. Hide and Show both fall into the -1
            // branch here.
            int weightIncrement = direction == ResizeDirection.IncreaseAfter || direction == ResizeDirection.IncreaseBefore ? 1 : -1;
            // directSelection is true, so the animation runs all the way to the bound chosen by
            // the sign.
            return session.animateResize(weightIncrement, true);
        }

        /**
         * With directMovement the value goes to resizeStep as an offset to snap. Otherwise
         * keepCurrentSize is passed as ensureSession's side flag, and the value is applied at once
         * through resizeDirect. That path neither animates nor changes visibility.
         */
        public boolean resizeTo(int value, boolean keepCurrentSize, boolean directMovement) {
            if (directMovement) {
                return resizeStep(value);
            }
            session = ensureSession(keepCurrentSize);
            if (session == null) return false;
            if (session.getState() == ResizeSession.ResizeState.Finishing) return false; // sanity check
            return session.resizeDirect(value);
        }

        /**
         * With animations on, the first step leaves the session in Finishing until the animator
         * ends, so the next call returns false and the loop stops after one step. Without
         * animations, each step finishes at once, so the next call opens a fresh session for the
         * next neighbour until none is left. Returns true if at least one step ran.
         */
        public boolean resizeRepeatedly(ResizeDirection direction) {
            boolean ret = false;
            while (stepResize(direction)) {
                ret = true;
            }
            return ret;
        }

        /**
         * Only the enclosing fragment creates controllers, one per frame in onCreateView.
         */
        private ResizeController(String tag) {
            this.widgetTag = tag;
        }
    }

    /**
     * After and Before choose the side searched for neighbours, and Increase and Decrease choose
     * the sign. Inside ResizeController, Hide and Show are handled like DecreaseBefore.
     */
    public enum ResizeDirection {
        DecreaseAfter,
        DecreaseBefore,
        Hide,
        IncreaseAfter,
        IncreaseBefore,
        Show,

    }

    /**
     * Resizes a widget against its neighbours, one neighbour at a time, hiding or showing the neighbour
     * when it reaches its bounds.
     */
    private static class ResizeSession {

        /**
         * Offset range for the current neighbour. It is [0, size] when shrinking a visible
         * neighbour and [-size, 0] when growing a hidden one.
         */
        private static class SizeRange {
            int min;
            int max;
        }

        /**
         * Moves from Initial to Resizing (resizeDirect) or Finishing (animateResize), and ends in
         * Finished when finish has run. ResizeController rejects new steps while the state is
         * Finishing.
         */
        enum ResizeState {
            Initial,
            Resizing,
            Finishing,
            /**
             * Also set when no view could be resized.
             */
            Finished,
        }

        /**
         * Neighbour currently being resized, or null. currentRect is that neighbour's entry in
         * rects.
         */
        private View currentView;
        private Rect currentRect;
        /**
         * The frame being resized. Offsets are added to its size and taken from the neighbour's
         * size.
         */
        private final View container;
        private final Rect originalRect;
        /**
         * Parallel to views: index i holds the original bounds of views[i], captured once in the
         * constructor.
         */
        private final ArrayList<Rect> rects = new ArrayList<>();
        private final WidgetLayoutFragment owner;
        /**
         * Captured once, so the session keeps its axis even if the orientation changes while it
         * runs.
         */
        private final boolean horizontal;
        private final ArrayList<View> views;
        private final SizeRange bounds = new SizeRange();

        private ResizeState state = ResizeState.Initial;
        /**
         * Neighbour size at offset zero. This is its full size if it started visible, or zero if
         * it started hidden.
         */
        private int startSize;

        ResizeSession(WidgetLayoutFragment owner, View container, ArrayList<View> views) {
            this.owner = owner;
            this.horizontal = owner.isCurrentHorizontal();
            this.container = container;
            this.views = views;
            for (View view : views) {
                // A frame with no area, for example a hidden one, gets its estimated laid-out
                // size. Growing it back then has a full size to reach.
                Rect rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                if (rect.width() == 0 || rect.height() == 0) {
                    Rect measured = owner.measureWidget(view);
                    if (measured != null) {
                        rect.right = rect.left + measured.width();
                        rect.bottom = rect.top + measured.height();
                    }
                }
                rects.add(rect);
            }
            // The frame's size at offset zero. applyOffset adds each offset to this size.
            originalRect = new Rect(container.getLeft(), container.getTop(), container.getRight(), container.getBottom());
            // Must run before any resize. With weights at zero, the LayoutParams sizes written by
            // applyOffset decide the layout.
            setChildWeights((LinearLayout) container.getParent(), true);
        }

        /**
         * Moves space between frame and neighbour while keeping their sum fixed. The alpha follows
         * progress. With bounds.max 200 and offset 50, alpha is 0.75. With bounds.min -200 and
         * offset -50, alpha is 0.25, and it reaches 1 at -200.
         */
        private void applyOffset(int offset) {
            final float fraction;
            if (offset >= 0) {
                fraction = 1f - offset / (float)bounds.max;
            } else {
                fraction = offset / (float)bounds.min;
            }
            currentView.setAlpha(fraction);

            // Example: frame width 300, startSize 200 and offset 50 give a frame width of 350 and
            // a neighbour width of 150.
            ViewGroup.LayoutParams containerParams = container.getLayoutParams();
            ViewGroup.LayoutParams currentParams = currentView.getLayoutParams();
            if (horizontal) {
                containerParams.width = originalRect.width() + offset;
                currentParams.width = startSize - offset;
            } else {
                containerParams.height = originalRect.height() + offset;
                currentParams.height = startSize - offset;
            }
            // Both children changed their LayoutParams, so the parent LinearLayout is asked to lay
            // them out again.
            container.getParent().requestLayout();
        }

        /**
         * Ratio of the neighbour's on-screen size to its original size. 1 means untouched, 120 of
         * 200 gives 0.6, and a hidden neighbour gives 0.
         */
        private float currentRatio() {
            return sizeOfView(currentView) / (float)sizeOf(currentRect);
        }

        /**
         * A size of 0 scans nearest-first for the first neighbour recorded as visible. Any other
         * value scans farthest-first for one recorded as gone. Either scan also returns the
         * current neighbour while its size differs from its original, so a half-resized neighbour
         * stays selected. Visibility comes from the recorded map, so a neighbour still fading out
         * already counts as gone.
         */
        private View findEdgeView(int size) {
            if (size == 0) {
                for (int i = 0; i < views.size(); i++) {
                    View view = views.get(i);
                    if (owner.visibilityFor(view, (String)view.getTag()) == View.VISIBLE)
                        return view;
                    // the current view also counts while it differs from its original size
                    if (view == currentView && sizeOfView(view) != sizeOf(rects.get(i))) {
                        return view;
                    }
                }
            } else {
                for (int i = views.size() - 1; i >= 0; i--) {
                    View view = views.get(i);
                    if (owner.visibilityFor(view, (String)view.getTag()) == View.GONE) {
                        return view;
                    }
                    // the current view also counts while it differs from its original size
                    if (view == currentView && sizeOfView(view) != sizeOf(rects.get(i))) {
                        return view;
                    }
                }
            }
            return null;
        }

        private void selectView(int increment) {
            // A non-negative increment looks for a visible neighbour to shrink. A negative one
            // looks for a hidden neighbour to grow.
            View view = findEdgeView(increment >= 0 ? 0 : 8);
            if (view == null) {
                currentView = null;
                currentRect = null;
                return;
            }
            // Keeps the bounds and startSize of a resize already in progress.
            if (view == currentView) return;
            if (currentView != null) {
                // Puts the previous neighbour's frame bounds and alpha back before switching to
                // another neighbour.
                restoreRect(currentView, currentRect);
            }
            currentView = view;
            currentRect = rects.get(views.indexOf(view));
            if (owner.visibilityFor(currentView, (String)currentView.getTag()) == View.VISIBLE) {
                startSize = sizeOf(currentRect);
                bounds.min = 0;
                bounds.max = startSize;
            } else {
                startSize = 0;
                bounds.min = -sizeOf(currentRect);
                bounds.max = 0;
                // The hidden neighbour is made visible so it can grow from zero width or height.
                // Its recorded visibility is only updated later.
                currentView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Reads the LayoutParams size instead of the laid-out size. It reflects the last applied
         * offset even before a layout pass has run.
         */
        private int getSize(View view) {
            // the LayoutParams hold the size set while resizing
            if (horizontal) {
                return view.getLayoutParams().width;
            } else {
                return view.getLayoutParams().height;
            }
        }

        private int sizeOf(Rect rect) {
            if (horizontal) {
                return rect.width();
            } else {
                return rect.height();
            }
        }

        private int sizeOfView(View view) {
            if (horizontal) {
                return view.getWidth();
            } else {
                return view.getHeight();
            }
        }

        /**
         * Sets the frame bounds directly and resets alpha. The LayoutParams are left untouched.
         */
        private static void restoreRect(View view, Rect rect) {
            view.setTop(rect.top);
            view.setLeft(rect.left);
            view.setBottom(rect.bottom);
            view.setRight(rect.right);
            view.setAlpha(1f);
        }

        /**
         * Casts every child to WidgetFrameLayout, which holds because onCreateView only adds such
         * frames. When disabling, null is passed to each child instead of pinned params.
         */
        private static void setChildWeights(LinearLayout parent, boolean enabled) {
            // disable / enable weights in children
            boolean horizontal = parent.getOrientation() == LinearLayout.HORIZONTAL;
            for (int i = 0; i < parent.getChildCount(); i++) {
                WidgetFrameLayout child = (WidgetFrameLayout)parent.getChildAt(i);
                LinearLayout.LayoutParams lp = null;
                if (enabled) {
                    // disable weight, running size is from current view width / height
                    lp = (LinearLayout.LayoutParams)child.getLayoutParams();
                    lp.weight = 0f;
                    if (horizontal) {
                        lp.width = child.getRight() - child.getLeft();
                    } else {
                        lp.height = child.getBottom() - child.getTop();
                    }
                }
                child.setLayoutParamsForDynamicResize(lp);
            }
        }

        /**
         * Resize and when reaching either minimum or maximum size, hide the involved widget.
         *
         * @param offset          Offset to resize by; only its sign counts when directSelection is true.
         * @param directSelection True to move to the bound selected by the sign of offset, false to snap from
         *                        the given offset to a bound or back depending on the current size.
         * @return false if there was no view to resize, true if the resize operation took place (or started).
         */
        boolean animateResize(int offset, boolean directSelection) {
            // Marking Finishing first makes ResizeController reject further steps until finish
            // runs. oldState tells whether resizeDirect had already moved the neighbour.
            final ResizeState oldState = state;
            state = ResizeState.Finishing;

            selectView(offset);
            if (currentView == null) {
                // no view to resize
                setChildWeights((LinearLayout) container.getParent(), false);
                state = ResizeState.Finished;
                return false;
            }

            // Read before the offset is recomputed. It drives both the snap decision and the share
            // of the animation time.
            final float fraction = currentRatio();
            final int targetOffset;
            if (directSelection) {
                if (offset >= 0) {
                    targetOffset = bounds.max;
                } else {
                    targetOffset = bounds.min;
                }
                // Continues from the current size so the animation does not jump. Example:
                // startSize 200 and current size 120 give offset 80.
                if (fraction != 1f || oldState == ResizeState.Resizing) {
                    // already partly resized: continue from the current size
                    offset = startSize - sizeOfView(currentView);
                }
            } else {
                // Clamped into the neighbour's range. Example: offset 300 with bounds [0, 200]
                // becomes 200.
                offset = Math.min(Math.max(offset, bounds.min), bounds.max);
                if (offset >= 0) {
                    // neighbour shrinks
                    if (fraction < container.getContext().getResources().getInteger(ResourceIdsSecondary.neighbourHideThreshold) / 100f) {
                        targetOffset = bounds.max; // hide the neighbour
                    } else {
                        targetOffset = 0;
                    }
                } else {
                    // neighbour grows
                    if (fraction > container.getContext().getResources().getInteger(ResourceIdsSecondary.neighbourShowThreshold) / 100f) {
                        targetOffset = bounds.min; // show the neighbour fully
                    } else {
                        targetOffset = 0;
                    }
                }
            }
            // Only moves that end in hiding or showing the neighbour are recorded for undo.
            // Snapping back to offset zero leaves the stack unchanged.
            if (targetOffset != 0) {
                // both in & out will use a stack entry next time the return button is pressed
                owner.backStack.push(new BackStackEntry("visibility", (String)currentView.getTag()));
                owner.onReset();
            }

            // The final visibility comes from the LayoutParams size. Zero hides the neighbour and
            // restores its frame bounds; anything else keeps it visible. Weights are then
            // restored, and Finished lets ensureSession open a new session.
            final Runnable finish = new Runnable() {

                @Override
                public void run() {
                    if (getSize(currentView) == 0) {
                        owner.setWidgetVisibility(currentView, (String)currentView.getTag(), View.GONE, false);
                        restoreRect(currentView, currentRect);
                    } else {
                        owner.setWidgetVisibility(currentView, (String)currentView.getTag(), View.VISIBLE, false);
                    }
                    setChildWeights((LinearLayout) container.getParent(), false);
                    container.getParent().requestLayout();
                    state = ResizeState.Finished;
                }
            };
            // Animates only when there is distance to cover and system animations are enabled.
            // Otherwise finish runs at once with the sizes as they stand.
            if (targetOffset != offset && AnimationUtils.areAnimationsEnabled(container.getContext())) {
                // build transition using x% of duration where x=the not transitioned part
                final float fractionLeft;
                if (directSelection) {
                    fractionLeft = 1f;
                } else if (targetOffset <= offset) {
                    fractionLeft = 1f - fraction;
                } else {
                    fractionLeft = fraction;
                }
                // The cast truncates toward zero, so a very small share can give a zero duration.
                int duration = (int) (owner.animationDuration * fractionLeft);
                ValueAnimator animator = ValueAnimator.ofInt(offset, targetOffset);
                animator.setDuration(duration);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Each animation frame applies the interpolated offset to both frame and
                        // neighbour.
                        applyOffset((Integer) animation.getAnimatedValue());
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        finish.run();
                    }
                });
                animator.start();
                // record the final visibility right away
                if (sizeOfView(currentView) - targetOffset <= 0) {
                    owner.visibilities.put((String)currentView.getTag(), View.GONE);
                } else {
                    owner.visibilities.put((String)currentView.getTag(), View.VISIBLE);
                }
            } else {
                // Immediate
                finish.run();
            }
            // Returns true even while the animator is still running.
            return true;
        }

        ResizeState getState() {
            return state;
        }

        /**
         * Resizes to the given offset without animation.
         */
        boolean resizeDirect(int offset) {
            // Resizing makes a later animateResize with directSelection continue from the current
            // size.
            state = ResizeState.Resizing;
            selectView(offset);
            if (currentView == null) {
                // no view to resize
                setChildWeights((LinearLayout) container.getParent(), false);
                state = ResizeState.Finished;
                return false;
            }

            // The offset is clamped and applied without changing visibility or the back stack. The
            // session stays open until animateResize finishes it.
            offset = Math.min(Math.max(offset, bounds.min), bounds.max);
            applyOffset(offset);
            return true;
        }
    }

    /**
     * Connects a child widget's navigation to the shared back stack. onReset pushes a navigation
     * entry for the tag and onRefresh removes the first equal one.
     */
    private class NavigationCallback extends WidgetFragment.BackStackListener {

        private final String tag;

        @Override
        public void onRefresh() {
            // Matching relies on BackStackEntry.equals, which compares type and tag.
            backStack.removeFirstOccurrence(new BackStackEntry("navigation", tag));
            WidgetLayoutFragment.this.onRefresh();
        }

        @Override
        public void onReset() {
            backStack.push(new BackStackEntry("navigation", tag));
            WidgetLayoutFragment.this.onReset();
        }

        NavigationCallback(String tag) {
            this.tag = tag;
        }
    }

    /**
     * One undo step. The type is either visibility or navigation, and the tag is the widget tag.
     * It is saved to JSON in instance state and rebuilt by fromJson.
     */
    private static class BackStackEntry extends WidgetFragment.NavigationEntry {

        private final String tag;

        public static BackStackEntry fromJson(String json) throws JSONException {
            JSONObject job = new JSONObject(json);
            // getString throws JSONException when a key is missing. onCreate logs the entry and
            // skips it.
            return new BackStackEntry(job.getString("type"), job.getString("widgetFragmentTag"));
        }

        public boolean isVisibilityEntry() {
            return "visibility".equals(type);
        }

        public String toJson() throws JSONException {
            JSONObject job = new JSONObject();
            job.put("type", type);
            job.put("widgetFragmentTag", tag);
            return job.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof BackStackEntry)) return false;
            BackStackEntry entry = (BackStackEntry)o;
            return CollectionUtils.equal(entry.type, type) && CollectionUtils.equal(entry.tag, tag);
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares, keeping the two consistent.
            return Arrays.hashCode(new Object[]{type, tag});
        }

        @Override
        public String toString() {
            StringBuilder buf = new StringBuilder(super.toString());
            buf.append('[');
            buf.append("type=").append(type);
            buf.append(',');
            buf.append("widgetFragmentTag=").append(tag);
            buf.append(']');
            return buf.toString();
        }

        BackStackEntry(String type, String tag) {
            super(type);
            this.tag = tag;
        }
    }

    /**
     * Child fragment shown in one frame. It finds its config in the parent by its own fragment tag
     * and shapes its corners and padding by position.
     */
    public static class WidgetPageFragment extends WidgetFragment {

        /**
         * Indexes 1, 2 and 3 are positions in the MaskLayout radii array. The last widget clears
         * the trailing pair for its axis.
         */
        private void applyCornerRadii(MaskLayout root, WidgetConfig config, boolean isLast, boolean horizontal) {
            if (config.getMargin() == 0) { // no corner radii without margin
                // A new float array is zero-filled, so all four radii become zero.
                root.setCornerRadii(new float[4]);
                return;
            }
            if (isLast) {
                // remove two outer corners
                float[] radii = root.getCornerRadii();
                if (horizontal) {
                    radii[1] = radii[2] = 0f;
                } else {
                    radii[2] = radii[3] = 0f;
                }
                root.setCornerRadii(radii);
            }
        }

        /**
         * Keeps the padding from the inflated layout, except that the top is zeroed when a label
         * exists and the trailing side is zeroed for the last widget.
         */
        private void applyPadding(View root, WidgetConfig config, boolean isLast, boolean horizontal) {
            if (!config.isBackground()) {
                // no padding at all when background is disabled
                root.setPadding(0, 0, 0, 0);
                return;
            }
            int top = root.getPaddingTop();
            int left = root.getPaddingLeft();
            int bottom = root.getPaddingBottom();
            int right = root.getPaddingRight();
            if (config.getLabel() != null) top = 0;
            if (isLast) {
                if (horizontal) {
                    right = 0;
                } else {
                    bottom = 0;
                }
            }
            root.setPadding(left, top, right, bottom);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Assumes the parent is a WidgetLayoutFragment. The lookup succeeds only if this
            // fragment's tag was made by tagFor for the current layout.
            WidgetLayoutFragment parent = (WidgetLayoutFragment)getParentFragment();
            config = parent.findWidgetByTag(getTag());
            View rootView = inflater.inflate(ResourceIdsTertiary.widgetPage, container, false);

            final boolean lastWidget = parent.isLastWidget(config);
            View outlineFrame = rootView.findViewById(ResourceIdsPrimary.widgetMask);
            if (outlineFrame instanceof MaskLayout) {
                applyCornerRadii((MaskLayout)outlineFrame, config, lastWidget, parent.isCurrentHorizontal());
            }
            applyPadding(rootView, config, lastWidget, parent.isCurrentHorizontal());
            return rootView;
        }
    }


    /**
     * Bundle keys for the state saved in onSaveInstanceState and read back in onCreate.
     */
    private static final String ARG_KEY_BACK_STACK = "se.evrivik.lib.mfr.WidgetLayout.BackStack";
    private static final String ARG_KEY_VIEW_IDS = "se.evrivik.lib.mfr.WidgetViewIds";
    private static final String ARG_KEY_VISIBILITIES = "se.evrivik.lib.mfr.WidgetVisibilities";
    /**
     * Widget tag to generated view id. It is saved with the instance so recreated frames get the
     * same container ids and restored child fragments find their containers.
     */
    private final HashMap <String, Integer> viewIds = new HashMap<>();
    /**
     * Keeps track of widget visibilities by tag, also while a visibility change is still being animated.
     */

    private final HashMap<String, Integer> visibilities = new HashMap<>();
    /**
     * Visibility and navigation changes, undone one by one when the user presses back.
     */
    private final ArrayDeque backStack = new ArrayDeque();
    /**
     * Duration in milliseconds for the full resize and fade animations. Partial resizes use a
     * share of it.
     */
    private int animationDuration = 250;

    /**
     * Contains layout information when device is in portrait mode.
     */
    private WidgetPlugin.Layout portraitLayout;

    /**
     * Contains layout information when device is in landscape mode.
     */
    private WidgetPlugin.Layout landscapeLayout;

    /**
     * Dispatches a back signal to the widget specified by the tag.
     *
     * @return true if the widget handled the back.
     */
    private boolean dispatchBack(String widgetTag) {
        // Every child fragment is added as a WidgetPageFragment in onViewCreated.
        WidgetFragment wf = (WidgetPageFragment)getChildFragmentManager().findFragmentByTag(widgetTag);
        if (wf != null) {
            return wf.handleBackPressed();
        }
        return false;
    }

    /**
     * Find siblings to the specified view, skipping widgets flagged as important.
     *
     * @param widgetTag     Tag of the widget around which to find neighbours.
     * @param parent        Parent view with all views to be searched.
     * @param vertical      Search among the widgets after the given one if true, else among those before it.
     * @return The neighbouring views, nearest first, or null if the widget is unknown.
     */
    private ArrayList<View> findNeighbours(String widgetTag, View parent, boolean vertical) {

        // Builds the tags of all widgets in layout order so a position can be found and stepped
        // from.
        WidgetPlugin.Layout layout = currentLayout();
        ArrayList<WidgetConfig> widgetConfigs = layout.getWidgets();
        ArrayList<String> widgetTags = new ArrayList<>();
        for (WidgetConfig widgetConfig : widgetConfigs) {
            widgetTags.add(tagFor(widgetConfig, layout));
        }
        int pos = widgetTags.indexOf(widgetTag);
        if (pos < 0) {
            Logger2.warn("Widget not found: " + widgetTag);
            return null;
        }
        ArrayList<View> foundViews = new ArrayList<>();
        // Example: for widgets A, B, C, D and tag B, true yields [C, D] and false yields [A].
        // Important widgets and those without a view are skipped, so the list may be empty.
        int increment = vertical ? 1 : -1;
        while (true) {
            // walk away from the widget in the requested direction
            pos += increment;
            if (pos < 0 || pos >= widgetTags.size()) break;
            WidgetConfig config = widgetConfigs.get(pos);
            if (config.isImportant()) continue; // widget is too important to be affected by this
            View view = parent.findViewWithTag(widgetTags.get(pos));
            if (view == null) continue;
            foundViews.add(view);
        }
        return foundViews;
    }

    /**
     * Estimates the frame's laid-out size as in a weighted LinearLayout. Fixed sizes plus spacing
     * are summed over visible widgets and the target, and the remaining container space is split
     * by weight. Returns null without a root view or when the frame matches no widget of the
     * current layout.
     */
    private Rect measureWidget(View widgetView) {
        View rootView = getView();
        if (rootView == null) return null;
        WidgetPlugin.Layout layout = currentLayout();
        WidgetConfig widgetConfig = null;
        // A collected sum of fixed spacing
        int constantSize = 0;
        // A collected sum of flexible spacing
        int weigth = 0;

        for (WidgetConfig config : layout.getWidgets()) {
            String widgetTag = tagFor(config, layout);
            View view = rootView.findViewWithTag(widgetTag);
            if (view == widgetView) {
                widgetConfig = config;
            } else if (view != null && visibilityFor(view, widgetTag) != View.GONE) {
                // widget that takes part in layout
            } else {
                continue; // widget that does not take up space in layout
            }
            // Spacing is added between participating widgets only, not before the first one.
            if (constantSize > 0 || weigth > 0) constantSize += getResources().getDimensionPixelSize(DimenRes.widgetSpacing);
            // add the fixed configured size
            constantSize += config.getSizePx(getResources());
            // Weights of the target and of visible widgets are summed for the share computed
            // below.
            weigth += config.getWeight();
        }
        if (widgetConfig != null) {
            final View view = rootView.findViewById(ResourceIdsPrimary.widgetContainer);
            final int viewSize;

            if (view != null) {
                if (isHorizontal(layout)) {
                    viewSize = view.getWidth();
                } else {
                    viewSize = view.getHeight();
                }
            } else {
                viewSize = 0;
            }
            int currentSize = widgetConfig.getSizePx(getResources());
            int weight = widgetConfig.getWeight();
            if (weight > 0) {
                // add the widget's share of the remaining space
                currentSize += (int)((viewSize - constantSize) * weight / (double)weigth);
            }
            final int width;
            final int height;
            if (isHorizontal(layout)) {
                height = view != null ? view.getHeight() : 0;
                width = currentSize;
            } else {
                height = currentSize;
                width = view != null ? view.getWidth() : 0;
            }
            // AT_MOST lets the frame be smaller than the estimate but never larger.
            widgetView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            Rect measured = new Rect(0, 0, widgetView.getMeasuredWidth(), widgetView.getMeasuredHeight());
            ViewGroup.LayoutParams lp = widgetView.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                // The measured rect is inset by the frame's margins on each side.
                measured.top += mlp.topMargin;
                measured.left += mlp.leftMargin;
                measured.bottom -= mlp.bottomMargin;
                measured.right -= mlp.rightMargin;
            }
            return measured;
        }
        return null;
    }

    /**
     * Returns 0 for a widget without weight. Otherwise non-important widgets earlier in the layout
     * set 4 (horizontal) or 1 (vertical), and later ones set 8 or 2. Example: vertical A, B, C
     * with B selected gives 1 | 2 = 3.
     */
    private int expandableMask(WidgetConfig config, WidgetPlugin.Layout layout) {
        if (config.getWeight() == 0) return 0;
        int mask = 0;
        boolean pastSelectedWidget = true; // start condition
        for (WidgetConfig wc : layout.getWidgets()) {
            if (wc == config) {
                pastSelectedWidget = false;
                continue;
            }
            if (wc.isImportant()) continue;
            // one bit for each side of the widget that has a resizable neighbour
            mask |= pastSelectedWidget ? isHorizontal(layout)? 4 : 1 : isHorizontal(layout)? 8 : 2;
        }
        return mask;
    }

    /**
     * Chosen by the resource configuration's orientation, so each rotation switches between the
     * two layouts.
     */
    private WidgetPlugin.Layout currentLayout() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? landscapeLayout : portraitLayout;
    }

    /**
     * @return The widget configuration that produced the given tag
     */
    private WidgetConfig findWidgetByTag(String widgetTag) {
        WidgetPlugin.Layout layout = currentLayout();
        for (WidgetConfig config : layout.getWidgets()) {
            String tag = tagFor(config, layout);
            if (widgetTag.equals(tag)) return config;
        }
        return null;
    }

    /**
     * Generates a common tag for all participating fragments.
     * <p>This method is deterministic so that when the device reorients and the fragments are recreated from
     * scratch, the previous fragment is found again by its tag.
     */
    private String tagFor(WidgetConfig config, WidgetPlugin.Layout layout) {
        // Counts earlier widgets with the same plugin id and view type, so duplicates get 0, 1,
        // and so on. The stop uses identity, so the config must come from this layout's list.
        int count = 0;
        for (WidgetConfig wc : layout.getWidgets()) {
            if (wc == config) break;
            if (sameWidget(wc, config)) count++;
        }
        return String.format(Locale.US, "WidgetFragmentTag_%s_%d_%d", config.getPluginId(), config.getViewType(), count);
    }

    /**
     * Generate or restore an id for the widget tag.
     * This id is used as the container of the child page fragment.
     */
    private int viewIdFor(String widgetTag) {
        // Generated once per tag and then reused, including ids restored from saved state.
        Integer ret = viewIds.get(widgetTag);
        if (ret == null) {
            ret = IdGenerator.generateId();
            viewIds.put(widgetTag, ret);
        }
        return ret;
    }

    /**
     * Returns the recorded visibility of a widget, recording the view's own visibility on first use.
     *
     * @return The currently used visibility.
     */
    private int visibilityFor(View view, String widgetTag) {
        // The recorded value wins over the view's actual visibility once stored, including targets
        // of running animations.
        Integer visibility = visibilities.get(widgetTag);
        if (visibility == null) {
            visibility = view.getVisibility();
            visibilities.put(widgetTag, visibility);
        }
        return visibility;
    }

    /**
     * Determine whether the two widgets have the same plugin and view type.
     */
    private boolean sameWidget(WidgetConfig c1, WidgetConfig c2) {
        if (!c1.getPluginId().equals(c2.getPluginId())) return false;
        return c1.getViewType() == c2.getViewType();
    }

    private boolean isCurrentHorizontal() {
        return isHorizontal(currentLayout());
    }

    private static boolean isHorizontal(WidgetPlugin.Layout layout) {
        return layout.getAxis() == WidgetPlugin.Layout.Axis.Horizontal;
    }

    private boolean isLastWidget(WidgetConfig config) {
        WidgetPlugin.Layout layout = currentLayout();
        return config == layout.getWidgets().get(layout.getWidgets().size() - 1);
    }

    /**
     * Either layout counts if its orientation equals the mode or is Any.
     */
    private boolean hasModeLayout(WidgetPlugin.Layout.Orientation mode) {
        boolean result = false;

        if (landscapeLayout != null) {
            result = landscapeLayout.getOrientation() == mode
                    | landscapeLayout.getOrientation() == WidgetPlugin.Layout.Orientation.Any;
        }
        if (portraitLayout != null) {
            result |= portraitLayout.getOrientation() == mode
                   | portraitLayout.getOrientation() == WidgetPlugin.Layout.Orientation.Any;
        }

        return result;
    }

    /**
     * Sets the visibility of a widget frame, optionally animated, and records it.
     */
    private void setWidgetVisibility(final View target, String widgetTag, int visibility, boolean animate) {
        // Hiding sets GONE when the fade ends; showing sets VISIBLE when it starts. The map below
        // is updated at once in both cases.
        if (animate && AnimationUtils.areAnimationsEnabled(getContext())) {
            if (visibility == View.GONE) {
                AnimatorSet animatorSet = AnimationUtils.createFadeScaleAnimator(target, animationDuration, false);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        target.setVisibility(View.GONE);
                    }
                });
                animatorSet.start();
            } else {
                AnimatorSet animatorSet = AnimationUtils.createFadeScaleAnimator(target, animationDuration, true);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        target.setVisibility(View.VISIBLE);
                    }
                });
                animatorSet.start();
            }
        } else {
            target.setVisibility(visibility);
        }
        visibilities.put(widgetTag, visibility);
    }

    /**
     * Flips the recorded visibility without animation. isChecked uses it to undo a visibility
     * entry.
     */
    private void toggleWidget(String tag) {
        View rootView = getView();
        if (rootView == null) return;
        View view = rootView.findViewWithTag(tag);
        if (view == null) return;
        int visibility = visibilityFor(view, tag);
        visibility = visibility == View.VISIBLE ? View.GONE : View.VISIBLE;
        setWidgetVisibility(view, tag, visibility, false);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WidgetPlugin plugin = getPlugin();
        // Without a plugin, the fragment pops itself and leaves both layouts null.
        if (plugin == null) {
            popToBackStackTag();
            return;
        }
        this.portraitLayout = plugin.getLayout(WidgetPlugin.Layout.Orientation.Portrait);
        this.landscapeLayout = plugin.getLayout(WidgetPlugin.Layout.Orientation.Landscape);
        // Each missing orientation falls back to the other, so if either layout exists,
        // currentLayout never returns null.
        if (this.portraitLayout == null) {
            this.portraitLayout = this.landscapeLayout;
        } else if (this.landscapeLayout == null) {
            this.landscapeLayout = this.portraitLayout;
        }
        if (savedInstanceState != null) {
            // The instanceof checks skip a missing or differently typed value.
            Object obj = savedInstanceState.getSerializable(ARG_KEY_VIEW_IDS);
            if (obj instanceof HashMap) {
                HashMap <String, Integer> propValue = (HashMap <String, Integer>) obj;
                viewIds.putAll(propValue);
            }
            obj = savedInstanceState.getSerializable(ARG_KEY_VISIBILITIES);
            if (obj instanceof HashMap) {
                HashMap <String, Integer> propValue = (HashMap <String, Integer>) obj;
                visibilities.putAll(propValue);
            }
            ArrayList<String> backStackArrayList = savedInstanceState.getStringArrayList(ARG_KEY_BACK_STACK);
            if (backStackArrayList != null) {
                for (String json : backStackArrayList) {
                    try {
                        // Appending at the tail keeps the newest-first order in which the entries
                        // were saved.
                        backStack.add(BackStackEntry.fromJson(json));
                    } catch (JSONException e) {
                        Logger2.error("Failed restoring backstack entry from JSON: " + json, e);
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WidgetPlugin.Layout layout = currentLayout();
        View rootView = inflater.inflate(ResourceIdsTertiary.widgetLayout, container, false);
        LinearLayout panel = rootView.findViewById(ResourceIdsPrimary.widgetContainer);
        // The panel orientation follows the layout axis, which isCurrentHorizontal and
        // setChildWeights read back.
        panel.setOrientation(isHorizontal(layout) ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

        for (WidgetConfig config : layout.getWidgets()) {
            View childView = inflater.inflate(ResourceIdsTertiary.widgetFrame, panel, false);
            // Only WidgetFrameLayout children are added, which the cast in setChildWeights depends
            // on.
            if (!(childView instanceof WidgetFrameLayout)) {
                Logger2.warn("Layout for widget must be an instance of WidgetFrameLayout but was: "
                        + String.valueOf(childView.getClass()));
                continue;
            }
            String tag = tagFor(config, layout);
            int viewId = viewIdFor(tag);

            WidgetFrameLayout frameLayout = (WidgetFrameLayout) childView;
            frameLayout.applyWidgetInfo(config, layout.getAxis(), isLastWidget(config));
            frameLayout.setExpandableDirectionsMask(expandableMask(config, layout));
            frameLayout.setVisibilityOperationHandler(new ResizeController(tag));
            frameLayout.setTag(tag);
            // The recorded visibility overrides the inflated default, so hidden widgets stay
            // hidden after recreation.
            frameLayout.setVisibility(visibilityFor(frameLayout, tag));

            panel.addView(frameLayout);
            // ensure IDs match on restore
            frameLayout.getWidgetView().setId(viewId);
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(ARG_KEY_VIEW_IDS, viewIds);
        outState.putSerializable(ARG_KEY_VISIBILITIES, visibilities);
        // Nothing is stored when the stack is empty; onCreate accepts a missing list.
        if (!backStack.isEmpty()) {
            ArrayList<String> backStackArrayList = new ArrayList<>();
            for (Object o : backStack) {
                BackStackEntry entry = (BackStackEntry) o;
                try {
                    backStackArrayList.add(entry.toJson());
                } catch (JSONException e) {
                    Logger2.error("Failed storing backstack entry as JSON: " + entry, e);
                }
            }
            outState.putStringArrayList(ARG_KEY_BACK_STACK, backStackArrayList);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WidgetPlugin.Layout layout = currentLayout();
        FragmentManager fm = getChildFragmentManager();
        // Starts as all existing child fragments. Reused ones are taken out, and whatever remains
        // does not belong to the current layout.
        ArrayList<Fragment> childFragments = new ArrayList<>(fm.getFragments());
        FragmentTransaction tx = fm.beginTransaction();
        for (WidgetConfig config : layout.getWidgets()) {
            String tag = tagFor(config, layout);
            WidgetPageFragment wf = (WidgetPageFragment)fm.findFragmentByTag(tag);
            if (wf == null) {
                wf = new WidgetPageFragment();
                wf.setArguments(config.toBundle());
                tx.add(viewIdFor(tag), wf, tag);
            } else {
                // do not remove fragment sub-tree
                childFragments.remove(wf);
            }
            // Set on new and reused fragments alike, because a restored fragment arrives without
            // one.
            wf.setListener(new NavigationCallback(tag));
        }
        for (Fragment fragment : childFragments) {
            // remove all widgets that are not the current ones
            tx.remove(fragment);
        }
        tx.commit();
    }

    /**
     * Undoes the newest back-stack entry and returns true: a visibility entry flips the widget,
     * and a navigation entry sends back to that widget. With an empty stack, visible widgets are
     * offered the back press in layout order, and the first that handles it wins.
     */
    @Override
    public boolean isChecked() {
        final boolean ret;
        if (!backStack.isEmpty()) {
            BackStackEntry entry = (BackStackEntry) backStack.pop();
            onRefresh();
            if (entry.isVisibilityEntry()) {
                toggleWidget(entry.tag);
            } else { // navigation entry
                dispatchBack(entry.tag);
            }
            ret = true;
        } else {
            // don't have an opinion here, see if some child widget has..
            View rootView = getView();
            if (rootView == null) return super.isChecked();
            WidgetPlugin.Layout layout = currentLayout();
            for (WidgetConfig config : layout.getWidgets()) {
                String tag = tagFor(config, layout);
                View view = rootView.findViewWithTag(tag);
                if (visibilityFor(view, tag) != View.VISIBLE) continue;
                if (dispatchBack(tag)) return true;
            }
            ret = super.isChecked();
        }
        return ret;
    }

    @Override
    public int getRequestCode() {
        // -1 when layouts cover both landscape and portrait. Otherwise the value depends only on
        // whether a landscape-capable layout exists.
        return (hasModeLayout(WidgetPlugin.Layout.Orientation.Landscape) && hasModeLayout(WidgetPlugin.Layout.Orientation.Portrait)) ? -1
                : hasModeLayout(WidgetPlugin.Layout.Orientation.Landscape) ? 6
                : 7;
    }
}
