package se.lanrador.app.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import resources.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class EnergySavingTipsTest
{
    @Test
    public void answersAreSentKeptByTheBackendAndShownBackOnReturn() throws Exception
    {
        Main main = AppRun.start();
        AppRun.open("energy-saving-tips", null);
        View root = main.getWindow().getDecorView();
        Spinner heating = root.findViewById(ViewIds.heatingSpinner);
        assertTrue("tips screen: " + AppRun.texts(root), heating != null && heating.getCount() > 1);
        heating.setSelection(1);
        String heatingChoice = heating.getItemAtPosition(1).toString();
        ((CheckBox) root.findViewById(ViewIds.pavedFrontYardCheckbox)).performClick();
        ((EditText) root.findViewById(ViewIds.radonComments)).setText("Measured 120 Bq last winter");
        ((RadioButton) root.findViewById(ViewIds.exhaustYes)).performClick();
        ((EditText) root.findViewById(ViewIds.reactiveComments)).setText("Heat pump since 2019");
        root.findViewById(ViewIds.sendButton).performClick();

        boolean kept = AppRun.waitFor(() -> {
            try {
                return SpotPluginTest.get("app/tips").contains("Measured 120 Bq last winter");
            } catch (Exception e) {
                return false;
            }
        });
        String posted = SpotPluginTest.get("app/tips");
        assertTrue("posted: " + posted, kept);
        for (String answer : new String[] { "Heating: " + heatingChoice, "Paved front yard: Yes", "Paved back yard: No",
                "Radon exhaust: Yes", "Comments: Heat pump since 2019" })
            assertTrue(answer + " in " + posted, posted.contains(answer));

        // the user is told that the answers went
        assertTrue(AppRun.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing()
                    && AppRun.texts(dialog.getWindow().getDecorView()).contains("Your answers are sent");
        }));

        // the user leaves for another screen and comes back: the screen shows the answers given
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.open("about", null);
        main.onBackPressed();
        assertTrue("back: " + AppRun.texts(root), AppRun.waitFor(() -> {
            Spinner shown = root.findViewById(ViewIds.heatingSpinner);
            return shown != null && shown != heating && shown.getSelectedItemPosition() == 1;
        }));
        assertTrue(((CheckBox) root.findViewById(ViewIds.pavedFrontYardCheckbox)).isChecked());
        assertTrue(!((CheckBox) root.findViewById(ViewIds.pavedBackYardCheckbox)).isChecked());
        assertEquals("Measured 120 Bq last winter", ((EditText) root.findViewById(ViewIds.radonComments)).getText().toString());
        assertTrue(((RadioButton) root.findViewById(ViewIds.exhaustYes)).isChecked());
        assertEquals("Heat pump since 2019", ((EditText) root.findViewById(ViewIds.reactiveComments)).getText().toString());
    }
}
