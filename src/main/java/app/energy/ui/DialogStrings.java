package app.energy.ui;

/**
 * Tags of the fragments the energy usage screens add.
 */
public abstract class DialogStrings
{
    /** Tag of the chart background fragment (view type 2 of the plugin). */
    public static final String backgroundTag = "se.evrivik.lib.energy_usage.Background";
}
