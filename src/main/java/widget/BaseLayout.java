/*
 * Abstract ConstraintLayout subclass that also implements NestedScrollingParent3 and offers a shared static enabled
 * flag, which is false until changed.
 */
package widget;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.NestedScrollingParent3;

public abstract class BaseLayout
    extends ConstraintLayout
    implements NestedScrollingParent3
{
    //************************************************************************************************
    // public fields

    public static boolean enabled = false;
    protected BaseLayout()
    {
        super(null, null);
    }
}
