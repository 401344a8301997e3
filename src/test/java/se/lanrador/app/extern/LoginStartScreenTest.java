package se.lanrador.app.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.WindowInsets;

import java.lang.reflect.Field;
import java.lang.reflect.Method;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import se.evrivik.lib.mapfragment.R;

/** The "login-start" plugin (type LoginStartScreen) as the app's own resolver gives it. */
@RunWith(RobolectricTestRunner.class)
public class LoginStartScreenTest
{
    @Test
    @Config(shadows = LoginStartScreenTest.WindowDisplay.class)
    public void itsViewTakesTheStatusBarHeightAsTopPaddingAndItsButtonOpensTheLogin() throws Exception
    {
        showStatusBar();
        Main main = AppRun.start();
        View root = main.getWindow().getDecorView();
        WindowDisplay.window = root;
        int statusBar = root.getRootWindowInsets().getInsets(WindowInsets.Type.statusBars()).top;
        assertTrue("status bar height " + statusBar, statusBar > 0);
        AppRun.open("login-start", null);
        assertTrue("start screen: " + AppRun.texts(root),
                AppRun.waitFor(() -> root.findViewById(R.id.loginButton) != null));

        // the app's resolver gives its own screen, whose view (no padding in the layout) takes the
        // height of the status bar shown when it is created as top padding (the screen then goes
        // immersive and hides the bars)
        View screen = (View) root.findViewById(R.id.loginButton).getParent().getParent();
        boolean own = false;
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments())
            own |= f instanceof LanraDorMfr.StatusBarPaddingPlugin && f.getView() == screen;
        assertTrue("screen of LanraDorMfr.StatusBarPaddingPlugin", own);
        assertEquals(statusBar, screen.getPaddingTop());

        root.findViewById(R.id.loginButton).performClick();
        assertTrue("login page: " + AppRun.texts(root),
                AppRun.waitFor(() -> root.findViewById(R.id.username) != null));
    }

    /**
     * Gives the default display a standard status bar (24 dp at the top), as a phone has: Robolectric
     * shows none unless asked, and its switch (SystemUi) is not public in this version.
     */
    static void showStatusBar() throws Exception
    {
        Class<?> systemUi = Class.forName("org.robolectric.shadows.SystemUi");
        Method forDisplay = systemUi.getDeclaredMethod("systemUiForDefaultDisplay");
        forDisplay.setAccessible(true);
        Field standard = systemUi.getDeclaredField("STANDARD_STATUS_BAR");
        standard.setAccessible(true);
        Method set = systemUi.getDeclaredMethod("setStatusBarBehavior", standard.getType());
        set.setAccessible(true);
        set.invoke(forDisplay.invoke(null), standard.get(null));
    }

    /**
     * Robolectric's ShadowView answers View.getWindowVisibleDisplayFrame with the display's size
     * (Display.getRectSize), so its top is always 0. Android's View asks its window's ViewRootImpl,
     * which gives the window's display frame less its visible insets (the status bar among them).
     * While a test names the window, this shadow has Display.getRectSize give that answer of the
     * framework's own ViewRootImpl; else the display's size as before.
     */
    @Implements(Display.class)
    public static class WindowDisplay extends ShadowDisplay
    {
        static View window;

        @RealObject
        Display display;

        @Implementation
        protected void getRectSize(Rect outSize)
        {
            if (window != null && window.getViewRootImpl() != null)
                reflector(RootFrame.class, window.getViewRootImpl()).getWindowVisibleDisplayFrame(outSize);
            else
                reflector(DisplaySize.class, display).getRectSize(outSize);
        }

        @ForType(ViewRootImpl.class)
        interface RootFrame
        {
            void getWindowVisibleDisplayFrame(Rect outFrame);
        }

        @ForType(Display.class)
        interface DisplaySize
        {
            @Direct
            void getRectSize(Rect outSize);
        }
    }
}
