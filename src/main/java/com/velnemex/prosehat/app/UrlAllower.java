package com.velnemex.prosehat.app;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.Utilities;

import java.io.ByteArrayInputStream;

/**
 * Decides which requests the WebView screens may load: only the app's own backend hosts and
 * the bundled assets.
 */
public class UrlAllower {

    public static boolean isMyUrl(String url) {
        Uri uri = Uri.parse(url);
        if ("file".equals(uri.getScheme())) {
            return url.startsWith("file:///android_asset/");
        }
        String host = uri.getHost();
        if (host == null) return false;
        return host.equalsIgnoreCase(Uri.parse(Utilities.getEndPoint()).getHost())
                || host.equalsIgnoreCase(Uri.parse(API.getApiEndPoint_V2("")).getHost())
                || host.equalsIgnoreCase(Uri.parse(API.getHtmlPoint("")).getHost())
                || host.equalsIgnoreCase(Uri.parse(Utilities.getEndPointPayment()).getHost());
    }

    /**
     * Empty answer for a blocked request.
     */
    public static WebResourceResponse createEmptyResource() {
        return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
    }
}
