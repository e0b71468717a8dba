/*
 * Checks WebViewWrappers against a Robolectric WebView. loadUrlCompat loads a URL and installs a
 * WrappedWebViewClient, or turns an image file into an HTML viewer page. The wrapped client opens
 * outside links in another activity until the app sets its own client through
 * setWebViewClientCompat. After that, the wrapped client stays installed and passes the calls on
 * to the app's client.
 */
package com.valmelix.transformer.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valmelix.locksmith.LockSmithWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class WebViewWrappersTest {

    private Activity activity;
    private WebView webView;

    @Before
    public void setUp() {
        // Set before the activity and WebView are built, so the wrapper calls in every test have
        // the application context.
        LockSmithWrapper.appContext = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(activity);
    }

    @Test
    public void theAcknowledgementsPageOpensInTheWrappedWebView() throws IOException {
        WebViewWrappers.loadUrlCompat(webView, "file:///android_asset/acknowledgements.html");

        assertEquals("file:///android_asset/acknowledgements.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getWebViewClient() instanceof WebViewWrappers.WrappedWebViewClient);
        try (InputStream page = activity.getAssets().open("acknowledgements.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Acknowledgements</h1>"));
        }
    }

    @Test
    public void anImageFileOpensInTheImageViewerPage() {
        // Robolectric's MimeTypeMap starts with no mappings, so .png would otherwise have no MIME
        // type to select the image page.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");

        WebViewWrappers.loadUrlCompat(webView, "file:///data/photo.png");

        // The image is not loaded by its URL but embedded in an HTML page through
        // loadDataWithBaseURL, with the file URL unchanged in its src attribute.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertEquals(UriUtils.BASE_URL, page.baseUrl);
        assertEquals("text/html", page.mimeType);
        // Passing page.data as the message prints the whole generated page when the assertion
        // fails.
        assertTrue(page.data, page.data.contains("src=\"file:///data/photo.png\""));
    }

    @Test
    public void theAppsClientSitsBehindTheWrappedOneWhichOtherwiseOpensLinksOutside() {
        WebViewWrappers.loadUrlCompat(webView, "file:///android_asset/acknowledgements.html");
        WebViewClient wrapped = shadowOf(webView).getWebViewClient();

        // With no app client set, the wrapped client takes over an https link by returning true
        // and starts an ACTION_VIEW activity for it; an empty URL is left to the WebView with
        // false.
        assertTrue(wrapped.shouldOverrideUrlLoading(webView, "https://example.org/licence"));
        Intent external = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("https://example.org/licence", external.getDataString());
        assertFalse(wrapped.shouldOverrideUrlLoading(webView, ""));

        // A one-element array lets the anonymous client record the URL, since a captured local
        // variable must be effectively final.
        final String[] finished = new String[1];
        WebViewWrappers.setWebViewClientCompat(webView, new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                finished[0] = url;
            }
        });
        // The app's client goes behind the wrapped one instead of replacing it. The same link is
        // now decided by the app's client, which returns false, and onPageFinished reaches it.
        assertSame(wrapped, shadowOf(webView).getWebViewClient());
        assertFalse(wrapped.shouldOverrideUrlLoading(webView, "https://example.org/licence"));
        wrapped.onPageFinished(webView, "file:///android_asset/acknowledgements.html");
        assertEquals("file:///android_asset/acknowledgements.html", finished[0]);
    }
}
