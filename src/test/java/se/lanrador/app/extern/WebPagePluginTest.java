package se.lanrador.app.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import se.evrivik.lib.mapfragment.DownloadReceiver;
import se.evrivik.lib.mapfragment.MfrFileProvider;

/**
 * A WEB_APP plugin with a URL (no inline HTML): it loads the URL; with its own id as TARGET a link
 * opens in the plugin again; tel: links start the dialer; downloads go through the download manager
 * to a DownloadReceiver, and the downloaded file is handed out by MfrFileProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagePluginTest
{
    static final String PAGE = "http://127.0.0.1:8089/";
    static final String LINK = "http://127.0.0.1:8089/feeds/news.xml";

    static WebView openPage(Main main)
    {
        View root = main.getWindow().getDecorView();
        AppRun.open("web-page", null);
        assertTrue(AppRun.waitFor(() -> AppRun.find(root, WebView.class) != null));
        return AppRun.find(root, WebView.class);
    }

    @Test
    public void webPageLoadsItsUrlAndOpensLinksInItsTarget() throws Exception
    {
        Main main = AppRun.start();
        View root = main.getWindow().getDecorView();
        WebView web = openPage(main);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, PAGE);
        assertTrue("link taken by the plugin", client.shouldOverrideUrlLoading(web, LINK));
        assertTrue("link opened in the target plugin", AppRun.waitFor(() -> {
            WebView shown = AppRun.find(root, WebView.class);
            return shown != web && shown != null && LINK.equals(shadowOf(shown).getLastLoadedUrl());
        }));
    }

    @Test
    public void telLinksStartTheDialer() throws Exception
    {
        Main main = AppRun.start();
        WebView web = openPage(main);
        WebViewClient client = shadowOf(web).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(web, "tel:0701234567?DIAL"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0701234567", dial.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(web, "tel:0701234567"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals("plain numbers open the dialer too", Intent.ACTION_DIAL, view.getAction());
        assertEquals("tel:0701234567", view.getDataString());
    }

    @Test
    public void downloadGoesThroughTheDownloadManagerAndFileProvider() throws Exception
    {
        Main main = AppRun.start();
        WebView web = openPage(main);
        String url = "http://127.0.0.1:8089/icons/about.png";
        shadowOf(web).getDownloadListener().onDownloadStart(url, "agent", "attachment; filename=about.png", "image/png", 100);
        shadowOf(Looper.getMainLooper()).idle();

        Application app = main.getApplication();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(DownloadManager.class));
        assertEquals(1, downloads.getRequestCount());
        long id = downloads.getRequestCount() - 1;
        DownloadManager.Request request = downloads.getRequest(id);
        assertEquals(url, shadowOf(request).getUri().toString());
        assertEquals("about.png", shadowOf(request).getTitle().toString());
        assertTrue("receiver waits for the download", shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getBroadcastReceiver() instanceof DownloadReceiver));

        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("receiver done", shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(r -> r.getBroadcastReceiver() instanceof DownloadReceiver));

        File file = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/about.png");
        assertEquals("content://se.lanrador.app.extern.fileprovider/downloads/about.png",
                MfrFileProvider.getUri(main, file).toString());
    }
}
