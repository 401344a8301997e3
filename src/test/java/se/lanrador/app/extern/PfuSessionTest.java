package se.lanrador.app.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import app.auth.AuthData;
import app.auth.login.IdRes;
import app.auth.login.StringRes;
import se.evrivik.lib.mapfragment.R;

/**
 * The second provider's ("Pfu2") session pages: the service page and the logout page, which the app
 * posts with the login token in a WebView, the silent re-login when the service page answers 401,
 * and the lost password reminder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PfuSessionTest.Browser.class)
public class PfuSessionTest
{
    /** A page the app posted in a WebView: its URL, the JSON of its "request" field, the answer. */
    static final class Page
    {
        String url;
        JSONObject request;
        int status;
        String body;
    }

    static final List<Page> pages = Collections.synchronizedList(new ArrayList<>());

    /**
     * Robolectric's WebView loads nothing; this one does what the browser does with postUrl: it posts
     * the form to the URL and tells the page's WebViewClient how it went (an HTTP error such as 401,
     * a connection error, or the page finished).
     */
    @Implements(WebView.class)
    public static class Browser extends ShadowWebView
    {
        @Implementation
        protected void postUrl(String url, byte[] postData)
        {
            WebView view = (WebView) realView;
            Page page = new Page();
            page.url = url;
            new Thread(() -> {
                IOException failure = null;
                try {
                    String form = postData == null ? "" : new String(postData, StandardCharsets.UTF_8);
                    if (form.startsWith("request="))
                        page.request = new JSONObject(new String(Base64.decode(form.substring(8), Base64.DEFAULT), StandardCharsets.UTF_8));
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(postData == null ? new byte[0] : postData);
                    }
                    page.status = c.getResponseCode();
                    InputStream in = page.status < 400 ? c.getInputStream() : c.getErrorStream();
                    page.body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                } catch (IOException e) {
                    failure = e;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                final IOException failed = failure;
                new Handler(Looper.getMainLooper()).post(() -> {
                    pages.add(page);
                    WebViewClient client = getWebViewClient();
                    if (client == null)
                        return;
                    if (failed != null) {
                        client.onReceivedError(view, WebViewClient.ERROR_CONNECT, failed.toString(), url);
                        return;
                    }
                    client.onPageStarted(view, url, null);
                    if (page.status >= 400)
                        client.onReceivedHttpError(view, request(url), new WebResourceResponse("text/html", "utf-8",
                                page.status, "HTTP " + page.status, Map.of(), new ByteArrayInputStream(page.body.getBytes())));
                    client.onPageFinished(view, url);
                });
            }).start();
        }

        private static WebResourceRequest request(String url)
        {
            return new WebResourceRequest() {
                public Uri getUrl() { return Uri.parse(url); }
                public boolean isForMainFrame() { return true; }
                public boolean isRedirect() { return false; }
                public boolean hasGesture() { return false; }
                public String getMethod() { return "POST"; }
                public Map<String, String> getRequestHeaders() { return Map.of(); }
            };
        }
    }

    static Page posted(String path)
    {
        AppRun.waitFor(() -> last(path) != null);
        return last(path);
    }

    static Page last(String path)
    {
        synchronized (pages) {
            for (int i = pages.size() - 1; i >= 0; i--)
                if (pages.get(i).url.endsWith(path))
                    return pages.get(i);
        }
        return null;
    }

    /** Ends the session at the service, as a logout elsewhere or the service's own timeout does. */
    static void endSessionAtService(String token) throws Exception
    {
        String json = new JSONObject().put("token", token).put("logout", true).toString();
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8095/logout").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("request=" + java.util.Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8))).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    @Before
    public void forgetPages()
    {
        pages.clear();
    }

    @Test
    public void theServicePageIsPostedWithTheLoginToken() throws Exception
    {
        Main main = AppRun.start();
        AuthData login = PfuLoginTest.loggedIn(main);

        AppRun.open("pfu", null);

        Page page = posted("/web");
        assertNotNull("no page posted to /web: " + pages, page);
        assertEquals("http://127.0.0.1:8095/web", page.url);
        assertEquals(login.getToken(), page.request.getString("token"));
        assertTrue(page.request.getBoolean("embedded"));
        assertEquals("invoices", page.request.getString("service"));
        assertEquals(200, page.status);
    }

    @Test
    public void logoutPostsTheTokenToTheLogoutPage() throws Exception
    {
        Main main = AppRun.start();
        AuthData login = PfuLoginTest.loggedIn(main);
        AppRun.open("pfu-login", null);
        View root = main.getWindow().getDecorView();
        assertTrue("logout page: " + AppRun.texts(root), AppRun.waitFor(() -> root.findViewById(R.id.logoutButton) != null));

        root.findViewById(R.id.logoutButton).performClick();

        Page page = posted("/logout");
        assertNotNull("no page posted to /logout: " + pages, page);
        assertEquals(login.getToken(), page.request.getString("token"));
        assertTrue(page.request.getBoolean("logout"));
        // the page closes once the plugin list is reloaded for the logged out state
        assertTrue(AppRun.waitFor(() -> PfuLoginTest.authData() == null && root.findViewById(R.id.logoutButton) == null));
    }

    /**
     * Logs in, ends the session at the service and opens the service page, which answers 401: the
     * stored customer id and password log in again, with no page shown for it. Returns the new token.
     */
    static String renewedSilently(Main main) throws Exception
    {
        String oldToken = PfuLoginTest.loggedIn(main).getToken();
        endSessionAtService(oldToken);

        AppRun.open("pfu", null);

        Page refused = posted("/web");
        assertEquals(401, refused.status);
        assertTrue("renewed", AppRun.waitFor(() -> !oldToken.equals(PfuLoginTest.authData().getToken())));
        View root = main.getWindow().getDecorView();
        assertNull("no login page: " + AppRun.texts(root), root.findViewById(IdRes.customer_id));
        // the page closes once the login is renewed (the code's completion handler)
        assertTrue("page closed", AppRun.waitFor(() -> AppRun.find(root, WebView.class) == null));
        return PfuLoginTest.authData().getToken();
    }

    @Test
    public void aSessionEndedAtTheServiceIsRenewedSilentlyWhenTheServicePageAnswers401() throws Exception
    {
        Main main = AppRun.start();
        String newToken = renewedSilently(main);
        // opened again, the page goes with the new token
        pages.clear();
        AppRun.open("pfu", null);
        Page page = posted("/web");
        assertEquals(newToken, page.request.getString("token"));
        assertEquals(200, page.status);
    }

    @Test
    public void logoutAfterASilentRenewalEndsTheSession() throws Exception
    {
        Main main = AppRun.start();
        String newToken = renewedSilently(main);
        AppRun.open("pfu-login", null);
        View root = main.getWindow().getDecorView();
        assertTrue("logout page: " + AppRun.texts(root), AppRun.waitFor(() -> root.findViewById(R.id.logoutButton) != null));
        pages.clear();

        root.findViewById(R.id.logoutButton).performClick();

        assertEquals(newToken, posted("/logout").request.getString("token"));
        assertTrue(AppRun.waitFor(() -> PfuLoginTest.authData() == null && root.findViewById(R.id.logoutButton) == null));
        // the closed service page does not come back
        assertNull("no service page: " + AppRun.texts(root), AppRun.find(root, WebView.class));
    }

    @Test
    public void theLostPasswordReminderIsSentForTheTypedCustomer() throws Exception
    {
        Main main = AppRun.start();
        View root = PfuLoginTest.openLogin(main);
        ((EditText) root.findViewById(IdRes.customer_id)).setText("1001");

        root.findViewById(IdRes.lookup_customer).performClick();

        String sent = main.getString(StringRes.stringReminderSent);
        assertTrue("reminder: " + AppRun.texts(root), AppRun.waitFor(() -> AppRun.texts(root).contains(sent)));

        // an unknown customer: the service's message is shown
        main.onBackPressed();
        View again = PfuLoginTest.openLogin(main);
        ((EditText) again.findViewById(IdRes.customer_id)).setText("9999");
        again.findViewById(IdRes.lookup_customer).performClick();
        assertTrue("message: " + AppRun.texts(again), AppRun.waitFor(() -> AppRun.texts(again).contains("Unknown customer")));
    }
}
