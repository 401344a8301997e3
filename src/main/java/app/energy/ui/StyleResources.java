/*
 * Holds the theme style resource ID as a mutable static field.
 */
package app.energy.ui;

public abstract class StyleResources
{
    public static int themeStyle = 2131951930;
}
