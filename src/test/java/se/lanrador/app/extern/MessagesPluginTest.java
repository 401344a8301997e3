package se.lanrador.app.extern;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The "InternalMessage" plugin: the message list from msgListUrl, as the stand-in serves it. */
@RunWith(RobolectricTestRunner.class)
public class MessagesPluginTest
{
    @Test
    public void listShowsTheServedMessagesThatHaveCome() throws Exception
    {
        Main main = AppRun.start();
        AppRun.open("messages", null);
        View root = main.getWindow().getDecorView();
        boolean shown = AppRun.waitFor(() -> AppRun.texts(root).contains("Spot prices"));
        List<String> texts = AppRun.texts(root);
        assertTrue("messages: " + texts, shown);
        assertTrue("messages: " + texts, texts.contains("Our web site"));
        assertFalse("a message whose time has not come: " + texts, texts.contains("Planned outage"));
    }
}
