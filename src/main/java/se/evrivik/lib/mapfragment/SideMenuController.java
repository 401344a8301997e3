/*
 * Drives a slide-in side menu inside the root view given to attach. attach finds the menu views,
 * builds a fresh SideMenuBuilder, creates the slide animations and requests the plugin list to
 * fill the menu. The menuVisible flag sets the menu layer's visibility and the container's x
 * offset in setMenuVisible, which toggleMenu reaches either directly or through the animation
 * callbacks when transition animations are enabled. Plugin list events and updateItems repopulate
 * the menu, and saveState and restoreState carry the flag through a bundle.
 */
package se.evrivik.lib.mapfragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ListView;

import androidx.core.view.ViewCompat;

import java.util.List;

import util.Filters;
import app.http.GroupListListener;
import app.launch.PluginInfo;
import app.statistics.StatsEvents;

/**
 * Controls the side menu of a view: its animations, items and visibility.
 */
public class SideMenuController implements Filters.BusSubscriber, Animation.AnimationListener {

    protected final Context context;
    protected final MfrApplication app;
    /**
     * Pixel width of the menu, used both as the slide distance and as the container's x position
     * when the menu is shown.
     */
    private final int menuWidth;
    private boolean menuVisible;
    private Animation showAnimation;
    private Animation hideAnimation;

    private SideMenuBuilder menuBuilder;
    private View menuContainer;

    private View rootView;

    public SideMenuController( Context context, MfrApplication app) {
        this.app = app;
        this.context = context;
        this.menuWidth = context.getResources().getDimensionPixelSize( R.dimen.mfr__launch_menu_width );
    }

    /**
     * Reads the system transition animation scale with a default of 1; only a value above 0
     * enables the slide.
     */
    private boolean isAnimationEnabled() {
        return Settings.System.getFloat(context.getContentResolver(), Settings.Global.TRANSITION_ANIMATION_SCALE, 1.0f)
                > 0.0f;
    }

    /**
     * Moves the view horizontally from 'from' to 'to' in absolute pixels over the platform's
     * medium animation time, with this controller listening for start and end.
     */
    private Animation createSlide(float from, float to) {
        Animation animation = new TranslateAnimation(
                Animation.ABSOLUTE, from,
                Animation.ABSOLUTE, to,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f
        );
        animation.setDuration( this.context.getResources().getInteger(android.R.integer.config_mediumAnimTime) );
        animation.setInterpolator( new AccelerateDecelerateInterpolator() );
        animation.setAnimationListener( this );
        return animation;
    }

    private void focusFirstChild(final ViewGroup v) {

        // With no children yet, the method reruns after the next global layout pass. The listener
        // removes itself before retrying, so each wait adds exactly one listener.
        if( v.getChildCount() == 0 ) {
            // add a global layout listener and try again when the children are laid out.
            v.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            focusFirstChild( v );
                        }
                    });
            return;
        }

        // There are two separate goals. The first screen-reader-focusable child gets an
        // accessibility focus event and the first focusable child gets input focus; these may be
        // different children, and the loop stops once both are done.
        boolean accessibilityFocused = false;
        boolean viewFocused = false;
        // now we should have children in this container, give them focus if possible
        for (int n = 0; n < v.getChildCount(); n++) {
            View child = v.getChildAt(n);
            if (child != null) {
                if( !accessibilityFocused && ViewCompat.isScreenReaderFocusable(child) ) {
                    child.sendAccessibilityEvent( AccessibilityEvent.TYPE_VIEW_FOCUSED );
                    accessibilityFocused = true;
                }
                if( ! viewFocused && child.isFocusable() ) {
                    final View c = child;
                    child.post(new Runnable() {
                    @Override
                        public void run() {
                            c.requestFocus();
                        }
                    });
                    viewFocused = true;
                }
            }
            if( viewFocused && accessibilityFocused) {
                break; // no more to check for.
            }
        }
    }

    public boolean isMenuVisible() {
        return this.menuVisible;
    }

    private void createAnimations() {

        // set up side menu animations.
        this.showAnimation = createSlide( -this.menuWidth, 0.0f);
        // Both slides end at 0. With menuWidth 300, showing first sets x to 300 and then slides
        // from -300 to 0, so the container appears to move from 0 to 300; hiding sets x to 0 and
        // slides from +300 to 0, so it moves from 300 back to 0.
        this.hideAnimation = createSlide(this.menuWidth,  0.0f);
    }

    /**
     * The previous builder is cleared first so its image targets are detached from the plugin
     * requests before a new builder replaces it.
     */
    private void setupMenu() {
        this.menuContainer = this.rootView.findViewById(R.id.mfr__launch_menu_container);
        this.updateLayoutParams( this.isMenuVisible());

        ListView listView = this.rootView.findViewById( R.id.mfr__launch_menu_list);
        if (this.menuBuilder != null) {
            this.menuBuilder.clear();
        }
        this.menuBuilder = new SideMenuBuilder(
                context,
                listView,
                new SideMenuBuilder.ItemClickListener() {
                    @Override
                    public void onItemClick(SideMenuElement element, PluginInfo plugin) {
                        StatsEvents.sendStartPlugin( plugin.getPluginId(), "menu" );
                        app.getDataStore().launch( plugin, new Bundle());
                        // Hiding is delayed by 100 ms and is not animated, because it calls
                        // setMenuVisible directly.
                        setMenuVisibleDelayed(false);
                        StatsEvents.sendCloseMenuLaunchPlugin();
                    }
                });

        // hide the menu when the area outside the list is touched.
        View scrim = this.rootView.findViewById(R.id.mfr__launch_menu_scrim);
        scrim.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only a press-down outside the list's hit rectangle closes the menu and consumes
                // the event; other touches pass through.
                if( event.getAction() == MotionEvent.ACTION_DOWN ) {
                    Rect targetRect = new Rect();
                    SideMenuController.this.rootView.findViewById(
                            R.id.mfr__launch_menu_list
                    ).getHitRect( targetRect );
                    if ( isMenuVisible() && ! targetRect.contains(
                            (int) event.getX(),
                            (int) event.getY()
                    )) {
                        SideMenuController.this.toggleMenu();
                        StatsEvents.sendCloseMenuOutside();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void setMenuVisibleDelayed(final boolean visible) {
        // Handler() binds to the calling thread's looper, so this must be called on a thread that
        // has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setMenuVisible( visible );
            }
        }, 100);
    }

    private void toggleMenuAnimated(boolean animated) {

        // The layout offset is set to the target state before the animation starts, so the slide
        // animates relative to the new position.
        final boolean visible = !isMenuVisible();
        this.updateLayoutParams( visible );

        if( animated ) {

            // menuVisible still holds the old state here, so a visible menu gets the hide slide.
            // The flag itself flips later, in onAnimationStart for showing and in onAnimationEnd
            // for hiding.
            Animation animation = this.menuVisible ? this.hideAnimation : this.showAnimation;
            View menuContainer = this.menuContainer;
            if (menuContainer != null) {
                menuContainer.startAnimation(animation);
            }
        }else {
            setMenuVisible( visible );
        }
    }

    /**
     * Places the container at x = menuWidth when visible and at x = 0 otherwise, filling the
     * parent in both cases.
     */
    private void updateLayoutParams(boolean visible) {
        View menuContainer = this.menuContainer;
        if( menuContainer != null ) {
            menuContainer.setLayoutParams(
                    new AbsoluteLayout.LayoutParams(
                            AbsoluteLayout.LayoutParams.MATCH_PARENT,
                            AbsoluteLayout.LayoutParams.MATCH_PARENT,
                            visible ? this.menuWidth : 0,
                            0
                    )
            );
        }
    }

    /**
     * Adds the header and the launch items to the side menu. Only plugins marked for the menu
     * are added.
     */
    protected void populateMenu(SideMenuBuilder menuBuilder, List items) {

        if( menuBuilder == null ) {
            return;
        }
        menuBuilder.clear();

        // add menu header
        menuBuilder.addElement(
                menuBuilder.createHeader( R.string.mfr__launch_menu_header )
        );
        // A null list still leaves the header row in place.
        if(items == null) {
            return;
        }

        // iterate over the plugins to create the menu
        for (Object o : items) {
            PluginInfo plugin = (PluginInfo) o;
            if (plugin.isInMenu()) {
                menuBuilder.addElement( menuBuilder.createItem( plugin ) );
            }
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // The hidden state is set only when the slide ends, so the layer stays visible while the
        // menu slides out.
        if (animation == this.hideAnimation) {
            this.setMenuVisible(false);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {

        // Showing flips the flag at the start, so the layer is visible during the slide in.
        if (animation == this.showAnimation) {
            this.setMenuVisible(true);
        }
    }

    public void setMenuVisible(boolean visible) {

        this.menuVisible = visible;
        if( this.rootView != null ) {
            this.rootView.findViewById(
                    R.id.mfr__launch_menu_layer
            ).setVisibility(this.menuVisible
                    ? View.VISIBLE
                    : View.GONE);
        }
        // The offset is applied again even if toggleMenuAnimated already set it, so direct callers
        // such as restoreState get the right position.
        this.updateLayoutParams( this.menuVisible );

        // Ensure focus is on the first element of the menu
        if (this.menuVisible) {
            if(this.rootView != null) {
                ViewGroup menuList = this.rootView.findViewById(R.id.mfr__launch_menu_list);
                if (menuList != null) {
                    focusFirstChild(menuList);
                }
            }
        }
    }

    public void toggleMenu() {
        toggleMenuAnimated( isAnimationEnabled() );
    }

    public void updateItems(List plugins) {
        this.populateMenu( this.menuBuilder, plugins);
    }


    @Override
    public boolean onEvent(Object object) {
        return this.handleEvent( (PluginManager.PluginList) object );
    }

    public boolean handleEvent(PluginManager.PluginList pluginList) {
        updateItems( pluginList.getPlugins() );
        return false;
    }

    protected void register() {
        this.app.getServerManager().getListeners().subscribe( this );
    }

    protected void unregister() {
        this.app.getServerManager().getListeners().unsubscribe( this );
    }

    protected void saveState(Bundle outState) {
        outState.putBoolean("se.evrivik.lib.mfr.SideMenuController.menuVisible", this.isMenuVisible());
    }

    protected void restoreState(Bundle savedInstanceState) {
        // Defaults to hidden when the key is missing. Before attach only the flag is stored, and
        // attach applies it later.
        this.setMenuVisible( savedInstanceState.getBoolean("se.evrivik.lib.mfr.SideMenuController.menuVisible", false));
    }

    public void attach(View view) {

        this.rootView = view;

        // setupMenu must run before the list is loaded, since the loaded-list callback uses the
        // builder it creates.
        this.setupMenu();
        this.createAnimations();

        // try to populate the menu.
        this.app.loadPluginList(
                false,
                new GroupListListener() {
                    @Override
                    public void onLoaded(List groups) {
                        populateMenu(menuBuilder, groups);
                    }
                }
        );

        // Applies a visibility restored before attach, now that the root view exists to show the
        // layer and focus the list.
        if( this.isMenuVisible() ) {
            this.setMenuVisible(true);
        }
    }
}
