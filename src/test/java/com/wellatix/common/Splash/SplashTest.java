/*
 * Checks C_Splash on a plain activity. S_OpenView adds two views over the content, whose
 * backgrounds are bitmaps 64 and 32 wide, and S_HideSplash, even when called from another thread,
 * removes them once the main looper runs. A missing image leaves a red background. S_LogAllView0
 * is expected to log one marked line for each view that C_ActivityTools lists.
 */
package com.wellatix.common.Splash;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.wellatix.common.Tools.C_ActivityTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest
{
    Activity main;

    @Before
    public void setUp()
    {
        main = Robolectric.buildActivity(Activity.class).setup().get();
    }

    static int width(View view)
    {
        // Reads the width of the bitmap behind a view's background, which tells the two splash
        // images apart. The cast requires a BitmapDrawable background.
        return ((BitmapDrawable) view.getBackground()).getBitmap().getWidth();
    }

    @Test
    public void splash_showsBothImagesAndHidesFromAnyThread() throws Exception
    {
        ViewGroup content = main.findViewById(android.R.id.content);
        C_Splash.GetInstance().S_OpenView(main);
        assertEquals(2, content.getChildCount());
        assertEquals(64, width(content.getChildAt(0)));
        assertEquals(32, width(content.getChildAt(1)));

        // Hiding is requested off the main thread, so the removal is only checked after the main
        // looper has run.
        Thread thread = new Thread(() -> C_Splash.GetInstance().S_HideSplash());
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void splash_isRedWhereAnImageFailsToLoad()
    {
        // A fresh instance rather than the shared one; null for both images gives both buttons a
        // red background.
        C_Splash splash = new C_Splash();
        splash.S_OpenView(main);
        splash.S_ShowButtons(null, null);
        assertEquals(Color.RED, ((ColorDrawable) splash.button.getBackground()).getColor());
        assertEquals(Color.RED, ((ColorDrawable) splash.button2.getBackground()).getColor());
    }

    @Test
    public void logAllView_logsEveryViewOfTheWindow()
    {
        ShadowLog.clear();
        C_Splash.S_LogAllView0(main);
        List<View> views = C_ActivityTools.S_getAllViews(main);
        // Walks from the decor view, so the list holds more than one view and includes the content
        // frame.
        assertTrue(views.size() > 1);
        assertEquals(main.getWindow().getDecorView(), views.get(0));
        assertTrue(views.contains(main.findViewById(android.R.id.content)));
        // One log line per view, counted by the marker text each message carries.
        assertEquals(views.size(), ShadowLog.getLogsForTag(C_Splash.TAG).stream()
                .filter(item -> item.msg.contains("组件列表")).count());
    }
}
