/*
 * Adds nothing, so a WebView using it keeps WebViewClient's defaults.
 */
package com.veltaren.android.util;

import android.webkit.WebViewClient;

public class GenericWebViewClient extends WebViewClient {
}
