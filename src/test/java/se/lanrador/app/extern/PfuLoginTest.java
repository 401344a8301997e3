package se.lanrador.app.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.auth.AuthData;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.R;

/** The second provider's login ("pfu-login", auth method Pfu2) with customer id and password. */
@RunWith(RobolectricTestRunner.class)
public class PfuLoginTest
{
    static View openLogin(Main main) throws Exception
    {
        SignIn.start();
        AppRun.open("pfu-login", null);
        View root = main.getWindow().getDecorView();
        assertTrue("login page: " + AppRun.texts(root), AppRun.waitFor(() -> root.findViewById(R.id.customer_id) != null));
        return root;
    }

    static void login(View root, String customer, String password)
    {
        ((RadioButton) root.findViewById(R.id.login_type_user_password)).performClick();
        ((EditText) root.findViewById(R.id.customer_id)).setText(customer);
        ((EditText) root.findViewById(R.id.password)).setText(password);
        root.findViewById(R.id.loginButton).performClick();
    }

    static AuthData authData()
    {
        return MfrApplication.getInstance().getPluginLoader().getAuthData("pfu-login");
    }

    /** Logs in as customer 1001 and returns the login once the page has closed. */
    static AuthData loggedIn(Main main) throws Exception
    {
        View root = openLogin(main);
        login(root, "1001", "secret");
        // logged in once the page closes: the plugin list reload that follows the login has ended
        assertTrue("logged in: " + AppRun.texts(root), AppRun.waitFor(() -> authData() != null
                && root.findViewById(R.id.customer_id) == null));
        return authData();
    }

    @Test
    public void customerAndPasswordLogIn() throws Exception
    {
        Main main = AppRun.start();

        AuthData login = loggedIn(main);

        assertEquals("1001", login.getUserId());
        assertTrue(login.getToken() != null && login.getExpires() != null);
    }

    @Test
    public void aLockedAccountIsRefusedWithItsMessage() throws Exception
    {
        Main main = AppRun.start();
        View root = openLogin(main);

        login(root, "2002", "secret");

        String locked = main.getString(app.auth.login.StringRes.stringLoginAccountLocked);
        assertTrue("message: " + AppRun.texts(root), AppRun.waitFor(() -> AppRun.texts(root).contains(locked)));
        assertFalse(authData() != null);
    }
}
