/*
 * A GridView that, after every layout pass over its children, has its own InsetDecorator recompute
 * the inset for the current layout.
 */
package se.evrivik.lib.mapfragment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MfrGridView extends GridView
{
    private final InsetDecorator insetDecorator = new InsetDecorator(this);

    public MfrGridView(final Context context, final AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        this.insetDecorator.updateInset();
    }
}
