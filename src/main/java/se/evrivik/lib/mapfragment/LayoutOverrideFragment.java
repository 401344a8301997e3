/*
 * Supplies a fixed layout resource to the base layout fragment.
 */
package se.evrivik.lib.mapfragment;

public class LayoutOverrideFragment
  extends BaseLayoutFragment
{
    @Override
    protected int getLayoutId()
    {
        return LayoutsTertiary.layoutOverrideFragment;
    }
}
