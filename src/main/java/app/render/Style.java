package app.render;

public abstract class Style {
    /**
     * Returns <code>true</code> if the style can be visible or <code>false</code> if all of it is transparent.
     */
    public abstract boolean isVisible();
}
