package se.evrivik.lib.mapfragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

import logging.Logger2;
import app.launch.PluginInfo;

public class ImmersivePluginFragment<T extends PluginInfo>
        extends BasePluginFragment<T>

{
    // ----------------------------------------------------------------------------------------------------------<editor-fold desc="Fields">

    // ----------------------------------------------------------------------------------------------------------<editor-fold desc="Internal">

    /**
     * The handler used for scheduled status bar hide operations.
     */
    private final Handler handler = new Handler();

    /**
     * Runnable state when scheduling for hiding the status bar.
     */
    private Runnable hideRunnable;

    // ----------------------------------------------------------------------------------------------------------</editor-fold>

    // ----------------------------------------------------------------------------------------------------------<editor-fold desc="State">

    /**
     * True if the fullscreen immerse mode is active.
     */
    private boolean immersive;

    /**
     * Display cutout mode before fullscreen was entered.
     */
    private int originalCutoutMode = -1;

    /**
     * Original window inset behavior before any changes was made. Is only valid on 30+.
     */
    private int originalBarsBehavior = -1;

    /**
     * Original system UI visibility before any changes was made. Is only valid below 30.
     */
    private int originalUiVisibility = -1;

    // ----------------------------------------------------------------------------------------------------------</editor-fold>

    // ----------------------------------------------------------------------------------------------------------</editor-fold>

    // ----------------------------------------------------------------------------------------------------------<editor-fold desc="Implementation">

    /**
     * Schedule the status bar for hiding after 2 second delay.
     */
    private void scheduleHide()
    {
        handler.removeCallbacks( getHideRunnable() );
        handler.postDelayed( getHideRunnable(), 2000 );
    }

    /**
     * Enter immersive fullscreen, remembering the original window state for exitImmersive.
     */
    private void enterImmersive()
    {
        Activity activity = getActivity();
        if ( activity == null )
        {
            Logger2.debug( "Null activity when trying to enter immersive fullscreen" );
            return;
        }

        Window window = activity.getWindow();
        if ( window == null )
        {
            Logger2.warn( "No window for activity when trying to enter immersive fullscreen" );
            return;
        }

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P )
        {
            android.view.WindowManager.LayoutParams params = window.getAttributes();
            if ( originalCutoutMode == -1 )
                 originalCutoutMode = params.layoutInDisplayCutoutMode;
            DisplayCutoutHelper.setCutoutMode(
                    params, android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES );
            window.setAttributes( params );
        }

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R )
        {
            window.setDecorFitsSystemWindows( false );

            final WindowInsetsController controller = window.getInsetsController();

            controller.hide( android.view.WindowInsets.Type.systemBars() );
            if ( originalBarsBehavior == -1 )
                 originalBarsBehavior = controller.getSystemBarsBehavior();
            controller.setSystemBarsBehavior( WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE );
        }
        else
        {
            View decorView = window.getDecorView();
            if ( originalUiVisibility == -1 )
                 originalUiVisibility = decorView.getSystemUiVisibility() ;
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                    View.SYSTEM_UI_FLAG_FULLSCREEN |       // hide status bar
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY );
        }

        immersive = true;

        Logger2.debug( "Entered immersive fullscreen!" );
        
    }// enterImmersive

    /**
     * Leave immersive fullscreen, restoring the window state remembered by enterImmersive.
     */
    private void exitImmersive()
    {
        Activity activity = getActivity();
        if ( activity == null )
        {
            Logger2.debug( "Null activity when trying to exit immersive fullscreen" );
            return;
        }

        Window window = activity.getWindow();
        if ( window == null )
        {
            Logger2.warn( "No window for activity when trying to exit immersive fullscreen" );
            return;
        }

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P )
        {
            android.view.WindowManager.LayoutParams params = window.getAttributes();
            DisplayCutoutHelper.setCutoutMode( params, originalCutoutMode );
            window.setAttributes( params );
        }

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R )
        {
            window.setDecorFitsSystemWindows( true );
            WindowInsetsController controller = window.getInsetsController();
            controller.show( android.view.WindowInsets.Type.systemBars() );
            controller.setSystemBarsBehavior( originalBarsBehavior );
        }
        else
        {
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility( originalUiVisibility );
        }

        immersive = false;

        Logger2.debug( "Exited immersive fullscreen!" );

    }// exitImmersive

    // ----------------------------------------------------------------------------------------------------------</editor-fold>

    // ----------------------------------------------------------------------------------------------------------<editor-fold desc="Helpers">

    /**
     * Get the runnable used to re-enter immersive fullscreen. The runnable is used by the status bar hide
     * scheduler.
     *
     * @return The generated runnable. Never null.
     */
    private Runnable getHideRunnable()
    {
        if ( hideRunnable == null )
        {
            hideRunnable = new Runnable()
            {
                public void run()
                {
                    if ( isResumed() )
                    {
                        if ( !immersive )
                            enterImmersive();
                    }
                }
            }; // hideRunnable
        }

        return hideRunnable;
    }

    /**
     * Listen for the system bars being shown. Immersive mode is then left and scheduled again after 2 seconds.
     */
    private void registerUiVisibilityListener()
    {
        Activity activity = getActivity();
        if ( activity == null )
        {
            Logger2.debug( "Null activity when trying to register system ui visibility listener" );
            return;
        }

        Window window = activity.getWindow();
        if ( window == null )
        {
            Logger2.warn( "No window for activity when trying to register system ui visibility listener" );
            return;
        }

        View decorView = window.getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener()
                {
                    public void onSystemUiVisibilityChange( int visibilityFlags )
                    {
                        if ( visibilityFlags == View.SYSTEM_UI_FLAG_VISIBLE )
                        {
                            // User shows menu.
                            exitImmersive();
                            scheduleHide();
                        }
                    }
                });
    }

    /**
     * Remove the system UI visibility listener.
     */
    private void unregisterUiVisibilityListener()
    {
        Activity activity = getActivity();
        if ( activity == null )
        {
            Logger2.debug( "Null activity when trying to unregister system ui visibility listener" );
            return;
        }

        Window window = activity.getWindow();
        if ( window == null )
        {
            Logger2.warn( "No window for activity when trying to unregister system ui visibility listener" );
            return;
        }

        View decorView = window.getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener( null );
    }

    /**
     * Restore the original window state values.
     *
     * @param savedInstanceState Generic state bundle.
     */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        if ( savedInstanceState != null )
        {
            originalCutoutMode = savedInstanceState.getInt(
                    "se.evrivik.lib.mfr.ImmersivePluginFragment.OrgLayoutInDisplayCutoutMode", -1 );
            originalBarsBehavior = savedInstanceState.getInt(
                    "se.evrivik.lib.mfr.ImmersivePluginFragment.OrgSystemBarsBehavior", -1 );
            originalUiVisibility = savedInstanceState.getInt(
                    "se.evrivik.lib.mfr.ImmersivePluginFragment.OrgSystemUiVisbility", -1 );
        }
    }

    // ----------------------------------------------------------------------------------------------------------</editor-fold>

    // ----------------------------------------------------------------------------------------------------------<editor-fold desc="Component event overrides">

    /**
     * Enter immersive mode after a short delay.
     *
     * @param hasInfo True to enter immersive mode after the delay, false to do nothing.
     */
    public void enterImmersiveDelayed( boolean hasInfo )
    {
        if ( hasInfo )
        {
            handler.postDelayed(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if ( isResumed() )
                            enterImmersive();
                    }
                }, 300 );
        }
    }

    /**
     * Cancel any scheduled hide, leave immersive mode and stop listening for system UI changes.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        handler.removeCallbacks( getHideRunnable() );

        exitImmersive();
        unregisterUiVisibilityListener();
    }

    /**
     * Enter immersive mode and listen for system UI changes.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        enterImmersive();
        registerUiVisibilityListener();
    }

    /**
     * Save the original window state values.
     *
     * @param outState The current state bundle.
     */
    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );

        outState.putInt( "se.evrivik.lib.mfr.ImmersivePluginFragment.OrgLayoutInDisplayCutoutMode",
                originalCutoutMode );
        outState.putInt( "se.evrivik.lib.mfr.ImmersivePluginFragment.OrgSystemBarsBehavior",
                originalBarsBehavior );
        outState.putInt( "se.evrivik.lib.mfr.ImmersivePluginFragment.OrgSystemUiVisbility",
                originalUiVisibility );
    }

    // ----------------------------------------------------------------------------------------------------------</editor-fold>

}// class ImmersivePluginFragment
