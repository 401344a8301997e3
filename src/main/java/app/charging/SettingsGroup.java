/*
 * A settings panel holding a name and a zero-length settings array, which getSettings returns
 * unchanged on every call.
 */
package app.charging;

import se.evrivik.lib.mfr.setting.Setting;
import se.evrivik.lib.mfr.setting.SettingsPanel;

public class SettingsGroup extends SettingsPanel {
  private final String name;
  private final Setting[] settings;

  public SettingsGroup(String name) {
    this.name = name;
    this.settings = new Setting[0];
  }

  @Override
  protected Setting[] getSettings() {
    return this.settings;
  }
}
