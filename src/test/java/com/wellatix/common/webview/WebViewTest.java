/*
 * Robolectric tests for two web page activities, C_WebViewActivity and C_WebViewActivity2. Each
 * test calls a static open method, and launch() picks up the intent that the main activity
 * recorded. It then builds the target activity from that intent, and the test inspects the page's
 * WebView through its shadow: the loaded URL, JavaScript, the injected object, link handling and
 * margins. setUp resets the static fields these classes share, so no test sees another's main
 * activity or JavaScript object.
 */
package com.wellatix.common.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.wellatix.common.R;
import com.wellatix.common.Tools.C_ActivityTools;
import com.wellatix.common.Tools.C_MainThreadTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest
{
    static final String URL = "https://pay.example.com/order?id=1";
    static final String NEXT = "https://pay.example.com/next";

    Activity main;

    @Before
    public void setUp()
    {
        // The open methods start their activity from C_MainThreadTools.o_mainActivity, which is
        // why launch() reads the started intent from this activity.
        main = Robolectric.buildActivity(Activity.class).setup().get();
        C_MainThreadTools.o_mainActivity = main;
        // These static objects outlive a test, so they are cleared here.
        C_WebViewActivity._JavascriptInterface_object = null;
        C_WebViewActivity2._JavascriptInterface_object = null;
    }

    <T extends Activity> ActivityController<T> launch(Class<T> cls)
    {
        // Runs queued main-looper work first, so a start posted to the main thread has been
        // recorded before the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        assertEquals(URL, started.getStringExtra("url"));
        // Building from the captured intent gives the page the same extras a real launch would;
        // setup() takes it through create, start and resume.
        return Robolectric.buildActivity(cls, started).setup();
    }

    /**
     * Returns the first view of the class in the order S_getAllViews gives, or null; used where
     * the WebView has no looked-up id.
     */
    static <T extends View> T find(Activity activity, Class<T> cls)
    {
        for (View view : C_ActivityTools.S_getAllViews(activity))
        {
            if (cls.isInstance(view))
                return cls.cast(view);
        }
        return null;
    }

    /**
     * An ordinary link loads once, with the Referer, and the injected object stays with the page's
     * own site; an outside one goes to ACTION_VIEW.
     */
    static void assertLinks(Activity page, WebView view)
    {
        WebViewClient client = shadowOf(view).getWebViewClient();
        Object js = shadowOf(view).getJavascriptInterface("JavaScrpt2Java");
        // A link to another host is handled (true) and the injected object is removed while the
        // page is outside its own site.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://other.example.org/"));
        assertNull(shadowOf(view).getJavascriptInterface("JavaScrpt2Java"));
        // Coming back to the page's host restores the very same object and loads the URL with a
        // Referer of scheme plus host only.
        assertTrue(client.shouldOverrideUrlLoading(view, NEXT));
        assertSame(js, shadowOf(view).getJavascriptInterface("JavaScrpt2Java"));
        assertEquals(NEXT, shadowOf(view).getLastLoadedUrl());
        assertEquals("https://pay.example.com", shadowOf(view).getLastAdditionalHttpHeaders().get("Referer"));

        // A non-web scheme becomes an ACTION_VIEW intent started from the page itself.
        assertTrue(client.shouldOverrideUrlLoading(view, "weixin://pay?id=1"));
        Intent outside = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("weixin://pay?id=1", outside.getDataString());
        // After an outside link, a same-site link is still reported as handled but nothing new
        // loads, so the last URL stays NEXT.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://pay.example.com/later"));
        assertEquals(NEXT, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void webView_opensThePage()
    {
        C_WebViewActivity.S_Open(URL);
        WebView view = launch(C_WebViewActivity.class).get().findViewById(R.id.o_WebView);
        assertEquals(URL, shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void webViewJs_linksAndClosingAfterAnOutsideOne()
    {
        C_WebViewActivity.S_OpenWebJs(URL);
        ActivityController<C_WebViewActivity> controller = launch(C_WebViewActivity.class);
        C_WebViewActivity page = controller.get();
        WebView view = page.findViewById(R.id.o_WebView);
        // The injected object is a Test_JavaScrpt2Java tied to this page's own WebView.
        assertSame(view, ((Test_JavaScrpt2Java) shadowOf(view).getJavascriptInterface("JavaScrpt2Java")).mWebView);
        assertLinks(page, view);
        assertFalse(page.isFinishing());
        // Here the page finishes only once it has paused and resumed after the outside link.
        controller.pause().resume();
        assertTrue(page.isFinishing());
    }

    @Test
    public void webView_emptyUrlOpensNothing()
    {
        C_WebViewActivity.S_Open("");
        C_WebViewActivity.S_Open(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void webView2_recreatedPageTakesTheUrlFromItsIntent()
    {
        C_WebViewActivity2.S_Open(URL);
        // Clearing the static URL leaves the intent extra as the only source, as after the
        // activity is recreated.
        C_WebViewActivity2.o_url = null;
        assertEquals(URL, shadowOf(find(launch(C_WebViewActivity2.class).get(), WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void webView2_showsThePageWithinTheMargins()
    {
        // Margins go in the order left, top, right, bottom, matching assertMargins.
        C_WebViewActivity2.S_Open(URL, 10, 20, 30, 40);
        C_WebViewActivity2 page = launch(C_WebViewActivity2.class).get();
        WebView view = find(page, WebView.class);
        assertEquals(URL, shadowOf(view).getLastLoadedUrl());
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(100, find(page, ProgressBar.class).getMax());
        assertMargins(view, 10, 20, 30, 40);

        // updateWebView changes the margins of the existing view rather than replacing it.
        page.updateWebView(URL, 1, 2, 3, 4);
        assertMargins(view, 1, 2, 3, 4);
        page.makeTransparentWebViewBackground();
        assertEquals(Color.TRANSPARENT, shadowOf(view).getBackgroundColor());
    }

    @Test
    public void webView2Js_defaultMarginsAndClosingAfterAnOutsideLink()
    {
        C_WebViewActivity2.S_OpenWebJs(URL);
        C_WebViewActivity2 page = launch(C_WebViewActivity2.class).get();
        WebView view = find(page, WebView.class);
        // S_OpenWebJs with no margins gives 5 on every side.
        assertMargins(view, 5, 5, 5, 5);
        assertSame(view, ((Test_JavaScrpt2Java) shadowOf(view).getJavascriptInterface("JavaScrpt2Java")).mWebView);
        assertLinks(page, view);
        // Unlike C_WebViewActivity, this page is already finishing after the outside link, with no
        // pause and resume.
        assertTrue(page.isFinishing());
    }

    static void assertMargins(WebView view, int... margins)
    {
        // The cast holds only while the WebView sits in a FrameLayout.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertArrayEquals(margins, new int[]{lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin});
    }
}
