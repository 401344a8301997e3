/*
 * Receives the view whose value changed, from SettingView.notifyChanged.
 */
package se.evrivik.lib.mfr.setting;

public interface SettingListener {
    void onSettingChanged(Setting.SettingView view);
}
