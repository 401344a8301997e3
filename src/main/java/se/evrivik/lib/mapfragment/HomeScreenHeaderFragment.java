/*
 * Header for the home screen that swaps in its own layout with a menu button. onAttach takes a
 * menu controller and a message box holder from the application; onCreateView wires the menu
 * button, restores the menu's visibility and binds the holder to the new view; onResume attaches
 * the menu to the activity's container and releases the holder; onSaveInstanceState stores whether
 * the menu is open. A click on the menu button toggles the menu and then updates the button's
 * description.
 */
package se.evrivik.lib.mapfragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.message.MessageBoxHolder;
import app.statistics.StatsEvents;

public class HomeScreenHeaderFragment extends HeaderFragment
{
    private MfrApplication application;
    /**
     * Package visible so MenuClickListener can read it through the fragment; when null, the menu
     * button is hidden.
     */
    SideMenuController homeScreenMenu;
    private MessageBoxHolder overlayHelper;
    private View rootView2;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.application =
            (MfrApplication) context.getApplicationContext();
        this.homeScreenMenu = this.application.getSessionHelper(context);
        this.overlayHelper = application.getMonitor();
    }

    @Override
    public View onCreateView(
        final LayoutInflater inflater, final ViewGroup container,
        final Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        final int layoutId = LayoutsTertiary.homeScreenHeaderFragment;

        // The parent's onCreateView is not called, so its title, left button and settings wiring
        // do not apply to this layout, though its onViewCreated still runs on the returned view.
        this.rootView2 = inflater.inflate(layoutId, container, false);

        final View menuButton =
            this.rootView2.findViewById(ResourceIdsPrimary.menuButton);

        if (this.homeScreenMenu != null) {
            menuButton.setOnClickListener(new MenuClickListener(this, menuButton));
            // Visibility is restored only when there is saved state; a fresh start keeps the
            // controller's current state.
            if (savedInstanceState != null) {
                final boolean menuVisible =
                    savedInstanceState.getBoolean(
                        "se.evrivik.lib.mfr.HomeScreenHeaderFragment.MenuVisible", false);
                this.homeScreenMenu.setMenuVisible(menuVisible);
            }
        } else if (menuButton != null) {
            menuButton.setVisibility(View.GONE);
        }

        if (overlayHelper != null) {
            this.overlayHelper.bind(this.rootView2);
        }

        return this.rootView2;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (this.homeScreenMenu != null) {
            // The menu container is looked up in the activity, not in this fragment's view.
            this.homeScreenMenu.attach(
                this.getActivity().findViewById(ResourceIdsPrimary.menuContainer));
        }

        if (this.overlayHelper != null) {
            this.overlayHelper.release();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (this.homeScreenMenu != null) {
            final boolean menuVisible =
                this.homeScreenMenu.isMenuVisible();

            outState.putBoolean(
                "se.evrivik.lib.mfr.HomeScreenHeaderFragment.MenuVisible", menuVisible);
        }
    }

    class MenuClickListener implements View.OnClickListener
    {
        private final View view;
        private final HomeScreenHeaderFragment fragment;

        MenuClickListener(
            HomeScreenHeaderFragment fragment,
            View view)
        {
            this.fragment = fragment;
            this.view = view;
        }

        @Override
        public void onClick(View v)
        {
            // The event reflects the state before the toggle: closing if the menu was visible,
            // opening if not.
            if (this.fragment.homeScreenMenu.isMenuVisible()) {
                StatsEvents.sendCloseMenuButton();
            } else {
                StatsEvents.sendOpenMenuButton();
            }
            final boolean oldMenuVisible =
                this.fragment.homeScreenMenu.isMenuVisible();

            this.fragment.homeScreenMenu.toggleMenu();
            // Posting defers the description change until after this click is handled; the updater
            // gets the state from before the toggle.
            this.view.post(new MenuDescriptionUpdater(this, oldMenuVisible));
        }

        class MenuDescriptionUpdater implements Runnable
        {
            private final boolean visible;
            private final MenuClickListener listener;

            MenuDescriptionUpdater(
                MenuClickListener listener, boolean visible)
            {
                this.listener = listener;
                this.visible = visible;
            }

            @Override
            public void run()
            {
                // A menu that was visible before the click gets the open description, a hidden one
                // the close description.
                final int strId =
                    visible ? ResourceIds.openMenuDescription :
                        ResourceIds.closeMenuDescription;

                this.listener.view.setContentDescription(
                    this.listener.fragment.getString(strId));
            }
        }
    }
}
