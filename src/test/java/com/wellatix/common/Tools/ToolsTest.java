/*
 * Exercises the small tools: C_Timer's ticks and delay, C_MainThreadTools running work on the main
 * thread with the main activity, C_FileIO's asset and file readers, and C_MsaMiit's OAID lookup.
 * Results land in one shared list. Work that finishes on other threads or on the main looper is
 * drained by idleUntil, which sleeps and runs the looper until enough results arrive. setUp clears
 * o_mainActivity, so the main-thread test expects the activity to be found without being assigned.
 */
package com.wellatix.common.Tools;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.wellatix.common.Timer.C_Timer;
import com.wellatix.common.devices.C_MsaMiit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest
{
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    Activity main;
    List<Object> results = new ArrayList<>();

    @Before
    public void setUp()
    {
        main = Robolectric.buildActivity(Activity.class).setup().get();
        C_MainThreadTools.o_mainActivity = null;
    }

    void idleUntil(int count) throws InterruptedException
    {
        // At most 500 rounds of 10 ms, about five seconds, after which the asserts run whatever
        // has arrived.
        for (int i = 0; i < 500 && results.size() < count; i++)
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void timer_ticksThenEndsWithTheTotal() throws Exception
    {
        // A 0.1 s step over 0.3 s gives two ticks with isEnd false, then one call with true and
        // the total.
        C_Timer.S_Start(0.1f, 0.3f, (isEnd, time) -> results.add(isEnd + " " + time));
        idleUntil(3);
        assertEquals(Arrays.asList("false 0.1", "false 0.2", "true 0.3"), results);

        results.clear();
        // A delay makes a single call, the end, carrying the delay itself.
        C_Timer.S_delay(0.15f, (isEnd, time) -> results.add(isEnd + " " + time));
        idleUntil(1);
        assertEquals(Arrays.asList("true 0.15"), results);
    }

    @Test
    public void uiThreadEvent_runsOnTheMainActivity() throws Exception
    {
        Message msg = Message.obtain();
        // Called from a background thread; the work is expected on the main looper, given the main
        // activity and the same Message object.
        Thread thread = new Thread(() -> C_MainThreadTools.S_UITherahEvent(msg, (activity, m) -> {
            results.add(activity);
            results.add(m);
            results.add(Looper.myLooper() == Looper.getMainLooper());
        }));
        thread.start();
        thread.join();
        idleUntil(3);
        assertEquals(Arrays.asList(main, msg, true), results);
        // The main activity is expected to be the only one tracked.
        assertEquals(Arrays.asList(main), C_MainThreadTools.S_GetAllActivitys());
    }

    @Test
    public void fileIO_assetsAndLines() throws Exception
    {
        // The 64-wide splash background decodes; a missing asset gives null rather than an
        // exception.
        assertEquals(64, C_FileIO.S_LoadImage(main, "Image/splash/splash_bg.png").getWidth());
        assertNull(C_FileIO.S_LoadImage(main, "Image/splash/none.png"));

        File file = dir.newFile();
        Files.write(file.toPath(), "一\ntwo\r\n".getBytes(StandardCharsets.UTF_8));
        // Both \n and \r\n end a line, and UTF-8 text is read intact; a missing file gives null.
        assertEquals(Arrays.asList("一", "two"), C_FileIO.ReadAllLines(file.getPath()));
        assertNull(C_FileIO.ReadAllLines(file.getPath() + ".none"));

        // A PNG's signature holds line breaks: "\u0089PNG\r\n\u001a\n..."
        List<String> lines = C_FileIO.S_getAssetsTxt2("Image/splash/splash.png", main);
        // The leading 0x89 byte is not valid UTF-8 and reads as the replacement character.
        assertEquals("\uFFFDPNG", lines.get(0));
        // The whole-text reader equals the lines joined with nothing, so line breaks are dropped.
        assertEquals(String.join("", lines), C_FileIO.S_getAssetsTxt("Image/splash/splash.png", main));
        // A missing asset gives an empty string and an empty list.
        assertEquals("", C_FileIO.S_getAssetsTxt("none.txt", main));
        assertTrue(C_FileIO.S_getAssetsTxt2("none.txt", main).isEmpty());
    }

    @Test
    public void oaid_isTheDeviceIdOrNull()
    {
        I_Callback_Msg record = (code, key, value, value2, value3) -> results.add(code + " " + key + " " + value + " " + value2 + " " + value3);
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        C_MsaMiit.S_GetOAID(record);
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        C_MsaMiit.S_GetOAID(record);
        // The OAID reported is the ANDROID_ID setting, or null when it is unset. The last two
        // values are null either way.
        assertEquals(Arrays.asList("1017 oaid a1b2c3 null null", "1017 oaid null null null"), results);
    }
}
