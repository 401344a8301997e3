/*
 * A horizontal or vertical row of buttons for the indexes minIndex to maxIndex, in one of three
 * kinds: scene, accessibility or regular tab, chosen by the scenes and accessibilityMode flags.
 * Child at position i carries tag minIndex + i, and buttonIds maps that absolute index to the view
 * id, so ids can be saved, restored and reused when buttons are rebuilt. The bar takes touches
 * itself: a down and up within the touch slop counts as a click at the down x, which reaches the
 * child's shared click listener, which calls setCurrentIndex. That call clamps the index, syncs
 * the buttons, marks the selection and notifies the listener. During layout, all button texts are
 * shrunk to one common size that fits. Set the flags and plugin ids before
 * setMinIndex/setMaxIndex, since those calls create the buttons.
 */
package se.evrivik.lib.mfr.widget;

import app.media.IdGenerator;
import logging.Logger2;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import se.evrivik.lib.mapfragment.DimenRes;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mapfragment.ResourceIdsTertiary;

/**
 * A bar of buttons for selecting plugins or scenes.
 */
public class WidgetTabBar extends LinearLayout
{
    public interface OnSelectionChangeListener
    {
        /**
         * Called when the selected value has changed.
         *
         * @param tp The TabBar whose selection has changed.
         */
        void onSelectionChanged(WidgetTabBar tp);
    }

    public static class SavedState
            extends BaseSavedState
    {
        /**
         * Rebuilds the state from a parcel through the private constructor, which reads the fields
         * in the order writeToParcel wrote them.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>()
        {
            @Override
            public SavedState createFromParcel(Parcel in)
            {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size)
            {
                return new SavedState[size];
            }
        };

        /**
         * Maps each absolute button index to its view id, as in the bar's buttonIds.
         */
        final private HashMap ids;
        final private int    minIndex;
        final private int    maxIndex;
        final private int    currentIndex;

        @Override
        public String toString()
        {
            String text = "WidgetTabBar.SavedState{" +
                    Integer.toHexString(System.identityHashCode(this)) +
                    " minIndex=" + minIndex +
                    " maxIndex=" + maxIndex +
                    " currentIndex=" + currentIndex +
                    " ids=" + ids;

            return text + "}";
        }

        @Override
        public void writeToParcel(Parcel destination, int flags)
        {
            super.writeToParcel(destination, flags);

            // The fields are written in the order min, max, current, then the id map. The Parcel
            // constructor must read them in exactly this order.
            destination.writeInt(minIndex);
            destination.writeInt(maxIndex);
            destination.writeInt(currentIndex);
            destination.writeMap(ids);
        }

        /**
         * Constructor called from {@link WidgetTabBar#onSaveInstanceState()}
         */
        SavedState(Parcelable superState, int minIndex, int maxIndex, int currentIndex, HashMap ids)
        {
            super(superState);

            this.minIndex = minIndex;
            this.maxIndex = maxIndex;
            this.currentIndex = currentIndex;
            this.ids = ids;
        }

        /**
         * Constructor called from {@link #CREATOR}
         */
        private SavedState(Parcel in)
        {
            super(in);

            minIndex = in.readInt();
            maxIndex = in.readInt();
            currentIndex = in.readInt();

            this.ids = new HashMap<Integer, Integer>();
            // The map holds only Integer keys and values, which the system class loader can
            // resolve.
            in.readMap(this.ids, ClassLoader.getSystemClassLoader());
        }
    }

    /**
     * Ids of created buttons.
     */
    final private HashMap buttonIds = new HashMap<Integer, Integer>();
    /**
     * Plugin IDs of created buttons.
     */
    final private HashMap pluginIds = new HashMap<Integer, String>();
    /**
     * Touch positions in the bar's coordinates. resetTouch sets both to (-1, -1) to mean no point
     * recorded.
     */
    final private Point   downPoint = new Point();
    final private Point   upPoint   = new Point();

    private OnClickListener        buttonClickListener;
    private OnSelectionChangeListener selectionChangeListener;

    /**
     * Value is true if the tab bar navigates between scenes.
     */
    private boolean scenes;
    /**
     * Value is true if running in accessibility mode.
     */
    private boolean accessibilityMode;

    private int minIndex;
    private int maxIndex;
    /**
     * Absolute index of the selected button, kept within minIndex to maxIndex by setCurrentIndex.
     */
    private int currentIndex;
    /**
     * Distance a touch may move between down and up and still count as a click.
     */
    private int touchSlop;

    public WidgetTabBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initTouchSlop(context);
    }

    /**
     * Returns 0 when no id is stored for the absolute index. getButtonIdAt treats that as a signal
     * to generate a new id.
     */
    private int getButtonId(int index)
    {
        final Integer id = (Integer) buttonIds.get(index);

        if (id != null) {
            return id;
        }

        return 0;
    }

    /**
     * Shrinks by 1 px per recursive step until text fits within maxWidth in every non-null paint,
     * or until minSize is reached. Example: size 20, minSize 12, text 110 px wide at size 20 and
     * maxWidth 100: it retries at 19, 18 and so on, and returns the first size where all paints
     * fit, or 12. Each paint's text size is set to the size tried last. With no non-null paints,
     * size comes back unchanged.
     */
    private float fitTextSize(
            float size,
            final float minSize,
            final int maxWidth,
            String text,
            Paint... paints
    )
    {
        if (size <= minSize) {
            return minSize;
        }

        for (Paint p : paints)
        {
            if (p == null) {
                continue;
            }

            p.setTextSize(size);

            if (p.measureText(text) > maxWidth) {
                return fitTextSize(size - 1, minSize, maxWidth, text, paints);
            }
        }

        return size;
    }

    /**
     * Simulates a click at the specified X coordinate
     *
     * @param x Horizontal position for virtual click.
     */
    private void clickAt(int x)
    {
        // Only x decides the hit: each child is tested at its own vertical centre. The first child
        // whose hit rect contains x is clicked. An x in a gap between children clicks nothing.
        final Rect r = new Rect();

        for (int i = 0; i < this.getChildCount(); i++)
        {
            View v = this.getChildAt(i);

            v.getHitRect(r);

            if (r.contains(x, r.centerY())) {
                v.performClick();
                return;
            }
        }
    }

    private View createAccessibilityButton(LayoutInflater inflater, int index)
    {
        final WidgetAccessibilityTabBarButton b = (WidgetAccessibilityTabBarButton) inflater.inflate(ResourceIdsTertiary.widget_a11y_tab_bar_button, this, false);
        // Reuses the id saved for this absolute index, if any, so a restored bar gets back the
        // same view ids.
        b.setId(getButtonIdAt(minIndex + index));
        b.setPluginId((String) pluginIds.get(index));
        b.loadPlugin();

        return b;
    }

    private View createSceneButton(LayoutInflater inflater, int index)
    {
        final WidgetSceneBarButton b = (WidgetSceneBarButton) inflater.inflate(ResourceIdsTertiary.widget_scene_button, this, false);
        b.setId(getButtonIdAt(minIndex + index));
        b.setPluginId((String) pluginIds.get(index));
        b.updateText();

        return b;
    }

    private View createTabButton(LayoutInflater inflater, int index)
    {
        final WidgetTabBarButton b = (WidgetTabBarButton) inflater.inflate(ResourceIdsTertiary.widget_tab_bar_button, this, false);
        b.setId(getButtonIdAt(minIndex + index));
        b.setPluginId((String) pluginIds.get(index));
        b.bindToPlugin();

        return b;
    }

    /**
     * Returns the stored id when it is positive; otherwise it asks IdGenerator for a new one.
     */
    private int getButtonIdAt(int index)
    {
        final int id = getButtonId(index);
        if (id > 0) {
            return id;
        }
        return IdGenerator.nextId();
    }

    private OnClickListener getButtonClickListener()
    {
        // Created once and shared by every button. Each button tells which index it stands for
        // through its Integer tag.
        if (buttonClickListener == null) {
            buttonClickListener = new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    final Object o = v.getTag();

                    if (o instanceof Integer) {
                        final int index = (Integer) o;
                        // Tags outside the current range are ignored. This can happen for a button
                        // that is being rebuilt.
                        if (index >= getMinIndex() && index <= getMaxIndex()) {
                            setCurrentIndex(index);
                        }
                    }
                }
            };
        }

        return buttonClickListener;
    }

    private int getButtonCount()
    {
        // Example: min 2, max 4 gives 3 buttons. If max is below min the result is zero or
        // negative, and updateButtons treats it as 0.
        return maxIndex - minIndex + 1;
    }

    private float getButtonMinimumTextSize()
    {
        // Scene mode takes precedence over accessibility mode when both flags are set.
        if (scenes) {
            return getResources().getDimensionPixelSize(
                    DimenRes.mfrSceneButton_textSizeMin);
        }
        else if (accessibilityMode) {
            return getResources().getDimensionPixelSize(
                    DimenRes.mfrAccessibilityTabButton_textSizeMin);
        }
        return getResources().getDimensionPixelSize(
                DimenRes.mfrTabButton_textSizeMin);
    }

    private TextView findTextView(View parent)
    {
        // Looks for a dedicated text child first. Button types that are themselves TextViews, such
        // as WidgetSceneBarButton, are used directly.
        TextView tv = (TextView) parent.findViewById(ResourceIdsPrimary.tabButtonText);
        if (tv == null && parent instanceof TextView) {
            tv = (TextView) parent;
        }
        return tv;
    }

    private void initTouchSlop(Context context)
    {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    private void maybeClick2()
    {
        if (downPoint.x == -1 || upPoint.x == -1) {
            Logger2.warn("maybeClick() without prior up or down event!?");
            return;
        }

        final int dx = upPoint.x - downPoint.x;
        final int dy = upPoint.y - downPoint.y;
        // Straight-line distance between the down and up points. Example: down (10,10), up (13,14)
        // gives 5, which counts as a click if the touch slop is above 5 px.
        final double d = Math.sqrt(dx * dx + dy * dy);

        if (d < touchSlop) {
            // The click goes to the down position, so a small drift before release does not change
            // which button is hit.
            clickAt(downPoint.x);
        }
    }

    private void resetTouch()
    {
        downPoint.set(-1, -1);
        upPoint.set(-1, -1);
    }

    /**
     * Updates the buttons in the tab menu.
     */
    private void updateButtons()
    {
        int currentButtons = this.getChildCount();
        int requiredButtons = Math.max(0, getButtonCount());

        // New buttons are appended at the end for positions currentButtons to requiredButtons-1.
        // Each starts unselected and carries its absolute index as its tag.
        if (currentButtons < requiredButtons) {
            // add buttons in range.
            final LayoutInflater inflater = LayoutInflater.from(getContext());

            View b;

            while (currentButtons < requiredButtons)
            {
                if (scenes) {
                    b = createSceneButton(inflater, currentButtons);
                }
                else if (accessibilityMode) {
                    b = createAccessibilityButton(inflater, currentButtons);
                }
                else {
                    b = createTabButton(inflater, currentButtons);
                }

                b.setSelected(false);
                b.setTag(minIndex + currentButtons);
                b.setOnClickListener(getButtonClickListener());

                this.addView(b);

                currentButtons++;
            }
        }
        else if (currentButtons > requiredButtons) {
            // remove surplus buttons from the start.
            this.removeViews(0, currentButtons - requiredButtons);
        }

        // Rebuilt from the children after every add or remove, because a change to minIndex shifts
        // each remaining child's index. Example: min 0, max 2 with three buttons, then
        // setMinIndex(1): the first child is removed and the other two are retagged 1 and 2.
        buttonIds.clear();

        for (int i = 0; i < requiredButtons; i++)
        {
            final View b = this.getChildAt(i);
            b.setTag(minIndex + i);
            buttonIds.put(minIndex + i, b.getId());
        }
    }

    public int getCurrentIndex()
    {
        return currentIndex;
    }

    public int getMaxIndex()
    {
        return maxIndex;
    }

    public int getMinIndex()
    {
        return minIndex;
    }

    public void setPluginIdAt(int index, String pluginId)
    {
        pluginIds.put(index, pluginId);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Once a down point has been recorded, the bar takes the rest of the gesture away from the
        // buttons, so its own onTouchEvent sees the up event.
        if (downPoint.x != -1) {
            return true;
        }
        else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);

        // collect the paints of a selected and a non selected button, so the text can be
        // measured in both styles.

        View v;
        TextView tv;

        // One paint from a selected button and one from an unselected button, because the two text
        // styles can measure differently. Either stays null if no button of that kind is found.
        TextPaint selectedText = null;
        TextPaint unselectedText = null;

        for (Object _id : buttonIds.values())
        {
            v = findViewById((Integer) _id);
            if (v == null) {
                continue;
            }

            tv = findTextView(v);
            if (tv == null) {
                continue;
            }

            if (v.isSelected() && selectedText == null) {
                selectedText = tv.getPaint();
            }
            else if (!v.isSelected() && unselectedText == null) {
                unselectedText = tv.getPaint();
            }

            if (selectedText != null && unselectedText != null) {
                break;
            }
        }

        final float minTextSize = getButtonMinimumTextSize();
        float bestTextSize = -1;
        float refTextSize = bestTextSize;

        int textFieldWidth;

        // find the best text size for all buttons.
        for (Object _id : buttonIds.values())
        {
            v = findViewById((Integer) _id);
            if (v == null) {
                continue;
            }

            tv = findTextView(v);
            if (tv == null) {
                continue;
            }

            // The first text view found sets the starting size. Later buttons only shrink it
            // further, so the longest label decides the size for all of them.
            if (bestTextSize == -1) {
                bestTextSize = tv.getTextSize();
                refTextSize = bestTextSize;
            }

            final String text = tv.getText().toString();
            textFieldWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();

            bestTextSize = fitTextSize(bestTextSize, minTextSize, textFieldWidth, text, selectedText, unselectedText);
        }

        // Sizes are written back only when shrinking happened. The -1 sentinel means no text view
        // was found, and then nothing is applied. requestLayout triggers another layout pass.
        if (bestTextSize != refTextSize) {
            for (Object _id : buttonIds.values())
            {
                v = findViewById((Integer) _id);
                if (v == null) {
                    continue;
                }

                tv = findTextView(v);
                if (tv == null) {
                    continue;
                }

                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, bestTextSize);
                tv.requestLayout();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        final SavedState ss = (SavedState) state;

        // The saved ids are restored before the range setters run, so buttons created by
        // updateButtons inside setMinIndex/setMaxIndex get their old ids back through
        // getButtonIdAt.
        buttonIds.clear();
        buttonIds.putAll(ss.ids);

        setMinIndex(ss.minIndex);
        setMaxIndex(ss.maxIndex);

        // Reapplies the selection to the rebuilt buttons. The listener fires only if this differs
        // from the index the bar held before restoring.
        setCurrentIndex(ss.currentIndex);

        super.onRestoreInstanceState(ss.getSuperState());
    }

    @Override
    protected Parcelable onSaveInstanceState()
    {
        final Parcelable superState = super.onSaveInstanceState();

        return new SavedState(superState, minIndex, maxIndex, currentIndex, buttonIds);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
        // The bar keeps only the down and up points. ACTION_CANCEL discards the gesture, so no
        // click happens.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downPoint.set((int) e.getX(), (int) e.getY());
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                resetTouch();
                break;
            }
            case MotionEvent.ACTION_UP: {
                upPoint.set((int) e.getX(), (int) e.getY());
                maybeClick2();
                resetTouch();
                break;
            }
        }

        // indicate that we've handled the touch event.
        return true;
    }

    public void setAccessibilityMode(boolean enabled)
    {
        accessibilityMode = enabled;
    }

    public void setCurrentIndex(int selectedIndex)
    {
        final int oldIndex = currentIndex;

        // Clamped into the range. Example: min 1, max 3, request 7 gives 3. If max is below min,
        // the result is max.
        currentIndex = Math.min(maxIndex, Math.max(minIndex, selectedIndex));

        // Makes sure the buttons match the current range before any child is marked selected.
        updateButtons();

        View v;

        for (int i = 0; i < this.getChildCount(); i++)
        {
            v = this.getChildAt(i);
            // Exactly the child at position currentIndex - minIndex is selected. This calls
            // setSelected on each child, which updates that child's own selection styling.
            v.setSelected(i == currentIndex - minIndex);
        }

        // The listener is notified only on an actual change, so setting the same index again stays
        // silent.
        if (currentIndex != oldIndex && selectionChangeListener != null) {
            selectionChangeListener.onSelectionChanged(this);
        }
    }

    public void setMaxIndex(int maxIndex)
    {
        // The buttons are rebuilt only when the value changes. This keeps repeated calls cheap and
        // leaves existing buttons in place.
        if (maxIndex != this.maxIndex) {
            this.maxIndex = maxIndex;
            updateButtons();
        }
    }

    public void setMinIndex(int minIndex)
    {
        if (minIndex != this.minIndex) {
            this.minIndex = minIndex;
            updateButtons();
        }
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener selectionChangeListener)
    {
        this.selectionChangeListener = selectionChangeListener;
    }

    public void setScenes(boolean scenes)
    {
        this.scenes = scenes;
    }
}
