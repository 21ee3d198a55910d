// The game's part, for trying the library by hand (mvn -Pexample test); not one of the tests.
// Robolectric hosts it: a plain main activity stands for the game's own, and the example launches
// each activity the library starts and answers the permission request as Android would.
package com.wellatix.example;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.wellatix.common.R;
import com.wellatix.common.Splash.C_Splash;
import com.wellatix.common.permission.PermissionTransparentActivity;
import com.wellatix.common.webview.C_WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameExample
{
    @Test
    public void main()
    {
        // A bare activity stands for the game's main activity; the library starts its own
        // activities from it.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = game.findViewById(android.R.id.content);

        C_Splash.GetInstance().S_OpenView(game);
        System.out.println("splash shown: " + content.getChildCount() + " views over the game");
        C_Splash.GetInstance().S_HideSplash();
        // Idling the main looper runs whatever the hide posted, so the second count is read after
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("splash hidden: " + content.getChildCount() + " views over the game");

        String[] camera = {Manifest.permission.CAMERA};
        PermissionTransparentActivity.S_RequestPermissions(camera, result -> System.out.println("camera permission: " + result));
        // Robolectric only records the start, so the host is built here from the intent the
        // library started.
        PermissionTransparentActivity host = Robolectric.buildActivity(PermissionTransparentActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // The grant makes the app's permission state agree with the answer handed to the host
        // next.
        shadowOf(game.getApplication()).grantPermissions(camera);
        host.onRequestPermissionsResult(shadowOf(host).getLastRequestedPermission().requestCode, camera,
                new int[]{PackageManager.PERMISSION_GRANTED});

        C_WebViewActivity.S_Open("https://www.example.com/pay?id=1");
        // Idle first so anything S_Open posted has run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        C_WebViewActivity page = Robolectric.buildActivity(C_WebViewActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        WebView webView = page.findViewById(R.id.o_WebView);
        System.out.println("page loaded: " + shadowOf(webView).getLastLoadedUrl());
    }
}
