package app.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebViewClient;

import java.nio.charset.StandardCharsets;

import jp.co.talrovo.kineticlib.KineticJavaInterface;

import org.apache.http.cookie.Cookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    private static String page(LaunchFixture f, String name) {
        f.server.put(name, "<html><a href=\"native://close\">x</a></html>".getBytes(StandardCharsets.UTF_8));
        return f.server.url() + name;
    }

    @Test
    public void panelLoadsReloadsPassesNativeLinksAndSyncsCookiesOnClose() throws Exception {
        LaunchFixture f = LaunchFixture.launch();
        GameActivity host = f.host;
        KineticJavaInterface java = host.engine.java;
        String url = page(f, "news.html");
        // The child count before opening is both the index where the panel must appear and the
        // count to return to after closing.
        int children = host.rootLayout.getChildCount();

        java.open_web_view(url, "閉じる");
        // The flag reads 1 before the idle, so open_web_view sets it itself.
        assertEquals(1, java.check_web_view());
        f.idle();
        WebPanel panel = host.webPanel;
        assertSame(panel.rootLayout, host.rootLayout.getChildAt(children));
        assertEquals("閉じる", panel.syncButton.getText().toString());
        ShadowWebView web = shadowOf(panel.webView);
        assertEquals(url, web.getLastLoadedUrl());
        assertNotNull(panel.progressOverlay);
        WebViewClient client = web.getWebViewClient();
        // Finishing the page removes the overlay, and a reload puts it back and counts one reload.
        client.onPageFinished(panel.webView, url);
        assertNull(panel.progressOverlay);
        panel.reloadButton.performClick();
        assertNotNull(panel.progressOverlay);
        assertEquals(1, web.getReloadInvocations());

        // true means the panel handled the link and sent it to the engine; false for an http URL
        // leaves the loading to the WebView.
        assertTrue(client.shouldOverrideUrlLoading(panel.webView, "native://close"));
        assertTrue(f.engineCalls().contains("JniWebViewOnUrlLoading(native://close)"));
        assertFalse(client.shouldOverrideUrlLoading(panel.webView, f.server.url() + "other.html"));

        // The page set a cookie; the close button copies it into the HTTP cookie store.
        CookieManager.getInstance().setCookie(url, "sid=abc123");
        // The value contains its own "=", and it must survive the copy whole.
        CookieManager.getInstance().setCookie(url, "tok=YWI=");
        panel.syncButton.performClick();
        assertEquals(children, host.rootLayout.getChildCount());
        assertEquals(0, java.check_web_view());
        Cookie cookie = host.cookieStore.getCookies().get(0);
        assertEquals("sid", cookie.getName());
        assertEquals("abc123", cookie.getValue());
        assertEquals("127.0.0.1", cookie.getDomain());
        assertEquals("YWI=", host.cookieStore.getCookies().get(1).getValue());

        // close_web_view removes an open panel.
        java.open_web_view(url, "閉じる");
        f.idle();
        assertEquals(children + 1, host.rootLayout.getChildCount());
        java.close_web_view();
        f.idle();
        assertEquals(children, host.rootLayout.getChildCount());
        assertEquals(0, java.check_web_view());
        f.close();
    }

    @Test
    public void secondOpenKeepsTheFirstPanel() throws Exception {
        LaunchFixture f = LaunchFixture.launch();
        KineticJavaInterface java = f.host.engine.java;
        String first = page(f, "a.html");
        java.open_web_view(first, "閉じる");
        f.idle();
        WebPanel panel = f.host.webPanel;
        int children = f.host.rootLayout.getChildCount();

        java.open_web_view(page(f, "b.html"), "戻る");
        f.idle();
        // An open with another URL and label changes nothing: the same panel, the same child
        // count, the first URL and the first label.
        assertSame(panel, f.host.webPanel);
        assertEquals(children, f.host.rootLayout.getChildCount());
        assertEquals(first, shadowOf(panel.webView).getLastLoadedUrl());
        assertEquals("閉じる", panel.syncButton.getText().toString());
        assertEquals(1, java.check_web_view());
        f.close();
    }
}
