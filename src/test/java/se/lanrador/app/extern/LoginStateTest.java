package se.lanrador.app.extern;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.auth.AuthData;
import app.auth.AuthManager;
import app.auth.AuthResult;
import app.auth.MfrLoginScreen;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.R;

/** A login lasts across a restart of the activity until logout or until its session expires. */
@RunWith(RobolectricTestRunner.class)
public class LoginStateTest
{
    /** Ends the activity and starts the launcher activity anew, as after the app was left. */
    static Main restart(Main main)
    {
        main.finish();
        Main again = Robolectric.buildActivity(Main.class).setup().get();
        View root = again.getWindow().getDecorView();
        AppRun.waitFor(() -> AppRun.texts(root).contains("About"));
        return again;
    }

    static AuthManager auth()
    {
        return MfrApplication.getInstance().getPluginLoader();
    }

    @Test
    public void anMfrLoginLastsAcrossARestart() throws Exception
    {
        Main main = AppRun.start();
        AppRun.open("login", null);
        View root = main.getWindow().getDecorView();
        AppRun.waitFor(() -> root.findViewById(R.id.username) != null);
        MfrLoginTest.typeAndLogin(root, "anna", MfrLoginScreen.hashPassword("anna"));
        assertTrue(AppRun.waitFor(() -> auth().isActive("login") && auth().getAuthData("login").isMfrVerified()));

        Main again = restart(main);

        assertTrue(auth().isActive("login"));
        AppRun.open("login", null);
        View root2 = again.getWindow().getDecorView();
        assertTrue("logged-in page: " + AppRun.texts(root2),
                AppRun.waitFor(() -> root2.findViewById(R.id.logoutButton) != null));
    }

    @Test
    public void aPfuLoginLastsAcrossARestartUntilLogout() throws Exception
    {
        Main main = AppRun.start();
        View root = PfuLoginTest.openLogin(main);
        PfuLoginTest.login(root, "1001", "secret");
        assertTrue(AppRun.waitFor(() -> PfuLoginTest.authData() != null));

        Main again = restart(main);

        assertNotNull(PfuLoginTest.authData());
        AppRun.open("pfu-login", null);
        View root2 = again.getWindow().getDecorView();
        assertTrue("logout page: " + AppRun.texts(root2),
                AppRun.waitFor(() -> root2.findViewById(R.id.logoutButton) != null));
        root2.findViewById(R.id.logoutButton).performClick();
        assertTrue("logged out: " + AppRun.texts(root2), AppRun.waitFor(() -> PfuLoginTest.authData() == null));
    }

    @Test
    public void aLoginEndsWhenItsSessionHasExpired() throws Exception
    {
        Main main = AppRun.start();
        AuthData data = new AuthData("pfu-login");
        data.setUserId("1001");
        data.setExpires(new Date(System.currentTimeMillis() + 60_000));
        auth().setAuthResult(AuthResult.LOGGED_IN, data);
        assertTrue(auth().isActive("pfu-login"));

        data.setExpires(new Date(System.currentTimeMillis() - 1_000));
        auth().setAuthResult(AuthResult.LOGGED_IN, data);

        assertFalse(auth().isActive("pfu-login"));
        assertNull(auth().getAuthData("pfu-login"));
        AppRun.open("pfu-login", null);
        View root = main.getWindow().getDecorView();
        assertTrue("login page: " + AppRun.texts(root),
                AppRun.waitFor(() -> root.findViewById(R.id.customer_id) != null));
    }
}
