package se.lanrador.app.extern;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.R;

/**
 * The e-ID login of "pfu-login" against the sign-in stand-in: its signature is not issued under
 * the roots the app pins, so the app's own check rejects it and the login ends in its message.
 */
@RunWith(RobolectricTestRunner.class)
public class EIdLoginTest
{
    static boolean waitLong(java.util.function.BooleanSupplier condition)
    {
        for (int i = 0; i < 3; i++)
            if (AppRun.waitFor(condition))
                return true;
        return false;
    }

    @Test
    public void theQrFlowEndsInTheRejectionOfTheStandInsSignature() throws Exception
    {
        Main main = AppRun.start();
        View root = PfuLoginTest.openLogin(main);
        ((RadioButton) root.findViewById(R.id.login_type_bankid)).performClick();

        root.findViewById(R.id.loginButton).performClick();

        String rejected = main.getString(app.auth.login.StringRes.bankid_verification_failed);
        assertTrue("message: " + AppRun.texts(root), waitLong(() -> AppRun.texts(root).contains(rejected)));
        assertNull(PfuLoginTest.authData());
    }

    @Test
    public void theQrFlowEndsWhenTheSignInServiceGoesDownWhileItWaits() throws Exception
    {
        Main main = AppRun.start();
        View root = PfuLoginTest.openLogin(main);
        ((RadioButton) root.findViewById(R.id.login_type_bankid)).performClick();
        root.findViewById(R.id.loginButton).performClick();
        assertTrue("QR code: " + AppRun.texts(root), AppRun.waitFor(() -> root.findViewById(R.id.auth_qr_code).getVisibility() == View.VISIBLE));

        SignIn.stop();

        String timedOut = main.getString(app.auth.credentials.StringRes.expiredTransactionMessage);
        boolean ended = false;
        for (int i = 0; i < 8 && !ended; i++)
            ended = AppRun.waitFor(() -> AppRun.texts(root).contains(timedOut));
        assertTrue("message: " + AppRun.texts(root), ended);
        assertNull(PfuLoginTest.authData());
    }

    static void personalNumberLogin(Main main, String pluginId) throws Exception
    {
        SignIn.start();
        AppRun.open(pluginId, null);
        View root = main.getWindow().getDecorView();
        assertTrue("login page: " + AppRun.texts(root), AppRun.waitFor(() -> root.findViewById(R.id.personal_number) != null));

        root.findViewById(R.id.loginButton).performClick();
        String required = main.getString(app.auth.credentials.StringRes.PERSONAL_NUMBER_REQUIRED);
        assertTrue("message: " + AppRun.texts(root), AppRun.waitFor(() -> AppRun.texts(root).contains(required)));

        ((EditText) root.findViewById(R.id.personal_number)).setText("198001011234");
        root.findViewById(R.id.loginButton).performClick();
        String rejected = main.getString(app.auth.login.StringRes.bankid_verification_failed);
        assertTrue("message: " + AppRun.texts(root), waitLong(() -> AppRun.texts(root).contains(rejected)));
        assertNull(MfrApplication.getInstance().getPluginLoader().getAuthData(pluginId));
    }

    @Test
    public void theRestPersonalNumberFlowWantsANumberAndEndsInTheRejection() throws Exception
    {
        personalNumberLogin(AppRun.start(), "pfu-pn-login");
    }

    @Test
    public void theSoapFlowEndsInTheRejection() throws Exception
    {
        personalNumberLogin(AppRun.start(), "pfu-soap-login");
    }
}
