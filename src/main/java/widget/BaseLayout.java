/*
 * Abstract ConstraintLayout subclass that also implements C_2 and offers a shared static enabled
 * flag, which is false until changed.
 */
package widget;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.C_2;

public abstract class BaseLayout
    extends ConstraintLayout
    implements C_2
{
    //************************************************************************************************
    // public fields

    public static boolean enabled = false;
    protected BaseLayout()
    {
        super(null, null);
    }
}
