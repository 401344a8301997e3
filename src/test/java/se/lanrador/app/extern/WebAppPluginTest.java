package se.lanrador.app.extern;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A WEB_APP plugin with inline HTML shows that HTML in its web view. */
@RunWith(RobolectricTestRunner.class)
public class WebAppPluginTest
{
    static final String HTML = "<html><body><h1>LanraDor</h1><p>Web app served inline.</p></body></html>";

    @Test
    public void webAppShowsItsInlineHtml() throws Exception
    {
        Main main = AppRun.start();
        View root = main.getWindow().getDecorView();
        AppRun.open("web-app", null);
        assertTrue(AppRun.waitFor(() -> AppRun.find(root, WebView.class) != null));
        WebView web = AppRun.find(root, WebView.class);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue("inline html loaded: " + url, url != null
                && Uri.decode(url).equals("data:text/html;charset=utf-8," + HTML));
    }
}
