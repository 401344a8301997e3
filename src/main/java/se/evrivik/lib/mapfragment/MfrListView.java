/*
 * A ListView that, like MfrGridView, refreshes its InsetDecorator after each child layout, and
 * that measures a wrap_content height against a very large AT_MOST bound.
 */
package se.evrivik.lib.mapfragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class MfrListView extends ListView
{
    private final InsetDecorator insetDecorator = new InsetDecorator(this);

    public MfrListView(final Context context, final AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    private boolean isWrapContentHeight()
    {
        return this.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected void layoutChildren()
    {
        super.layoutChildren();
        this.insetDecorator.updateInset();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, since its top two
        // bits hold the mode. With AT_MOST, ListView measures all its rows, so the list grows to
        // its full content height.
        super.onMeasure(
            widthMeasureSpec,
            this.isWrapContentHeight()
                ? MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST
            )
                : heightMeasureSpec
        );
    }
}
