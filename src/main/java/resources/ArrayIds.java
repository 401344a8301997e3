package resources;

/** Arrays of the energy saving tips page. */
public abstract class ArrayIds {
    public static int defaultHeatingOptions = se.lanrador.app.extern.R.array.power_tips_defaultHeatingOptions;
}
