/*
 * Declares two parameterless callbacks, onShow and onHide.
 */
package se.evrivik.lib.mfr.widget;

public interface WidgetCallback {
    void onShow();

    void onHide();
}
