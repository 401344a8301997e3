/*
 * Row of inflated buttons, one per index from minIndex to maxIndex inclusive, with the button at
 * currentIndex shown as selected. Changing the range adds or removes children and rebuilds a map
 * from index to view ID. Generated IDs are reused per index, so saved view state still matches
 * after the view is recreated. A click is resolved by remembering the x coordinate from the raw
 * touch stream and finding the child under it. Range, selection and ID map go through a Parcel,
 * and with no background a thin horizontal line is drawn behind the buttons.
 */
package se.evrivik.lib.mfr.widget;

import app.media.IdGenerator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;

import se.evrivik.lib.mapfragment.ColorRes;
import se.evrivik.lib.mapfragment.DimenRes;
import se.evrivik.lib.mapfragment.ResourceIdsTertiary;
import logging.Logger2;

/**  * This is a carousel navigator layout component that shows a row of buttons, one for each carousel item
 */

public class CarouselNavigator extends LinearLayout {
    /**
     * Maps each index (boxed Integer) to the view ID of its button; rebuilt from child order after
     * every updateButtons call and carried through saved state.
     */
    private final HashMap buttonIds = new HashMap();

    private int lineThickness;

    private OnSelectionChangeListener selectionListener;

    private int currentIndex;

    private int maxIndex;

    private int minIndex;

    private Paint linePaint;

    /**
     * x of the last down event, and pressUpX of the last up event, or -1 once consumed or
     * cancelled; onClick prefers the up position.
     */
    private int pressDownX;

    private int pressUpX;

    public CarouselNavigator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * Returns 0 when the index has no stored ID, which resolveViewId treats as a request for a new
     * one.
     */
    private int getStoredViewId(int index) {
        Object result = buttonIds.get(index);
        if (result == null) {
            return 0;
        } else {
            return (int) result;
        }
    }

    private int resolveViewId(int index) {
        int id = getStoredViewId(index);
        if (id > 0) {
            // Reuse the previous ID
            return id;
        } else {
            return IdGenerator.generateViewId();
        }
    }

    private void initialize() {
        lineThickness = getResources().getDimensionPixelSize(DimenRes.carousel_navigator_line_height);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(getBgColor());
        linePaint.setStyle(Paint.Style.FILL);
        setWillNotDraw(false);
        setupTouchListeners();
    }

    private int getButtonCount() {
        // Inclusive range, so min 2 and max 5 gives 4 buttons; the count is zero or negative when
        // max is below min.
        return maxIndex - minIndex + 1;
    }

    private void setupTouchListeners() {
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only records positions and returns false, so the normal click handling still
                // runs and calls onClick below.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {
                        pressDownX = (int) event.getX();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        pressUpX = (int) event.getX();
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        pressDownX = -1;
                        pressUpX = -1;
                        break;
                    }
                }
                return false;

            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = pressUpX;
                if (pos == -1) {
                    pos = pressDownX;
                }
                if (pos == -1) {
                    Logger2.warn("onClick() without prior up or down event!?");
                } else {
                    // Only the x coordinate is tested, against the child's own vertical center, so
                    // a tap at any height selects the button column it falls in.
                    Rect rect = new Rect();
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        child.getHitRect(rect);
                        if (rect.contains(pos, rect.centerY())) {
                            // Child i always stands for index minIndex + i, the same layout
                            // updateButtons builds.
                            setCurrentIndex(minIndex + i);
                            break;
                        }
                    }
                }
                // Clear the values to prevent unintended reuse
                pressDownX = -1;
                pressUpX = -1;
            }
        });
    }

    private void updateButtons() {
        int syncCount = getChildCount();
        // A negative count from an inverted range is treated as zero buttons.
        int requiredCount = Math.max(0, getButtonCount());
        if (syncCount < requiredCount) {
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            for (int i = syncCount; i < requiredCount; i++) {
                // Inflated without attaching, so the ID and selection can be set before addView
                // appends the button at the end.
                View button = mInflater.inflate(getButtonLayout(), this, false);
                button.setId(resolveViewId(minIndex + i));
                button.setSelected(false);
                addView(button);
            }
        } else if (syncCount > requiredCount) {
            // Remove the first views
            removeViews(0, syncCount - requiredCount);
        }
        // Rebuilt from scratch after any add or remove, so the map holds exactly one entry per
        // current child, keyed by minIndex + position.
        buttonIds.clear();
        for (int i = 0; i < requiredCount; i++) {
            View button = getChildAt(i);
            buttonIds.put(minIndex + i, button.getId());
        }
    }

    protected int getBgColor() {
        return getResources().getColor(ColorRes.carousel_navigator_background);
    }

    protected int getButtonLayout() {
        return ResourceIdsTertiary.carousel_navigator_button;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getMaxIndex() {
        return maxIndex;
    }

    public int getMinIndex() {
        return minIndex;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getBackground() == null) {
            // Centers the line vertically; e.g. height 24 and thickness 4 draws it from y 10 to
            // 14, and a view shorter than the line starts it at 0.
            float y = Math.max(0, (getHeight() - lineThickness) / 2.0f);
            canvas.drawRect(0, y, getWidth(), y + lineThickness, linePaint);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int itemWidth = getContext().getResources().getDimensionPixelSize(DimenRes.carousel_navigator_button_width);
        // Width becomes exactly the smaller of the offered size and button count times the button
        // width, so five 20 px buttons in a 300 px slot measure 100 px.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                Math.min(MeasureSpec.getSize(widthMeasureSpec), getButtonCount() * itemWidth),
                MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        CarouselNavigator.SavedState customState = (CarouselNavigator.SavedState) state;
        // IDs must be restored before the range setters run, because updateButtons inflates
        // missing buttons through resolveViewId and then clears and rebuilds the map.
        buttonIds.clear();
        buttonIds.putAll(customState.ids);
        setMinIndex(customState.minIndex);
        setMaxIndex(customState.maxIndex);
        setCurrentIndex(customState.currentIndex);
        super.onRestoreInstanceState(customState.getSuperState());
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        return new CarouselNavigator.SavedState(superState, minIndex, maxIndex, currentIndex, buttonIds);
    }

    /**
     * Set the current index
     *
     * @param index The current index to set
     */
    public void setCurrentIndex(int index) {
        int prevIndex = currentIndex;
        // Clamped into the range; e.g. with 0..4 an index of 7 becomes 4 and -2 becomes 0.
        currentIndex = Math.min(maxIndex, Math.max(minIndex, index));
        // Runs first so the child count matches the range before selection flags are applied.
        updateButtons();
        for (int i = 0; i < getChildCount(); i++) {
            View button = getChildAt(i);
            button.setSelected(minIndex + i == currentIndex);
        }
        // Only real changes reach the listener; clicking the selected button again, or a clamp
        // back to the same value, is silent.
        if (currentIndex != prevIndex && selectionListener != null) {
            selectionListener.onSelectionChanged(this);
        }
    }

    /**
     * Set the maximum index
     *
     * @param index The max index to set
     */
    public void setMaxIndex(int index) {
        if (index != maxIndex) {
            maxIndex = index;
            updateButtons();
        }
    }

    /**
     * Set the min index
     *
     * @param index The min index to set
     */
    public void setMinIndex(int index) {
        if (index != minIndex) {
            minIndex = index;
            updateButtons();
        }
    }

    /**
     * Set the selection change listener
     *
     * @param listener The change listener to set
     */
    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        this.selectionListener = listener;
    }

    /**  * This is the callback to receive selection changes
     */
    public interface OnSelectionChangeListener {
        void onSelectionChanged(CarouselNavigator nav);
    }

    public static class SavedState extends View.BaseSavedState {
        public static final Creator<CarouselNavigator.SavedState> CREATOR =
                new Creator<CarouselNavigator.SavedState>() {
                    @Override
                    public CarouselNavigator.SavedState createFromParcel(Parcel source) {
                        return new CarouselNavigator.SavedState(source);
                    }

                    @Override
                    public CarouselNavigator.SavedState[] newArray(int size) {
                        return new CarouselNavigator.SavedState[size];
                    }
                };

        private final int currentIndex;

        private final int maxIndex;

        private final int minIndex;

        private final HashMap ids;

        @Override
        public String toString() {
            String text = "Navigator.SavedState{" +
                    Integer.toHexString(System.identityHashCode(this))
                    + " minIndex=" + minIndex +
                    " maxIndex=" + maxIndex +
                    " currentIndex=" + currentIndex +
                    " ids=" + ids;
            return text + "}";
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Field order here must match the Parcel constructor: min, max, current, then the map.
            super.writeToParcel(out, flags);
            out.writeInt(minIndex);
            out.writeInt(maxIndex);
            out.writeInt(currentIndex);
            out.writeMap(ids);
        }

        SavedState(Parcelable superState, int minIndex, int maxIndex, int currentIndex, HashMap ids) {
            super(superState);
            this.minIndex = minIndex;
            this.maxIndex = maxIndex;
            this.currentIndex = currentIndex;
            this.ids = ids;
        }

        private SavedState(Parcel in) {
            super(in);
            minIndex = in.readInt();
            maxIndex = in.readInt();
            currentIndex = in.readInt();
            ids = new HashMap();
            // Map entries are read with the system class loader, which covers the boxed Integer
            // keys and values written by writeMap.
            in.readMap(ids, ClassLoader.getSystemClassLoader());
        }
    }
}
