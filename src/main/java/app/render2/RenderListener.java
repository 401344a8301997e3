/*
 * Declares one callback, onRendered, which takes no arguments and returns nothing.
 */
package app.render2;

public interface RenderListener {
    void onRendered();
}
