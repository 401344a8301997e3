package se.lanrador.app.extern;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.auth.MfrLoginScreen;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.ResIdP;

/** The local login of the "login" auth plugin (auth method Mfr), opened from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MfrLoginTest
{
    static void typeAndLogin(View root, String user, String password)
    {
        ((EditText) root.findViewById(ResIdP.username)).setText(user);
        ((EditText) root.findViewById(ResIdP.password)).setText(password);
        root.findViewById(ResIdP.loginButton).performClick();
    }

    static boolean loggedIn(String pluginId)
    {
        return MfrApplication.getInstance().getPluginLoader().isActive(pluginId);
    }

    @Test
    public void theHashOfTheUserNameLogsIn() throws Exception
    {
        Main main = AppRun.start();
        AppRun.open("login", null);
        View root = main.getWindow().getDecorView();
        assertTrue("login page: " + AppRun.texts(root), AppRun.waitFor(() -> root.findViewById(ResIdP.username) != null));

        typeAndLogin(root, "anna-svensson", MfrLoginScreen.hashPassword("anna-svensson"));

        // logged in once the server has taken the auth report
        assertTrue("logged in: " + AppRun.texts(root), AppRun.waitFor(() -> loggedIn("login")
                && MfrApplication.getInstance().getPluginLoader().getAuthData("login").isMfrVerified()));
        assertTrue(MfrApplication.getInstance().getPluginLoader().getAuthData("login")
                .getExternalIdentifiers().contains("svensson"));
        // the plugin now opens on its logged-in page, which offers the logout
        AppRun.open("login", null);
        assertTrue("logout page: " + AppRun.texts(root),
                AppRun.waitFor(() -> root.findViewById(ResIdP.logoutButton) != null));
        root.findViewById(ResIdP.logoutButton).performClick();
        // the page closes once the plugin list is reloaded for the logged out state
        assertTrue("logged out: " + AppRun.texts(root), AppRun.waitFor(() -> !loggedIn("login")
                && root.findViewById(ResIdP.logoutButton) == null));
    }

    @Test
    public void thePopupArgumentOpensTheLoginPopupWhoseRowOpensTheLogin() throws Exception
    {
        Main main = AppRun.start();
        Bundle args = new Bundle();
        args.putBoolean("se.evrivik.lib.mfr.auth.Popup", true);
        AppRun.open("login", args);
        View root = main.getWindow().getDecorView();
        assertTrue("popup: " + AppRun.texts(root),
                AppRun.waitFor(() -> root.findViewById(R.id.options_list) != null));
        ListView options = root.findViewById(R.id.options_list);
        AppRun.waitFor(() -> options.getChildCount() > 0);
        assertTrue(AppRun.texts(options).contains(main.getString(R.string.action_login)));

        options.getChildAt(0).performClick();

        assertTrue("login page: " + AppRun.texts(root),
                AppRun.waitFor(() -> root.findViewById(ResIdP.username) != null));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception
    {
        Main main = AppRun.start();
        AppRun.open("login", null);
        View root = main.getWindow().getDecorView();
        AppRun.waitFor(() -> root.findViewById(ResIdP.username) != null);

        typeAndLogin(root, "anna", MfrLoginScreen.hashPassword("bertil"));

        assertTrue("message: " + AppRun.texts(root),
                AppRun.waitFor(() -> AppRun.texts(root).contains("Wrong user name or password.")));
        assertFalse(loggedIn("login"));
    }
}
