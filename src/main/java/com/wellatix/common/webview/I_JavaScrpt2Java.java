package com.wellatix.common.webview;

import android.webkit.WebView;

/**
 * js交互的注入对象: the web view activities hand it their WebView before adding it to the page.
 */
public interface I_JavaScrpt2Java {
	/**
	 * Receives the same WebView this object is injected into.
	 */
	void S_SetWebView(WebView webView);
}
