/*
 * Static helper that writes a display cutout mode straight into window layout parameters, with no
 * check on the value.
 */
package se.evrivik.lib.mapfragment;

import android.view.WindowManager;

/**
 * DisplayCutout helper.
 */
public abstract class DisplayCutoutHelper
{
    /**
     * Set DisplayCutoutAttribute
     */
    public static void setCutoutMode(
        final WindowManager.LayoutParams params, final int value)
    {
        params.layoutInDisplayCutoutMode = value;
    }
}
