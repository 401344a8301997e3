package resources;

/** Layouts of the energy saving tips page. */
public abstract class LayoutIds {
    public static int energySavingTipsFragment = se.lanrador.app.extern.R.layout.power_tips_fragment;
    public static int spinnerItem = se.lanrador.app.extern.R.layout.spinner_item;
    public static int spinnerDropdownItem = se.lanrador.app.extern.R.layout.spinner_dropdown_item;
}
