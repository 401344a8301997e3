/*
 * Base for each plugin's main screen. It looks up its plugin by the id in its arguments, launches
 * further screens through the application's data store, and carries a widget flag and a header
 * title over to them. It passes onRefresh and onReset on to a set of registered Refreshable
 * listeners. A back stack tag, set through setBackStackTag and kept across recreation, lets
 * popToBackStackTag and countBackStackEntries work relative to that named entry. Several methods
 * cast the activity or read the arguments without checks, so they assume the fragment is attached
 * and was created with arguments.
 */
package se.evrivik.lib.mapfragment;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentManager;

import logging.Logger2;
import app.launch.PluginInfo;

import java.util.HashSet;
import java.util.Objects;

/**
 * Provides base implementation for the main fragment for each plugin.
 */

public
class BasePluginFragment
    <T extends PluginInfo>
    extends BasePermissionFragment
    implements
        Toggleable,
        Refreshable
{
    /**
     * Name of a back stack entry; it is saved under a class-prefixed key and restored in onCreate.
     */
    private String
            backStackTag;
    /**
     * Held in a set, so adding the same listener twice registers it once, and the order of
     * notification is not defined.
     */
    private final HashSet<Refreshable>
            listeners = new HashSet<>();

    protected
    TaskHelperFragment getNavigator
            () {
        // Assumes the host activity is a MainBaseActivity; any other activity causes a
        // ClassCastException, and a detached fragment fails on the null activity.
        return ((MainBaseActivity) getActivity()).getFragmentHelper();
    }

    /**
     * @return True if the fragment should be added to the back stack.
     */
    protected
    boolean shouldAddToBackStack
            () {
        return false;
    }

    /**
     * @return True if back navigation is allowed.
     */
    public
    boolean canNavigateBack
            () {
        return true;
    }

    /**
     * Hides the keyboard if it is active.
     */
    protected
    void hideKeyboard
            () {
        final View
                view;

        view = getView();

        if (view != null) {
            final View
                    focused;

            focused = view.findFocus();

            final InputMethodManager
                    service;

            service = getActivity()
                    .getSystemService(InputMethodManager.class);

            // Uses the focused view's window token when a view has focus, otherwise the root
            // view's; both views lie in the same hierarchy, so either token hides the keyboard for
            // that window.
            if (focused != null) {
                service.hideSoftInputFromWindow(
                        focused.getWindowToken(),
                        0);
            }  else {
                service.hideSoftInputFromWindow(
                        view.getWindowToken(),
                        0);
            }
        }
    }

    /**
     * @return True if the keyboard should be hidden if it's active.
     */
    protected
    boolean shouldHideKeyboard
            () {
        return true;
    }

    private
    void notifyListeners
            (final boolean
                    reset) {
        final HashSet<Refreshable>
                temp;

        // Iterates over a copy, so a listener may add or remove listeners, itself included, during
        // the callback without breaking the loop.
        temp = new HashSet<>(listeners);

        for (final Refreshable listener : temp) {
            if (reset) {
                listener.onReset();
            } else {
                listener.onRefresh();
            }
        }
    }

    @Override
    public
    void onRefresh
            () {
        notifyListeners(false);
    }

    @Override
    public
    void onReset
            () {
        notifyListeners(true);
    }

    /**
     * @return     True if the fragment is shown as a widget.
     */
    public
    boolean isWidget
            ()
    {
        final Bundle
                args;

        args = getArguments();

        // False when the fragment has no arguments or the flag is absent.
        return  ( args != null
                && args.getBoolean
                ( "se.evrivik.lib.mfr.Widget"
                , false
                ));
    }

    private
    void addWidgetArgs
            (final Bundle
                    args)
    {
        // Marks the outgoing arguments as a widget, so the launched fragment's isWidget returns
        // true.
        args.putBoolean
                ("se.evrivik.lib.mfr.Widget",
                        true);

        // Pass the title if it's available.
        if (args.getString
                ("se.evrivik.lib.mfr.HeaderFragment.Title")
                == null) {

            final String
                    title;

            // Only reached from callers that already checked isWidget, so getArguments is non-null
            // here; a title already present in args takes precedence over this fragment's own
            // title.
            title = getArguments().getString
                    ("se.evrivik.lib.mfr.HeaderFragment.Title");

            if (title != null) {
                args.putString
                        ("se.evrivik.lib.mfr.HeaderFragment.Title",
                                title);
            }
        }
    }

    protected
    void showWidget
            (
                final Bundle
                    args
            )
    {
        // The widget flag, plus a header title when the caller gave none, passes from this
        // fragment to the one it launches.
        if (isWidget()) {
            // Pass on the widget state
            // to the called plugin.
            addWidgetArgs(args);
        }

        // Hands this fragment's plugin, the args and the parent fragment manager to the data
        // store, with no result target.
        MfrApplication.getInstance()
                .getDataStore()
                .launchAsync(
                    getPlugin(),
                    args,
                    null,
                    getParentFragmentManager());
    }

    protected
    void showWidgetForResult
            (
                final int
                    request,
                final Bundle
                    args
            )
    {
        // Writes the request code into the caller's Bundle, so that same Bundle carries it to the
        // launched fragment; this fragment is passed as the result target.
        args.putInt
                ("se.evrivik.lib.mfr.TargetRequest", request);

        if (isWidget()) {
            // Pass on the widget state
            // to the called plugin.
            addWidgetArgs(args);
        }

        MfrApplication.getInstance()
                .getDataStore()
                .launchAsync(
                    getPlugin(),
                    args,
                    this,
                    getParentFragmentManager());
    }

    // May be overridden to return
    // a request code.
    public
    int getRequestCode
            ()
    {
        // -1 means no request code.
        return -1;
    }

    public
    void addListener
            (
                final Refreshable o)
    {
        listeners.add(o);
    }

    public
    void removeListener
            (
                final Refreshable o)
    {
        listeners.remove(o);
    }

    public
    void setBackStackTag
            (final
                String backStackTag)
    {
        this.backStackTag = backStackTag;
    }

    public
    boolean isPluginEnabled
            ()
    {
        return getPlugin().isEnabled();
    }

    public
    boolean isRetainedState
            () {
        return false;
    }

    /**
     * @return True while the fragment is added and its view exists.
     */
    protected
    boolean isViewActive
            () {
        return isAdded() && getView() != null;
    }

    /**
     * @return The screen orientation the activity takes while this fragment is shown.
     */
    public
    int getScreenOrientation
            () {
        return android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    @Override
    public
    void onCreate
        (
            final Bundle
                savedInstanceState)
    {
        super.onCreate
            (savedInstanceState);

        if (savedInstanceState != null)
        {
            // Restored only when saved state exists; on first creation the tag stays as
            // setBackStackTag left it.
            backStackTag =
                savedInstanceState.getString
                    (BasePluginFragment.class.getName()
                        + ".StateKeyBackStackTag");
        }
    }

    @Override
    public
    void onPause
        ()
    {
        super.onPause();
    }

    @Override
    public
    void onResume
            () {
        super.onResume();
    }

    /**
     * Hides the keyboard first, then pops every entry down to and including the newest one named
     * with the tag; with no tag, nothing is popped. popBackStack is queued, so the pop takes
     * effect after this method returns.
     */
    protected
    void popToBackStackTag() {
        if (shouldHideKeyboard()) {
            hideKeyboard();
        }

        if (getBackStackTag() != null) {
            getParentFragmentManager().popBackStack(
                    getBackStackTag(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

    }

    /**
     * Returns the number of entries in the back stack
     * whose name differs from the back stack tag.
     * @return
     *      The number of back stack entries with another name.
     */
    protected
    int countBackStackEntries
            ()
    {
        final FragmentManager
                fm;
        final String
                tag;

        int
                count;

        fm = getParentFragmentManager();
        tag = getBackStackTag();

        count = 0;

        for (
                int i = 0;
                i < fm.getBackStackEntryCount();
                i++) {

            // Objects.equals treats two nulls as equal, so with a null tag the unnamed entries are
            // not counted. Example: entries named null, "a" and "b" give 2 with tag "a", and 2
            // with a null tag as well.
            if (!Objects.equals( fm.getBackStackEntryAt(i).getName()
                               , tag
                               )
               )
            {
                count++;
            }
        }

        return count;
    }

    /**
     * @return The tag that can be provided to the back stack
     * when the fragment navigates forward.
     */
    public
    String getBackStackTag
            () {
        return backStackTag;
    }

    /**
     * Default for Toggleable: this fragment always reports itself as not checked.
     */
    @Override
    public
    boolean isChecked
            () {
        return false;
    }

    @Override
    public
    void onSaveInstanceState
        (
            final Bundle
                outState)
    {
        super.onSaveInstanceState
                (outState);
        // Written under the same key that onCreate reads.
        outState.putString
            (BasePluginFragment.class.getName() +
                ".StateKeyBackStackTag",
                    backStackTag);
    }

    protected
    NavigationHandler getNavigationHandler
            () {
        // Returns null when the activity is of another type or the fragment is detached, since
        // instanceof is false for null.
        if (getActivity() instanceof MainBaseActivity) {
            return ((MainBaseActivity) getActivity()).getPluginFragment();
        } else {
            return null;
        }
    }

    protected
    T getPlugin
        ()
    {
        final String
            name;
        final PluginInfo
            instance;

        // Requires arguments; a fragment created without them throws here.
        name = getArguments().getString
            (
                "se.evrivik.lib.mfr.PluginId");
        instance =
            MfrApplication.getInstance()
                .getResourceByName(name);

        // A missing plugin is logged with a Throwable that captures the caller's stack, and null
        // is returned.
        if (instance == null) {
            Logger2.d("Plugin not found, ID: " + name, new Throwable());
        }

        // Unchecked cast: because of erasure no type check happens here, so a plugin of the wrong
        // type fails later, where the caller uses it as T.
        return (T) instance;
    }
}
