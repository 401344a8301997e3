/*
 * Holds one extra text field for the send-message form: its key, its label, whether it is
 * mandatory, a persisted TextSetting and the editor currently showing it.
 */
package se.evrivik.lib.mapfragment;

import se.evrivik.lib.mfr.setting.TextSetting;

public class CustomField
{

    /**
     * Editor set by the form each time its view is built, and null until then; saving and
     * validation read the typed text from it.
     */
    private TextSetting.TextEditor listener;
    private String key;
    private String label;
    private boolean enabled;
    private TextSetting setting;

    public CustomField(String key, String label, boolean mandatory)
    {
        this.key = key;
        this.label = label;
        // The constructor's mandatory flag is what isEnabled returns, and the form requires a
        // non-empty value only for fields where it is true.
        this.enabled = mandatory;
        // The preference name is derived from the key, so key "phone" gives
        // "sendmessage_custom_field_phone"; two fields with the same key share one stored value.
        String settingName = "sendmessage_custom_field_" + key;
        setting = new TextSetting(settingName, "");
    }

    public String getKey()
    {
        return key;
    }

    public String getLabel()
    {
        return label;
    }

    public TextSetting getSetting()
    {
        return setting;
    }

    public TextSetting.TextEditor getListener()
    {
        return listener;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setListener(TextSetting.TextEditor listener)
    {
        this.listener = listener;
    }
}
