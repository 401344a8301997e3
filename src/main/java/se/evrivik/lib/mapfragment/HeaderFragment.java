/*
 * Shows a header with a title, a left navigation button and, for enabled plugin pages, a settings
 * button, all driven by keys in the fragment arguments. onCreateView picks Back or Home as the
 * default left button from the back stack, restores any custom title and button type saved by
 * onSaveInstanceState, sets the title and applies the icon through navigate. onViewCreated then
 * folds the header content's child descriptions into a single accessibility heading. Button clicks
 * go to the main plugin fragment or to the data store, and pause and resume are reported to the
 * activity's tracker under the plugin id.
 */
package se.evrivik.lib.mapfragment;

import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.launch.PluginInfo;
import logging.Logger2;

public class HeaderFragment extends Fragment implements NavigationHandler
{
    private ImageButton backButton;
    private View rootView;
    /**
     * Default left button computed in onCreateView from the back stack, Back or Home;
     * NavigationTarget.Default resolves to it.
     */
    private NavigationHandler.NavigationTarget leftButtonType;

    /**
     * Title set at runtime through setTitle; it overrides the argument and plugin titles and is
     * saved across recreation.
     */
    protected String customTitle;
    /**
     * Left button type last passed to navigate, saved and restored by name.
     */
    private NavigationTarget customLeftButtonType;

    /**
     * Joins the non-empty descriptions of the direct children with ", ", for example "Home" and
     * "News" into "Home, News", and makes every child unfocusable so a screen reader stops on the
     * group once, as a heading. A null group, such as a header content view that was not found, is
     * left alone.
     */
    private void updateGroupDescription(final ViewGroup group)
    {
        if (group == null) {
            return;
        }

        final int childCount = group.getChildCount();
        View child;
        CharSequence childDescription;
        final StringBuilder sb = new StringBuilder();

        for (int i = 0; i < childCount; i++) {
            child = group.getChildAt(i);
            childDescription = this.collectDescription(child);
            if ( !TextUtils.isEmpty(childDescription)) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(childDescription);
            }
            child.setFocusable(false);
        }
        androidx.core.view.ViewCompat.setScreenReaderFocusable(group, true);
        androidx.core.view.ViewCompat.setAccessibilityHeading(group, true);
        group.setContentDescription(sb.toString());
    }

    private CharSequence collectDescription(final View group)
    {
        // A view marked not important, or hiding its descendants, contributes nothing; its own
        // description wins, otherwise a group joins its children's descriptions and a TextView
        // uses its text, while any other view yields its empty description.
        if ((group.getImportantForAccessibility() &
            (View.IMPORTANT_FOR_ACCESSIBILITY_NO |
            View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS)) != 0) {
            return null;
        }
        CharSequence description = group.getContentDescription();

        if (TextUtils.isEmpty(description)) {
            if (group instanceof ViewGroup) {
                final ViewGroup vg = (ViewGroup) group;
                final int childCount = vg.getChildCount();
                final StringBuilder sb = new StringBuilder();
                CharSequence childDescription;

                for (int i = 0; i < childCount; i++) {
                    childDescription = this.collectDescription(vg.getChildAt(i));
                    if ( !TextUtils.isEmpty(childDescription)) {
                        if (sb.length() > 0) {
                            sb.append(", ");
                        }
                        sb.append(childDescription);
                    }
                }
                description = sb.toString();
            } else if (group instanceof TextView) {
                description = ((TextView) group).getText();
            }
        }
        return description;
    }

    private TextView findTitleView()
    {
        try {
            // Any failure, such as a missing root view or a title view that is not a TextView,
            // returns null so setTitleText does nothing.
            return ((TextView) this.rootView.findViewById(ResourceIdsPrimary.titleText));
        } catch (final Throwable e) {
            return null;
        }
    }

    private int buttonIconFor(final NavigationTarget type)
    {
        switch (type) {
            // Default defers to leftButtonType, which onCreateView sets to Back or Home, so this
            // recursion goes one level deep.
            case Default:
                return buttonIconFor(this.leftButtonType);

            case Back:
                return DrawableIds.backIcon;

            case Home:
            default:
                return DrawableIds.homeIcon;
        }
    }

    /**
     * Counts back stack entries other than those named with the main fragment's tag; for entries
     * ["list", "main", "main"] with tag "main" it returns 3 - 2 = 1. With no main fragment the tag
     * is null and nothing is subtracted.
     */
    private int countPreviousFragments()
    {
        final int count = getActivity().getSupportFragmentManager().getBackStackEntryCount();
        final BasePluginFragment mainFragment = getMainFragment();
        final String currentTag =
            (mainFragment != null) ? mainFragment.getBackStackTag() : null;
        int total = count;
        String tag;

        for (int i = count - 1; i >= 0; i--) {
            tag = getActivity().getSupportFragmentManager().getBackStackEntryAt(i).getName();
            if (tag.equals(currentTag)) {
                total -= 1;
            }
        }
        return total;
    }

    protected final String resolveTitle(final String defaultTitle)
    {
        // A title set at runtime is used first, otherwise:
        if (this.customTitle != null) {
            return this.customTitle;
        }
        // a title passed in the fragment arguments, otherwise:
        final String argTitle = getTitleArgument();

        if (argTitle != null) {
            return argTitle;
        }
        // Use the default title.
        return defaultTitle;
    }

    private void setTitleText(final String title)
    {
        final TextView titleView = findTitleView();

        if (titleView != null) {
            titleView.setText(title);
        }
    }

    private String getTitleArgument()
    {
        // Read the title from the fragment arguments.
        final BaseBundle args = getArguments();

        if (args != null) {
            final String titleString =
                args.getString("se.evrivik.lib.mfr.HeaderFragment.Title");
            if (titleString != null) {
                return titleString;
            }
        }
        return null;
    }

    protected BasePluginFragment getMainFragment()
    {
        // Needs the arguments to be set; the id falls back to -1 when the key is absent.
        final int fragmentId =
            getArguments().getInt("se.evrivik.lib.mfr.MainFragmentId", -1);
        return(
            (BasePluginFragment)
                getActivity().getSupportFragmentManager().findFragmentById(fragmentId));
    }

    @Override
    public View onCreateView(
        final LayoutInflater inflater, final ViewGroup container,
        final Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        final int layoutId = LayoutsTertiary.headerFragment;
        this.rootView = inflater.inflate(layoutId, container, false);
        this.backButton =
            ((ImageButton)
                this.rootView.findViewById(ResourceIdsPrimary.leftButton));

        // Any entry left after excluding the main fragment's own entries gives a Back button, none
        // gives Home. leftButtonType must be set before navigate below resolves Default to it.
        final int count = countPreviousFragments();

        // Set the default behaviour
        this.leftButtonType =
            (count > 0) ?
                NavigationTarget.Back :
                NavigationTarget.Home;

        // Restore the custom title and left button type.
        NavigationHandler.NavigationTarget leftButtonType;

        // Saved state is restored before the title is set, so a restored custom title wins over
        // the argument and plugin titles.
        if (savedInstanceState != null) {
            this.customTitle = savedInstanceState.getString("State.CustomTitle");
            final String navname =
                savedInstanceState.getString("State.CustomLeftButtonType");

            if (navname != null) {
                leftButtonType =
                    NavigationHandler.NavigationTarget.valueOf(navname);
                this.customLeftButtonType = leftButtonType;
            }
        }
        setTitleText(getTitle());

        leftButtonType =
            (this.customLeftButtonType != null) ?
                this.customLeftButtonType :
                NavigationTarget.Default;
        // With no custom type this stores Default in customLeftButtonType, so Default is what gets
        // saved, and it resolves again against the back stack after recreation.
        navigate(leftButtonType);

        // Only plugin fragments get the click listeners and the settings button.
        if (getPlugin() != null) {
            this.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v)
                {
                    onBackButtonClick();
                }
            });

            // The settings button is hidden when the plugin is not enabled
            // or when the arguments ask to hide it.
            final View btn =
                this.rootView.findViewById(ResourceIdsPrimary.settingsButton);
            final boolean hideSettingsButton =
                (this.getArguments() != null) &&
                    this.getArguments().getBoolean("se.evrivik.lib.mfr.HideSettingsButton");
            final boolean show = this.hasActivePlugin() && !hideSettingsButton;
            // INVISIBLE keeps the button's space in the layout; a listener is attached only when
            // the button is shown.
            btn.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            if (show) {
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v)
                    {
                        openSettings();
                    }
                });
            }
        }
        return this.rootView;
    }

    /**
     * Open the plugin settings view
     */
    protected void openSettings()
    {
        // Requires a plugin found for the id in the arguments; its id and the widget flag go into
        // the bundle handed to the data store.
        final Bundle bundle = new Bundle();

        bundle.putInt("view_type", 1);
        bundle.putString(
            "se.evrivik.lib.mfr.PluginId",
            this.getPlugin().getId());
        if (this.isWidget()) {
            bundle.putBoolean("se.evrivik.lib.mfr.Widget", true);
        }

        final MfrApplication app =
            (MfrApplication) this.getActivity().getApplication();
        app.getDataStore().launch(this.getPlugin(), bundle);
    }

    protected PluginInfo getPlugin()
    {
        // Looks the plugin up by the id in the arguments on every call, so the arguments must be
        // set; an unknown id is logged and gives null.
        final String resId =
            this.getArguments().getString("se.evrivik.lib.mfr.PluginId");
        final MfrApplication app =
            (MfrApplication) this.getActivity().getApplication();
        final PluginInfo res =
            app.getResourceByName(resId);

        if (res == null) {
            Logger2.warn("Plugin not found, ID: " + resId);
        }

        return res;
    }

    protected boolean hasActivePlugin()
    {
        final PluginInfo plugin = this.getPlugin();
        return( (plugin != null) && plugin.isEnabled());
    }

    public boolean isWidget()
    {
        final Bundle b = getArguments();
        // False when there are no arguments or the flag is unset.
        return (b != null) &&
            (b.getBoolean("se.evrivik.lib.mfr.Widget", false));
    }

    /**
     * Unregisters this fragment from the main activity.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        if (getActivity() instanceof MainBaseActivity) {
            ((MainBaseActivity) getActivity()).clearPluginFragment(this);
        }
    }

    /**
     * Set the left header button type and update its icon.
     */
    @Override
    public void navigate(final NavigationHandler.NavigationTarget type)
    {
        // Stored even before the view exists, so onCreateView and onSaveInstanceState see it; the
        // icon changes only once the button is inflated.
        this.customLeftButtonType = type;
        if (this.backButton != null) {
            backButton.setImageResource(this.buttonIconFor(type));
        }
    }

    /**
     * Reports the plugin as paused to the activity's tracker.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if (getActivity() instanceof MainBaseActivity) {
            final String resourceId =
                this.getArguments().getString("se.evrivik.lib.mfr.PluginId");
            ((MainBaseActivity) getActivity()).getTracker().pauseStopWatch(resourceId);
        }
    }

    /**
     * Reports the plugin as resumed to the activity's tracker.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (getActivity() instanceof MainBaseActivity) {
            final String resourceId =
                this.getArguments().getString("se.evrivik.lib.mfr.PluginId");
            ((MainBaseActivity) getActivity()).getTracker().resumeStopWatch(resourceId);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only values that were set are saved; the button type goes by name so valueOf in
        // onCreateView can restore it.
        if (this.customTitle != null) {
            outState.putString("State.CustomTitle", this.customTitle);
        }
        if (this.customLeftButtonType != null) {
            outState.putString(
                "State.CustomLeftButtonType",
                this.customLeftButtonType.name());
        }
    }

    /**
     * Fragment view created, update accessibility descriptions.
     */
    @Override
    public void onViewCreated(final View v, final Bundle b)
    {
        super.onViewCreated(v, b);
        this.updateGroupDescription(
            (ViewGroup) v.findViewById(ResourceIdsPrimary.headerContent));
    }

    /**
     * Handle left button clicks through the main plugin fragment.
     */
    protected void onBackButtonClick()
    {
        final BasePluginFragment fragment = this.getMainFragment();

        if (fragment != null) {
            // When the main fragment adds to the back stack the click does nothing here; otherwise
            // it pops back to that fragment's tag.
            if (fragment.shouldAddToBackStack()) {
                return;
            }

            fragment.popToBackStackTag();
        } else {
            Logger2.error("Main plugin fragment not found!");
        }
    }

    /**
     * Set page title text.
     */
    public void setTitle(final String title)
    {
        // Storing it lets the title survive recreation through saved state.
        this.customTitle = title;
        this.setTitleText(title);
    }

    /**
     * Get page title, using the plugin default title if no custom title
     * has been set.
     */
    protected String getTitle()
    {
        final PluginInfo pluginInfo = this.getPlugin();

        // The plugin name is the fallback, and the result is null when there is no custom title,
        // no argument title and no plugin.
        return this.resolveTitle(
            (pluginInfo != null) ?
                pluginInfo.getName() :
                null);
    }
}
