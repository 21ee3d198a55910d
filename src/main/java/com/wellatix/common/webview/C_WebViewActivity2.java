package com.wellatix.common.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.wellatix.common.R;
import com.wellatix.common.Tools.C_MainThreadTools;

import java.util.HashMap;
import java.util.Map;

public class C_WebViewActivity2 extends Activity {
	private static final String TAG = C_WebViewActivity2.class.getSimpleName();
	/**
	 * A horizontal bar 5 px tall along the top, with a range of 0 to 100; it is visible only while
	 * a load is in progress.
	 */
	private ProgressBar mProgress;
	public static C_WebViewActivity2 instance;
	static String o_url;
	/**
	 * Static, so all instances share it; updateWebView uses it to start the load only once.
	 */
	static boolean mInitialLoad;
	private WebView mWebView;
	/**
	 * Margins in pixels. S_Open sets them, and updateWebView applies them to the WebView as
	 * FrameLayout margins.
	 */
	static int mLeftMargin;
	static int mTopMargin;
	static int mRightMargin;
	static int mBottomMargin;
	static boolean isPayEnd;
	static I_JavaScrpt2Java _JavascriptInterface_object;//js交互的注入对象
	static String _JavascriptInterface_name;
	static String realm = "http://checkout.example";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.c_web_view_activity2);

		// This WebView is owned by the instance and is destroyed in onDestroy; the wrapper below
		// is layered over the layout with addContentView.
		mWebView = new WebView(this);
		// each new WebView still needs its first page load
		mInitialLoad = false;

		FrameLayout wvwrapper = new FrameLayout(this);

		addContentView(wvwrapper, new ViewGroup.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		wvwrapper.addView(mWebView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
		WebSettings settings = mWebView.getSettings();
		settings.setSupportZoom(false);
		settings.setJavaScriptEnabled(true);

		// Read from the intent, which the system keeps when it recreates this page, unlike the static.
		o_url = getIntent().getStringExtra("url");
		// For URIs without an authority, such as tel:, realm keeps its previous value.
		Uri page = Uri.parse(o_url);
		if(page.getAuthority() != null)
		{
			realm = page.getScheme() + "://" + page.getAuthority();
			Log.e(TAG, "获取url域名......"+realm);
		}
		if(_JavascriptInterface_object != null)//注入对象
		{
			_JavascriptInterface_object.S_SetWebView(mWebView);
			mWebView.addJavascriptInterface(_JavascriptInterface_object, _JavascriptInterface_name);
		}
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e(TAG,"重写此方法，浏览器内部跳转............" + isPayEnd+ "......"+ url);
				if(isPayEnd)//已经发起过一次支付宝或微信
				{
					Log.e(TAG,"返回了....................无法打开................");
					// Checked because an earlier finish may already have cleared instance.
					if(instance != null)
					{
						instance.finish();
						instance = null;
					}
					return true;
				}
				if (url == null) return false;
				try {
					if(url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("tel:"))
					{
						Log.e(TAG,"微信、支付宝、拨号 三种跳转方式.........." + url);
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						// Unlike C_WebViewActivity, the page closes right after the launch instead
						// of waiting for onResume.
						C_WebViewActivity2.this.startActivity(intent);
						isPayEnd = true;
						instance.finish();
						instance = null;
						return true;
					}
					Log.e(TAG,"正常打开............"+url);
					Map<String,String> extraHeaders = new HashMap<String, String>();
					extraHeaders.put("Referer", realm);
					if(_JavascriptInterface_object != null)//注入对象只留给本站的页面
					{
						// Same origin as realm keeps the object; any other origin has it removed
						// before loading.
						if(realm.equals(Uri.parse(url).getScheme() + "://" + Uri.parse(url).getAuthority()))
							view.addJavascriptInterface(_JavascriptInterface_object, _JavascriptInterface_name);
						else
							view.removeJavascriptInterface(_JavascriptInterface_name);
					}
					view.loadUrl(url,extraHeaders);
				} catch (Exception e) {
					Log.e(TAG,"打开错误............"+url);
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

		// progress webView
		mProgress = new ProgressBar(C_WebViewActivity2.this, null,
				android.R.attr.progressBarStyleHorizontal);

		// Added after the WebView, so the FrameLayout draws it on top.
		wvwrapper.addView(mProgress, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, 5));

		mProgress.setMax(100);

		mProgress.setVisibility(View.GONE);
		mWebView.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int progress) {

				Log.e(TAG,"重写此方法，setWebChromeClient............"  + isPayEnd);
				// At 100 the load is complete, so the bar is hidden.
				if (progress < 100) {
					mProgress.setVisibility(View.VISIBLE);

					mProgress.setProgress(progress);
				} else {
					mProgress.setVisibility(View.GONE);
				}
			}
		});

		// Stays hidden until updateWebView has scheduled the load and the margins.
		mWebView.setVisibility(View.GONE);
		updateWebView();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Once the page is gone, its web view is destroyed and the static lets go of the page.
		if(instance == this)
			instance = null;
		mWebView.destroy();
	}

	public static void S_Open(String url)
	{
		// Uses default margins of 5 px on each side.
		S_Open(url, 5, 5, 5, 5);
	}
	public static void S_OpenWebJs(String url)
	{
		Test_JavaScrpt2Java objs= new Test_JavaScrpt2Java();
		S_Open(objs,"JavaScrpt2Java",url);

	}
	public static void S_Open(I_JavaScrpt2Java objJs,String JsInterfName,String url)
	{
		_JavascriptInterface_object = objJs;
		_JavascriptInterface_name = JsInterfName;
		S_Open(url);
	}
	public static void S_Open(String url, int left, int top, int right, int bottom)
	{
		// Only null is rejected; an empty string still starts the activity.
		if (url == null)
		{
			Log.e(TAG, "o_url==null");
			return;
		}
		isPayEnd = false;
		o_url = url;
		mLeftMargin = left;
		mTopMargin = top;
		mRightMargin = right;
		mBottomMargin = bottom;
		// Starts the activity directly on the caller's thread; C_WebViewActivity goes through a
		// Handler instead.
		Activity activity = C_MainThreadTools.S_GetMainActivity();
		Intent intent = new Intent(activity, C_WebViewActivity2.class);
		intent.putExtra("url", url);
		activity.startActivity(intent);

	}



	public void updateWebView() {
		// Uses the URL and margins that S_Open stored.
		updateWebView(o_url, mLeftMargin, mTopMargin, mRightMargin, mBottomMargin);
	}


	public void updateWebView(final String url, final int left,
			final int top, final int right, final int bottom) {
		if (url != null) {
			// The first call loads the page; later calls only update margins and visibility.
			if(!mInitialLoad) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mWebView.loadUrl(url);
					}
				});
				mInitialLoad = true;
			}
		}
		// The cast holds because the WebView was added to a FrameLayout with FrameLayout params.
		// Those start with zero margins, so the default 5,5,5,5 differs and new params are set.
		FrameLayout.LayoutParams cur = (FrameLayout.LayoutParams) mWebView.getLayoutParams();
		if (left != cur.leftMargin || top != cur.topMargin ||
				right != cur.rightMargin || bottom != cur.bottomMargin) {
			mLeftMargin = left;
			mTopMargin = top;
			mRightMargin = right;
			mBottomMargin = bottom;
			// The Runnable reads the static fields, which were just copied from the arguments.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT,
							Gravity.NO_GRAVITY);
					lp.setMargins(mLeftMargin, mTopMargin, mRightMargin,
							mBottomMargin);
					mWebView.setLayoutParams(lp);
				}
			});

		}

		// newVis is fixed at true, so this only shows and focuses the WebView, and skips the post
		// when it is already visible.
		final boolean newVis = true;
		if (newVis != (mWebView.getVisibility() == View.VISIBLE)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (newVis) {
						mWebView.setVisibility(View.VISIBLE);
						mWebView.requestFocus();
					} else {
						mWebView.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	//使这个实例的WebView背景透明
	public void makeTransparentWebViewBackground() {
		// Lets whatever is behind the WebView in the wrapper show through.
		mWebView.setBackgroundColor(Color.TRANSPARENT);
	}


}
