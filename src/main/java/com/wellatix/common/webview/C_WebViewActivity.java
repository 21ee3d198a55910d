package com.wellatix.common.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellatix.common.R;
import com.wellatix.common.Tools.C_MainThreadTools;

import java.util.HashMap;
import java.util.Map;

public class C_WebViewActivity extends Activity {
	private static final String TAG = C_WebViewActivity.class.getSimpleName();
	/**
	 * Written by S_Open before the Handler reads it, then set again from the intent extra in
	 * onCreate.
	 */
	public static String o_url;
	public static C_WebViewActivity instance;
	static WebView mWebView;
	/**
	 * Static, so shared by every instance; only S_Open clears it.
	 */
	static boolean isPayEnd;
	/**
	 * Set by the three-argument S_Open, handed the WebView in onCreate and exposed to page scripts
	 * under _JavascriptInterface_name.
	 */
	static I_JavaScrpt2Java _JavascriptInterface_object;//js交互的注入对象
	static String _JavascriptInterface_name;

	/**
	 * Replaced in onCreate by the opened URL's scheme, "://" and authority (host plus any port);
	 * sent as Referer and compared with the origin of each navigation.
	 */
	static String realm = "http://checkout.example";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.c_web_view_activity);
		mWebView = null;
		isPayEnd = false;
		o_url = getIntent().getStringExtra("url");
		Log.e(TAG, "onCreate o_url == " + o_url);
		// With no URL the layout shows, but no WebView is set up.
		if (o_url == null || o_url.isEmpty())
			return;

		Uri page = Uri.parse(o_url);
		// Opaque URIs such as tel: have no authority, so realm keeps whatever value it last had.
		if(page.getAuthority() != null)
		{
			realm = page.getScheme() + "://" + page.getAuthority();
			Log.e(TAG, "获取url域名......"+realm);
		}
		Log.e(TAG, "o_url.==" + o_url);
		mWebView = findViewById(R.id.o_WebView);
		if(mWebView == null)
		{
			Log.e(TAG, "webView == null............."+  R.id.o_WebView);
			return;
		}
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setBlockNetworkImage(false);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setJavaScriptEnabled(true);
		// The mixed-content setting only exists from Lollipop on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		mWebView.loadUrl(getIntent().getStringExtra("url"));
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		// Attached here for the first page; later navigations add or remove it by origin.
		if(_JavascriptInterface_object != null)//注入对象
		{
			_JavascriptInterface_object.S_SetWebView(mWebView);
			mWebView.addJavascriptInterface(_JavascriptInterface_object, _JavascriptInterface_name);
		}
		mWebView.setWebViewClient(new WebViewClient() { // 重写shouldOverrideUrlLoading方法
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Once an external app has been launched, returning true cancels every further
				// navigation.
				if(isPayEnd)//已经发起过一次支付宝或微信
				{
					Log.e(TAG,"返回了....................无法打开................"+url);
					return true;
				}
				Log.e(TAG,"重写此方法，浏览器内部跳转............" + isPayEnd+ "......"+ url);
			    if (url == null) return false;
			    try {
					if(url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("tel:"))
					{
						Log.e(TAG,"微信、支付宝、拨号 三种跳转方式.........." + url);
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						// isPayEnd is set after the launch, so when the user comes back, onResume
						// closes this page.
						instance.startActivity(intent);
						isPayEnd = true;
						return true;
					}
				    Log.e(TAG,"正常打开............"+url);
					Map<String,String> extraHeaders = new HashMap<String, String>();
					extraHeaders.put("Referer", realm);
					if(_JavascriptInterface_object != null)//注入对象只留给本站的页面
					{
						// A page whose scheme and authority match realm keeps the object; any
						// other origin has it removed before loading.
						if(realm.equals(Uri.parse(url).getScheme() + "://" + Uri.parse(url).getAuthority()))
							view.addJavascriptInterface(_JavascriptInterface_object, _JavascriptInterface_name);
						else
							view.removeJavascriptInterface(_JavascriptInterface_name);
					}
			        view.loadUrl(url,extraHeaders);
				} catch (Exception e) {
			        Log.e(TAG,"打开错误............"+url);
					// Returning false lets the WebView load the URL itself, without the Referer
					// header.
					return false;
				}
				// Already loading with the Referer, so the web view's own load is cancelled.
				return true;
			}
		
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.e(TAG,"...onPageFinished.........................");
			}
		    
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.e(TAG,"...onReceivedError.........................");
		    }

		});
		mWebView.loadUrl(o_url);
		return;
	}//onCreate

	@Override
	protected void onPause() {
		super.onPause();
		Log.e(TAG,"onPause......进入后台..............");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG,"onResume......进入前台..............");
		// Runs on return from the launched app and closes the page.
		if(isPayEnd)
		{
			instance.finish();
			instance = null;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Once the page is gone, its web view is destroyed and the statics let go of both.
		if(instance == this)
			instance = null;
		// The static may already point at a newer instance's WebView; only the one created in this
		// activity's context is destroyed.
		if(mWebView != null && mWebView.getContext() == this)
		{
			mWebView.destroy();
			mWebView = null;
		}
	}
	public static void S_OpenWebJs(String url)
	{
		Log.e(TAG, "S_OpenWebJs........." + url);

		// Exposes a Test_JavaScrpt2Java under the name "JavaScrpt2Java".
		Test_JavaScrpt2Java objs= new Test_JavaScrpt2Java();
		S_Open(objs,"JavaScrpt2Java",url);

	}
	/**
	 * Created without a Looper, so it runs on the thread that initialised this class; only what ==
	 * 1 is handled.
	 */
	static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Log.e(TAG, "handleMessage o_url == " + o_url);
				// o_url is read when the message is handled, so if S_Open is called again before
				// that, the later URL is the one opened.
				Activity activity = C_MainThreadTools.S_GetMainActivity();
				Intent intent = new Intent(activity, C_WebViewActivity.class);
				intent.putExtra("url", o_url);
				activity.startActivity(intent);
			}

		}
	};
	public static void S_Open(String url)
	{
		Log.e(TAG, "S_Open 2 o_url == " + url);
		// Null or empty URLs are ignored and leave all statics as they were.
		if (url == null || url.isEmpty())
		{
			Log.e(TAG, "o_url==null");
			return;
		}
		o_url = url;
		isPayEnd = false;
		Message msg = new Message();
		msg.what = 1;
		handler.sendMessage(msg);
	}
	public static void S_Open(I_JavaScrpt2Java objJs,String JsInterfName,String url)
	{
		Log.e(TAG, "S_Open 1 o_url == " + url);

		// These stay set, so later one-argument S_Open calls keep injecting the same object.
		_JavascriptInterface_object = objJs;
		_JavascriptInterface_name = JsInterfName;
		S_Open(url);
	}
}
