package com.wellatix.common.webview;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Injected as "JavaScrpt2Java" by S_OpenWebJs: the page's script hands it a string, which is logged.
 */
public class Test_JavaScrpt2Java implements I_JavaScrpt2Java {
	private static final String TAG = Test_JavaScrpt2Java.class.getSimpleName();
	WebView mWebView;

	@Override
	public void S_SetWebView(WebView webView) {
		mWebView = webView;
	}

	/**
	 * Only annotated methods are callable from page script; they run on the WebView's bridge
	 * thread, not the main thread.
	 */
	@JavascriptInterface
	public void S_SendMsg(String msg) {
		Log.e(TAG, "js消息......" + msg);
	}
}
