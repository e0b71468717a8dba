/*
 * Routes WebView loads and client changes through static helpers that rewrite file: and content:
 * URIs with UriUtils and keep one WrappedWebViewClient per WebView. The first load or
 * setWrappedClient on a view installs the wrapper; later client changes only swap its delegate, so
 * the installed client stays the wrapper. Every dispatch method sends WebViewBridge views to their
 * direct methods and other views to the standard WebView calls. The Compat entry points skip
 * wrapping and rewriting for AppInterface views.
 */
package com.valmelix.transformer.wrapper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.provider.Browser;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valmelix.FPIntent;
import com.valmelix.locksmith.JNIUtils;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.logger.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import unnamed.AppInterface;
import unnamed.WebViewBridge;

public final class WebViewWrappers {

    private WebViewWrappers() {
    }

    /**
     * Same as loadUrlWithHeaders with an empty header map.
     */
    public static void loadUrl(WebView webView, String url) {
        loadUrlWithHeaders(webView, url, new HashMap<String, String>());
    }
    public static void loadUrlWithHeaders(WebView webView, String url,
                                          Map<String, String> headers) {
        // The wrapper is installed before loading so callbacks from this load already reach it.
        ensureWrapped(webView);

        final Uri uri = Uri.parse(url);
        final String injectData;
        // With JNIUtils.USE_VFS set, or for any scheme other than file, no image page is built and
        // the URL takes the normal rewrite path.
        if (JNIUtils.USE_VFS || !"file".equals(uri.getScheme())) {
            injectData = null;
        } else {
            // Only the file name is examined; the extension is the text after its last dot,
            // lowercased, so a.JPG gives jpg.
            String path = new FileRef(uri.getPath()).getName();
            String extension = null;
            int mIndex = path.lastIndexOf('.');
            if (mIndex >= 0) {
                extension = path.substring(mIndex + 1).toLowerCase();
                if (extension != null) {
                    String mimeType = MimeTypeMap.getSingleton()
                            .getMimeTypeFromExtension(extension);
                    if (mimeType != null && mimeType.startsWith("image")) {
                        injectData = IMAGE_VIEWER_TEMPLATE.replace("img_src",
                                UriUtils.rewriteUri(Uri.parse(url)).toString());
                    } else {
                        injectData = null;
                    }
                } else {
                    injectData = null;
                }
            } else {
                injectData = null;
            }
        }
        if (injectData != null) {
            // The image page is loaded as data under UriUtils.BASE_URL, with no history URL.
            dispatchLoadDataWithBaseUrl(webView, UriUtils.BASE_URL, injectData, "text/html",
                    "UTF-8", null);
        } else {
            // Other loads pass the whole URL through rewriteUrls; a bare file: or content: URL has
            // no quotes, so the whole-string check at the end of rewriteUrls handles it.
            dispatchLoadUrl(webView, rewriteUrls(url), headers);
        }
    }

    /**
     * Centres one image scaled to fit the viewport; loadUrlWithHeaders replaces the literal
     * img_src, which appears only in the src attribute.
     */
    private static final String IMAGE_VIEWER_TEMPLATE = "<html>\n"
            + "<head>\n"
            + "    <style>\n"
            + "        * {\n"
            + "            margin: 0;\n"
            + "            padding: 0;\n"
            + "        }\n"
            + "        .imgbox {\n"
            + "            display: grid;\n"
            + "            height: 100%;\n"
            + "        }\n"
            + "        .center-fit {\n"
            + "            max-width: 100%;\n"
            + "            max-height: 100vh;\n"
            + "            margin: auto;\n"
            + "        }\n"
            + "    </style>\n"
            + "</head>\n"
            + "<body>\n"
            + "<div class=\"imgbox\">\n"
            + "    <img class=\"center-fit\" src=\"img_src\">\n"
            + "</div>\n"
            + "</body>\n"
            + "</html>";

    public static void loadData(WebView webView, String data, String mimeType,
                                String encoding) {
        ensureWrapped(webView);
        // Data is rewritten before dispatch so quoted file: and content: URIs inside the markup
        // point at their rewritten forms.
        dispatchLoadData(webView, rewriteUrls(data), mimeType, encoding);
    }

    public static void loadDataWithBaseUrl(WebView webView, String baseUrl, String data,
                                           String mimeType, String encoding, String historyUrl) {
        ensureWrapped(webView);
        // Same as loadData, with the base URL and history URL passed through unchanged; only the
        // data is rewritten.
        dispatchLoadDataWithBaseUrl(webView, baseUrl, rewriteUrls(data), mimeType, encoding,
                historyUrl);
    }
    public static void ensureWrapped(WebView webView) {
        // WeakHashMap is not thread-safe, so every access takes this lock; a view seen before is
        // left as is, keeping any delegate already set.
        synchronized (wrappedViews) {
            if (!wrappedViews.containsKey(webView)) {
                // A fresh wrapper has no delegate, so it behaves as WebViewClient's defaults
                // except for shouldOverrideUrlLoading(String).
                WrappedWebViewClient wrappedClient = new WrappedWebViewClient();
                wrappedViews.put(webView, new WeakReference<>(wrappedClient));
                dispatchSetWebViewClient(webView, wrappedClient);
            }
        }
    }
    /**
     * Returns the smallest index at or after startIndex where any of the strings occurs, or -1 if
     * none does; example: in a 'file:/x' "content:/y", searching from 0, the single-quoted match
     * wins because it comes first.
     */
    public static int indexOfFirstMatch(StringBuilder sb, String[] matches, int startIndex) {
        int mIndex = -1;
        for (String match : matches) {
            int newIndex = sb.indexOf(match, startIndex);
            if (newIndex != -1 && (mIndex == -1 || newIndex < mIndex)) {
                mIndex = newIndex;
            }
        }
        return mIndex;
    }
    public static String rewriteUrls(String data) {
        // Null passes through unchanged.
        if (data == null) {
            return data;
        }
        StringBuilder sb = new StringBuilder(data);
        final String[] matches;
        // With USE_VFS only content: URIs are rewritten, otherwise file: URIs too; each pattern
        // includes its opening quote, so only quoted values match.
        if (JNIUtils.USE_VFS) {
            matches = new String[]{"\"content:/", "'content:/"};
        } else {
            matches = new String[]{"\"file:/", "'file:/", "\"content:/",
                    "'content:/"};
        }
        boolean modified = false;
        int index = 0;
        do {
            index = indexOfFirstMatch(sb, matches, index);
            if (index == -1) {
                break;
            }
            // The matched quote character decides the closing quote; the URI is the text between
            // them.
            String quoteChar = sb.substring(index, index + 1);
            int endIndex = sb.indexOf(quoteChar, index + 1);
            // An unclosed quote stops the scan and leaves the rest of the string as it is.
            if (endIndex == -1) {
                break;
            }
            String quotedUri = quoteChar + UriUtils.rewriteUri(Uri.parse(sb.substring(index + 1,
                    endIndex))) + quoteChar;
            // The replaced span includes both quotes, which are re-added around the rewritten URI;
            // example: "file:/a.png" becomes the rewritten URI, still in double quotes.
            sb.replace(index, endIndex + 1, quotedUri);
            modified = true;
            // Resuming after the replacement keeps the scan from matching inside the rewritten
            // text again.
            index += quotedUri.length();
        } while (true);

        // && binds tighter than ||, so this reads: content:/ prefix, or file:/ prefix when USE_VFS
        // is off; a string with no quoted match is then rewritten whole as one URI.
        if (!modified && (data.startsWith("content:/")
                || !JNIUtils.USE_VFS && data.startsWith("file:/"))) {
            sb = new StringBuilder(UriUtils.rewriteUri(Uri.parse(data)).toString());
        }
        return sb.toString();
    }
    /**
     * Forwards each overridden callback to the delegate when one is set, otherwise to
     * WebViewClient's own implementation; shouldOverrideUrlLoading(String) has its own fallback.
     */
    public static class WrappedWebViewClient extends WebViewClient {
        public WrappedWebViewClient() {

        }

        /**
         * Null until setWrappedClient supplies one; ensureWrapped leaves it null.
         */
        private WebViewClient delegate;

        public void setDelegate(WebViewClient client) {
            this.delegate = client;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url,
                                           boolean isReload) {
            if (delegate != null) {
                delegate.doUpdateVisitedHistory(view, url, isReload);
            } else {
                super.doUpdateVisitedHistory(view, url, isReload);
            }
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend,
                                       Message resend) {
            if (delegate != null) {
                delegate.onFormResubmission(view, dontResend, resend);
            } else {
                super.onFormResubmission(view, dontResend, resend);
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (delegate != null) {
                delegate.onLoadResource(view, url);
            } else {
                super.onLoadResource(view, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (delegate != null) {
                delegate.onPageFinished(view, url);
            } else {
                super.onPageFinished(view, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (delegate != null) {
                delegate.onPageStarted(view, url, favicon);
            } else {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onReceivedClientCertRequest(WebView view,
                                                ClientCertRequest request) {
            if (delegate != null) {
                delegate.onReceivedClientCertRequest(view, request);
            } else {
                super.onReceivedClientCertRequest(view, request);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            if (delegate != null) {
                delegate.onReceivedError(view, errorCode, description,
                        failingUrl);
            } else {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view,
                                              HttpAuthHandler handler, String host, String realm) {
            if (delegate != null) {
                delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
            } else {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm,
                                           String account, String args) {
            if (delegate != null) {
                delegate.onReceivedLoginRequest(view, realm, account, args);
            } else {
                super.onReceivedLoginRequest(view, realm, account, args);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            if (delegate != null) {
                delegate.onReceivedSslError(view, handler, error);
            } else {
                super.onReceivedSslError(view, handler, error);
            }
        }

        @Override
        public void onScaleChanged(WebView view, float from, float to) {
            if (delegate != null) {
                delegate.onScaleChanged(view, from, to);
            } else {
                super.onScaleChanged(view, from, to);
            }
        }

        @Override
        public void onTooManyRedirects(WebView view, Message dontResend,
                                       Message resend) {
            if (delegate != null) {
                delegate.onTooManyRedirects(view, dontResend, resend);
            } else {
                super.onTooManyRedirects(view, dontResend, resend);
            }
        }

        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            if (delegate != null) {
                delegate.onUnhandledKeyEvent(view, event);
            } else {
                super.onUnhandledKeyEvent(view, event);
            }
        }

        /**
         * The two shouldInterceptRequest overloads forward separately, so a delegate overriding
         * only one still gets WebViewClient's default for the other.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (delegate != null) {
                return delegate.shouldInterceptRequest(view, request);
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (delegate != null) {
                return delegate.shouldInterceptRequest(view, url);
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            if (delegate != null) {
                return delegate.shouldOverrideKeyEvent(view, event);
            }
            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (delegate != null) {
                return delegate.shouldOverrideUrlLoading(view, url);
            }

            // Without a delegate, hand the URL to an external app and return
            // true; return false if the URL is empty or no app can handle it.
            if (url == null || url.length() == 0) {
                return false;
            }
            // An ACTION_VIEW FPIntent for the URL; the browsable category restricts matching to
            // activities that accept links from a browser.
            Intent intent = new FPIntent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Tags the intent with this app's package name through Browser.EXTRA_APPLICATION_ID.
            intent.putExtra(Browser.EXTRA_APPLICATION_ID,
                    LockSmithWrapper.appContext.getPackageName());
            try {
                // Started from the WebView's own context; a missing handler is logged and reported
                // as false so the WebView loads the URL itself.
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Logger.printStackTrace(ex);
                return false;
            }
            return true;
        }
    }
    /**
     * Weak keys let a WebView be collected without explicit removal; the value is a WeakReference
     * to its wrapper, which reads null once the wrapper is collected.
     */
    private static final WeakHashMap<WebView, WeakReference<WrappedWebViewClient>> wrappedViews = new WeakHashMap<>();
    public static void setWrappedClient(WebView webView, WebViewClient client) {
        synchronized (wrappedViews) {
            // First time for this view: a wrapper is created, given the client as delegate and
            // installed as the view's client.
            if (!wrappedViews.containsKey(webView)) {
                WrappedWebViewClient oldClient = new WrappedWebViewClient();
                wrappedViews.put(webView, new WeakReference<>(oldClient));
                oldClient.setDelegate(client);
                dispatchSetWebViewClient(webView, oldClient);
            } else {
                // Known view: only the delegate changes, so the WebView keeps the same installed
                // client.
                WrappedWebViewClient oldClient = wrappedViews.get(webView).get();
                if (oldClient != null) {
                    oldClient.setDelegate(client);
                } else {
                    // A cleared reference is only logged; the new client is then not installed
                    // anywhere.
                    Logger.e("WebViewWrappers", "FPWebViewClient must not be "
                            + "null");
                }
            }
        }
    }

    public static void dispatchSetWebViewClient(WebView webView,
                                                WebViewClient client) {
        // WebViewBridge views receive the client through setWebViewClientDirect, every other
        // WebView through setWebViewClient.
        if (webView instanceof WebViewBridge) {
            ((WebViewBridge) webView).setWebViewClientDirect(client);
        } else {
            webView.setWebViewClient(client);
        }
    }

    public static void dispatchLoadDataWithBaseUrl(WebView webView,
                                                   String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        // Bridge views take their own loadDataWithBaseUrl; others the standard
        // loadDataWithBaseURL.
        if (webView instanceof WebViewBridge) {
            ((WebViewBridge) webView).loadDataWithBaseUrl(baseUrl, data,
                    mimeType, encoding, historyUrl);
        } else {
            webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding,
                    historyUrl);
        }
    }

    public static void dispatchLoadData(WebView webView, String data,
                                        String mimeType, String encoding) {
        // Bridge views take loadDataDirect; others the standard loadData.
        if (webView instanceof WebViewBridge) {
            ((WebViewBridge) webView).loadDataDirect(data, mimeType,
                    encoding);
        } else {
            webView.loadData(data, mimeType, encoding);
        }
    }

    /**
     * headers is a raw Map and is passed on unchanged.
     */
    public static void dispatchLoadUrl(WebView webView, String url, Map headers) {
        if (webView instanceof WebViewBridge) {
            ((WebViewBridge) webView).loadUrlDirect(url, headers);
        } else {
            webView.loadUrl(url, headers);
        }
    }

    public static void loadUrlCompat(WebView webView, String url) {
        // AppInterface views get the plain WebView call with no wrapping or URL rewriting; any
        // other view goes through the wrapping path, and the other Compat methods split the same
        // way.
        if (webView instanceof AppInterface) {
            webView.loadUrl(url);
        } else {
            WebViewWrappers.loadUrl(webView, url);
        }
    }

    public static void loadDataCompat(WebView webView, String data, String mimeType, String encoding) {
        if (webView instanceof AppInterface) {
            webView.loadData(data, mimeType, encoding);
        } else {
            loadData(webView, data, mimeType, encoding);
        }
    }

    public static void loadDataWithBaseUrlCompat(WebView webView, String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        if (webView instanceof AppInterface) {
            webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        } else {
            loadDataWithBaseUrl(webView, baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    public static void loadUrlWithHeadersCompat(WebView webView, String url, Map headers) {
        if (webView instanceof AppInterface) {
            webView.loadUrl(url, headers);
        } else {
            loadUrlWithHeaders(webView, url, headers);
        }
    }

    public static void setWebViewClientCompat(WebView webView, WebViewClient client) {
        if (webView instanceof AppInterface) {
            webView.setWebViewClient(client);
        } else {
            // For other views the client becomes the wrapper's delegate instead of being set
            // directly.
            setWrappedClient(webView, client);
        }
    }
}
