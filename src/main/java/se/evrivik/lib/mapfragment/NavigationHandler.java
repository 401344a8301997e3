package se.evrivik.lib.mapfragment;

/**
 * Handles navigation between pages and the title of the current page.
 */
public interface NavigationHandler {

    void setTitle(String title);

    enum NavigationTarget {
        Default,
        Home,
        Back
    }

    void navigate( NavigationTarget target);
}
