package se.lanrador.app.extern;

import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutPluginTest
{
    @Test
    public void aboutShowsTheItemsOfItsParams() throws Exception
    {
        Main main = AppRun.start();
        AppRun.open("about", null);
        View root = main.getWindow().getDecorView();
        boolean shown = AppRun.waitFor(() -> AppRun.texts(root).contains("Local stand-in server"));
        List<String> texts = AppRun.texts(root);
        assertTrue("about screen: " + texts, shown);
    }
}
