package se.lanrador.app.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.evrivik.lib.mapfragment.R;

/** The "login-start" plugin (type LoginStartScreen) as the app's own resolver gives it. */
@RunWith(RobolectricTestRunner.class)
public class LoginStartScreenTest
{
    @Test
    public void itsViewTakesTheStatusBarHeightAsTopPaddingAndItsButtonOpensTheLogin() throws Exception
    {
        Main main = AppRun.start();
        View root = main.getWindow().getDecorView();
        AppRun.open("login-start", null);
        assertTrue("start screen: " + AppRun.texts(root),
                AppRun.waitFor(() -> root.findViewById(R.id.loginButton) != null));

        Rect frame = new Rect();
        root.getWindowVisibleDisplayFrame(frame);
        // the app's resolver gives its own screen, whose view (no padding in the layout) takes the
        // status bar height the window reports (none under Robolectric, so 0 here) as top padding
        View screen = (View) root.findViewById(R.id.loginButton).getParent().getParent();
        boolean own = false;
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments())
            own |= f instanceof LanraDorMfr.StatusBarPaddingPlugin && f.getView() == screen;
        assertTrue("screen of LanraDorMfr.StatusBarPaddingPlugin", own);
        assertEquals(frame.top, screen.getPaddingTop());

        root.findViewById(R.id.loginButton).performClick();
        assertTrue("login page: " + AppRun.texts(root),
                AppRun.waitFor(() -> root.findViewById(R.id.username) != null));
    }
}
