/*
 * WebView that starts loading the given path as soon as it is constructed.
 */
package com.evvanex.model;

import android.content.Context;
import android.webkit.WebView;

public class GifWebView extends WebView {

    public GifWebView(Context context, String path) {
        super(context);
        loadUrl(path);
    }
}
