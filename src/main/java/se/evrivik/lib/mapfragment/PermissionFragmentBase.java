/*
 * Fragment base whose isChecked always answers true, so shouldAddToBackStack does too. It pops
 * back to the back-stack tag while subclasses report pending permissions.
 */
package se.evrivik.lib.mapfragment;

import app.launch.PluginInfo;

public abstract class PermissionFragmentBase<T extends PluginInfo>
        extends BasePluginFragment<T>
{
    @Override
    public boolean shouldAddToBackStack()
    {
        return isChecked();
    }

    @Override
    public boolean isChecked()
    {
        if (hasPendingPermissions())
        {
            popToBackStackTag();
        }
        return true;
    }


    public abstract boolean hasPendingPermissions();

}
