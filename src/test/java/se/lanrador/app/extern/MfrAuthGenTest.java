package se.lanrador.app.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.R;

/** The hash generator ("auth-generator", type MfrAuthGen) makes the code the Mfr login takes. */
@RunWith(RobolectricTestRunner.class)
public class MfrAuthGenTest
{
    @Test
    public void theGeneratedCodeLogsTheUserIn() throws Exception
    {
        Main main = AppRun.start();
        AppRun.open("auth-generator", null);
        View root = main.getWindow().getDecorView();
        assertTrue("generator: " + AppRun.texts(root), AppRun.waitFor(() -> root.findViewById(R.id.generateButton) != null));
        TextView input = root.findViewById(R.id.username);
        TextView output = root.findViewById(R.id.password);
        assertEquals("Generate a login code", input.getText().toString());

        input.setText("");
        root.findViewById(R.id.generateButton).performClick();
        assertEquals("", output.getText().toString());

        input.setText("anna");
        root.findViewById(R.id.generateButton).performClick();
        String code = output.getText().toString();
        assertTrue(code.length() > 0);

        AppRun.open("login", null);
        AppRun.waitFor(() -> root.findViewById(R.id.loginButton) != null);
        MfrLoginTest.typeAndLogin(root, "anna", code);
        assertTrue("logged in: " + AppRun.texts(root),
                AppRun.waitFor(() -> MfrApplication.getInstance().getPluginLoader().isActive("login")));
    }
}
