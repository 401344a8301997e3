/*
 * Frame around one widget that sizes itself from a WidgetConfig, owns optional expand handles on
 * its four edges and routes touches to a gesture listener. onFinishInflate finds the handles and
 * the inner widget view. applyWidgetInfo then sets the config, axis and margin mode that
 * getLayoutParams and onMeasure read, and setExpandableDirectionsMask shows or hides the handles.
 * Directions are bits: 1 top, 2 bottom, 4 left, 8 right. Layout params set for a dynamic resize
 * take precedence over all config-based sizing.
 */
package se.evrivik.lib.mfr.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.view.GestureDetectorCompat;

import app.media.EdgeStruct;
import se.evrivik.lib.mapfragment.DrawableIds;
import se.evrivik.lib.mapfragment.ResourceIds;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;

/**  * Layout that frames a widget view and holds optional expand handles
 * on its edges.
 */

public class WidgetFrameLayout extends RelativeLayout {
    private WidgetConfig widgetInfo;
    private WidgetPlugin.Layout.Axis orientation;
    private boolean noMargins;
    private View headerView;
    /**
     * Bit mask of directions allowed to expand, using the same bits as getExpandHandle.
     */
    private int expandableDirections;
    private EdgeStruct expandHandles;
    private TabGestureListener gestureHandler;
    private GestureDetectorCompat touchHelper;
    private View widgetView;
    private ViewGroup.LayoutParams dynamicLayoutParams;

    public WidgetFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only single-bit directions have a case; combined masks return null.
     */
    private View getExpandHandle(int direction) {
        View handle = null;
        switch (direction) {
            case 1:
                handle = (View) expandHandles.top;
                break;

            case 2:
                handle = (View) expandHandles.bottom;
                break;

            case 4:
                handle = (View) expandHandles.left;
                break;

            case 8:
                handle = (View) expandHandles.right;
                break;
        }
        return handle;
    }

    private View getWidgetHeaderView() {
        // Looked up lazily and cached; while not found it stays null and is searched again on the
        // next call. Needs widgetView from onFinishInflate.
        if (headerView == null) {
            headerView = widgetView.findViewById(ResourceIdsPrimary.widget_header);
        }
        return headerView;
    }

    void applyWidgetInfo(WidgetConfig widgetInfo,
                         WidgetPlugin.Layout.Axis axis, boolean noMargins) {
        this.widgetInfo = widgetInfo;
        this.orientation = axis;
        this.noMargins = noMargins;

        // A background is set only when the config asks for one; without margins a flat drawable
        // is chosen by axis.
        if (widgetInfo.isBackground()) {
            if (noMargins) {
                if (axis == WidgetPlugin.Layout.Axis.Horizontal) {
                    setBackgroundResource(DrawableIds.widget_background_flat_horizontal);
                } else {
                    setBackgroundResource(DrawableIds.widget_background_flat_vertical);
                }
            } else {
                setBackgroundResource(DrawableIds.widget_background);
            }
        }
    }

    /**
     * Get the expand handle for the specified direction
     *
     * @param direction The direction to get handle rectangle for
     * @return The handle rectangle or null if no handle is available
     */
    Rect getExpandRect(int direction) {
        View handle;
        // Every bit of the requested direction must be enabled in the mask.
        if ((expandableDirections & direction) != direction) {
            return null;
        }
        handle = getExpandHandle(direction);
        if (handle == null) {
            return null;
        }

        View header = getWidgetHeaderView();
        int headerHeight = 0;
        // The top rectangle is stretched down by the header height so the header counts as part of
        // the top handle; e.g. a handle at (10, 0) sized 40 x 20 with a 30 px header gives
        // Rect(10, 0, 50, 50).
        if (direction == 1 && header != null) {
            headerHeight = header.getHeight();
        }

        return new Rect(handle.getLeft(),
                handle.getTop(),
                handle.getLeft() + handle.getWidth(),
                handle.getTop() + handle.getHeight() + headerHeight);
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        if (dynamicLayoutParams != null) {
            return dynamicLayoutParams;
        }
        ViewGroup.LayoutParams p =  super.getLayoutParams();
        if(widgetInfo == null) {
            return p;
        }
        // Calculate the layout params based on the widget settings
        float weight = widgetInfo.getWeight();
        int width = LayoutParams.WRAP_CONTENT;
        int height = LayoutParams.MATCH_PARENT;
        // The main axis gets the configured size when a weight is set and wraps content otherwise;
        // the cross axis always matches the parent. E.g. horizontal with weight 1 and size 200 px
        // gives width 200, height MATCH_PARENT, weight 1.
        if (orientation == WidgetPlugin.Layout.Axis.Horizontal) {
            if (weight != 0) {
                width = widgetInfo.getSizePx(getResources());
            }
        } else {
            height = LayoutParams.WRAP_CONTENT;
            if (weight != 0) {
                height = widgetInfo.getSizePx(getResources());
            }
            width = LayoutParams.MATCH_PARENT;
        }
        // Additionally add margins
        LinearLayout.LayoutParams lp;
        // Existing LinearLayout params are modified in place; any other type is copied into new
        // LinearLayout params.
        if(p instanceof LinearLayout.LayoutParams) {
            lp =(LinearLayout.LayoutParams)p;
        } else {
            lp = new LinearLayout.LayoutParams(p);
        }
        lp.width = width;
        lp.height = height;
        lp.weight = weight;
        if(noMargins) {
            lp.setMargins(0, 0, 0, 0);
        } else {
            int margin = widgetInfo.getMarginPx(getResources());
            // Margins go on the cross axis only: top and bottom in a horizontal row, left and
            // right in a vertical column.
            if (orientation == WidgetPlugin.Layout.Axis.Horizontal) {
                lp.setMargins(0, margin, 0, margin);
            } else {
                lp.setMargins(margin, 0, margin, 0);
            }
        }
        return lp;
    }

    View getWidgetView() {
        return widgetView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Collect expand handle components
        expandHandles = new EdgeStruct();
        expandHandles.top = findViewById(ResourceIdsPrimary.expand_handle_top);
        expandHandles.left = findViewById(ResourceIdsPrimary.expand_handle_left);
        expandHandles.bottom = findViewById(ResourceIdsPrimary.expand_handle_bottom);
        expandHandles.right = findViewById(ResourceIdsPrimary.expand_handle_right);
        // The inner widget view is the descendant tagged with the widget view tag string; without
        // one, the frame itself serves as the widget view.
        widgetView = findViewWithTag(getResources().getString(ResourceIds.widget_view_tag));
        if (widgetView == null) {
            widgetView = this;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /*  * With a size set the main orientation axis is measured exactly,
         * growing to the offered size if weight is set.
         */
        if(dynamicLayoutParams != null || widgetInfo == null || widgetInfo.getSize() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // E.g. horizontal with 300 px offered and a 200 px size measures 300 when a weight is
            // set and exactly 200 otherwise; the cross axis spec passes through unchanged.
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int dimension = widgetInfo.getSizePx(getResources());
            if (orientation == WidgetPlugin.Layout.Axis.Horizontal) {
                if(widgetInfo.getWeight() != 0) {
                    widthSize = Math.max(widthSize, dimension);
                } else {
                    widthSize = dimension;
                }
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
            } else {
                if(widgetInfo.getWeight() != 0) {
                    heightSize = Math.max(heightSize, dimension);
                } else {
                    heightSize = dimension;
                }
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The gesture detector sees every event first; if it consumes one, the end handler and the
        // default handling are skipped.
        if (touchHelper != null && touchHelper.onTouchEvent(ev)) {
            return true;
        }
        if (gestureHandler != null) {
            // onTouchEnd receives only up events, and a true result there also consumes the event.
            if (ev.getActionMasked() == MotionEvent.ACTION_UP && gestureHandler.onTouchEnd(ev)) {
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Set the bit mask with the expandable directions
     *
     * @param directions The expandable directions mask
     */
    void setExpandableDirectionsMask(int directions) {
        // Needs onFinishInflate first, since expandHandles is created there. Each present handle
        // is VISIBLE when its bit is set and GONE otherwise, so e.g. mask 5 shows top and left.
        expandableDirections = directions;
        if (expandHandles.top != null) {
            boolean expand = (directions & 1) != 0;
            ((View) expandHandles.top).setVisibility(expand ? VISIBLE : GONE);
        }
        if (expandHandles.left != null) {
            boolean expand = (directions & 4) != 0;
            ((View) expandHandles.left).setVisibility(expand ? VISIBLE : GONE);
        }
        if (expandHandles.bottom != null) {
            boolean expand = (directions & 2) != 0;
            ((View) expandHandles.bottom).setVisibility(expand ? VISIBLE : GONE);
        }
        if (expandHandles.right != null) {
            boolean expand = (directions & 8) != 0;
            ((View) expandHandles.right).setVisibility(expand ? VISIBLE : GONE);
        }
    }

    /**
     * Once set, these params win in getLayoutParams and switch onMeasure back to default
     * measuring; passing null restores config sizing.
     */
    public void setLayoutParamsForDynamicResize(ViewGroup.LayoutParams lp) {
        dynamicLayoutParams = lp;
    }

    void setVisibilityOperationHandler(WidgetLayoutFragment.ResizeController handler) {
        // Listener and detector are created once and reused, and later calls only swap the
        // callback; long press detection is disabled.
        if (gestureHandler == null) {
            gestureHandler = new TabGestureListener(getContext(), this);
            touchHelper = new GestureDetectorCompat(getContext(), gestureHandler);
            touchHelper.setIsLongpressEnabled(false);
        }
        gestureHandler.setCallback(handler);
    }
}
