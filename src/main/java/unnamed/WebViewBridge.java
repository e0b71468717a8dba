package unnamed;

import android.webkit.WebViewClient;

import java.util.Map;

/**
 * A web view that takes the wrapper's calls directly, past its own overrides of the same
 * calls.
 */
public interface WebViewBridge {

    void setWebViewClientDirect(WebViewClient client);

    void loadDataWithBaseUrl(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    /** Loads data (WebView.loadData). */
    void loadDataDirect(String data, String mimeType, String encoding);

    /** Loads a URL with headers (WebView.loadUrl). */
    void loadUrlDirect(String url, Map headers);
}
