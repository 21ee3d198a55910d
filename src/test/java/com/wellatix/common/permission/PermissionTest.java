/*
 * Tests the permission helpers on a plain main activity. PermissionTransparentActivity takes a
 * list with one boolean callback. It starts a transparent host that asks only for the missing
 * permissions under code 1, reports true only when all end up granted, then finishes and clears
 * _instance. RequestPermissionActivity reports each permission under the caller's code through the
 * callback from S_SetCallback, and PermissionUtils handles a single permission on a given
 * activity. Both hosts keep state in statics, so setUp resets them and rebuilds the game before
 * each test.
 */
package com.wellatix.common.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.wellatix.common.Tools.C_MainThreadTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest
{
    static final String CAMERA = Manifest.permission.CAMERA;
    static final String CALL = Manifest.permission.CALL_PHONE;

    ActivityController<Activity> game;
    Activity main;
    List<Object> results = new ArrayList<>();

    @Before
    public void setUp()
    {
        game = Robolectric.buildActivity(Activity.class).setup();
        main = game.get();
        C_MainThreadTools.o_mainActivity = main;
        // The instances, callbacks and pending permissions are statics that outlive a test.
        // Clearing them makes each test start with no open host and nothing queued.
        PermissionTransparentActivity._instance = null;
        RequestPermissionActivity._instance = null;
        RequestPermissionActivity.callbackList.clear();
        RequestPermissionActivity.PermissionList.clear();
    }

    <T extends Activity> T launch(Class<T> cls)
    {
        // Takes the next intent the main activity started and checks it targets cls. It then
        // builds the activity from that intent; something must have been started.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    void grant(String... permissions)
    {
        // Robolectric grants these for the whole application, so every permission check sees them
        // as granted.
        shadowOf(main.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void transparentHost_asksForMissingOnesAndReportsGranted()
    {
        // CALL is already granted, so only CAMERA is asked for, under request code 1.
        grant(CALL);
        PermissionTransparentActivity.S_RequestPermissions(new String[]{CAMERA, CALL}, results::add);
        PermissionTransparentActivity host = launch(PermissionTransparentActivity.class);
        PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{CAMERA}, request.requestedPermissions);

        // The answer for the one asked reports true, closes the host and clears _instance.
        host.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PERMISSION_GRANTED});
        assertEquals(Arrays.asList(true), results);
        assertTrue(host.isFinishing());
        assertNull(PermissionTransparentActivity._instance);
    }

    @Test
    public void transparentHost_branches()
    {
        // One denied before is asked for along with the new one; a denial among several answers false.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        PermissionTransparentActivity.S_RequestPermissions(new String[]{CAMERA, CALL}, results::add);
        PermissionTransparentActivity host = launch(PermissionTransparentActivity.class);
        // The expected order puts the permission with a rationale after the other one.
        assertArrayEquals(new String[]{CALL, CAMERA}, shadowOf(host).getLastRequestedPermission().requestedPermissions);
        // One denial among the two answers gives a single false.
        host.onRequestPermissionsResult(1, new String[]{CALL, CAMERA}, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        assertEquals(Arrays.asList(false), results);

        // All granted: true at once, no system request, the host closed.
        grant(CAMERA, CALL);
        PermissionTransparentActivity.S_RequestPermissions(new String[]{CAMERA, CALL}, results::add);
        host = launch(PermissionTransparentActivity.class);
        // No system request is recorded on the new host, and the callback gets true directly.
        assertNull(shadowOf(host).getLastRequestedPermission());
        assertEquals(Arrays.asList(false, true), results);
        assertTrue(host.isFinishing());
    }

    @Test
    public void transparentHost_requestWhileOneIsPendingIsInterrupted()
    {
        PermissionTransparentActivity.S_RequestPermissions(new String[]{CAMERA}, results::add);
        PermissionTransparentActivity host = launch(PermissionTransparentActivity.class);
        // The open host takes it, and the system answers it at once with empty arrays.
        PermissionTransparentActivity.S_RequestPermissions(new String[]{CALL}, ok -> results.add("second " + ok));
        // The second request goes to the host still open rather than to a new one.
        assertArrayEquals(new String[]{CALL}, shadowOf(host).getLastRequestedPermission().requestedPermissions);
        // Only the second callback reports; the first gets no result here.
        assertEquals(Arrays.asList("second false"), results);
        assertTrue(host.isFinishing());
    }

    void closeWithBack(Class<? extends Activity> cls)
    {
        // Back press, then the rest of the lifecycle down to destroy, so a host that leaves
        // without a result is fully torn down.
        ActivityController<? extends Activity> host = Robolectric.buildActivity(cls, shadowOf(main).getNextStartedActivity()).setup();
        host.get().onBackPressed();
        host.pause().stop().destroy();
    }

    @Test
    public void hostsClosedWithBack_nextRequestOpensANewOne()
    {
        PermissionTransparentActivity.S_RequestPermissions(new String[]{CAMERA}, results::add);
        closeWithBack(PermissionTransparentActivity.class);
        // Each follow-up request must start a new host, which launch checks by finding a fresh
        // start for that class.
        PermissionTransparentActivity.S_RequestPermissions(new String[]{CAMERA}, results::add);
        launch(PermissionTransparentActivity.class);

        RequestPermissionActivity.S_RequestPermissions(3, new String[]{CAMERA});
        closeWithBack(RequestPermissionActivity.class);
        // The same holds for the queued host, with a different permission this time.
        RequestPermissionActivity.S_RequestPermissions(3, new String[]{CALL});
        launch(RequestPermissionActivity.class);
    }

    @Test
    public void noMainActivity_reportsDenied()
    {
        game.destroy();
        C_MainThreadTools.o_mainActivity = null;
        // With no main activity, the transparent host's callback gets false.
        PermissionTransparentActivity.S_RequestPermissions(new String[]{CAMERA}, results::add);
        RequestPermissionActivity.S_SetCallback((code, permission, success) -> results.add(permission + " " + success));
        // The queued host's callback gets false for each permission, in the order given.
        RequestPermissionActivity.S_RequestPermissions(3, new String[]{CAMERA, CALL});
        assertEquals(Arrays.asList(false, CAMERA + " false", CALL + " false"), results);
    }

    @Test
    public void trialRequest_logsAndClosesTheHost()
    {
        // A trial request for camera and call phone.
        PermissionTransparentActivity.S_Test02();
        PermissionTransparentActivity host = launch(PermissionTransparentActivity.class);
        String[] asked = shadowOf(host).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{CAMERA, CALL}, asked);

        // Granting both closes the host, clears d_callback and logs the outcome, whose message
        // ends in true.
        host.onRequestPermissionsResult(1, asked, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertTrue(host.isFinishing());
        assertNull(PermissionTransparentActivity.d_callback);
        assertTrue(ShadowLog.getLogsForTag("PermissionTransparentActivity").stream()
                .anyMatch(item -> item.msg.endsWith("回调了......true")));
    }

    @Test
    public void queuedRequests_askOneAtATimeAndFinish()
    {
        grant(CAMERA);
        RequestPermissionActivity.S_SetCallback((code, permission, success) -> results.add(code + " " + permission + " " + success));
        // CAMERA is already granted, so it is reported true without being asked; only CALL goes to
        // the system, under the caller's code 7.
        RequestPermissionActivity.S_RequestPermissions(7, new String[]{CAMERA, CALL});
        RequestPermissionActivity host = launch(RequestPermissionActivity.class);
        PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertArrayEquals(new String[]{CALL}, request.requestedPermissions);

        // The denial reports false after the earlier true, then the host finishes and clears
        // _instance.
        host.onRequestPermissionsResult(7, request.requestedPermissions, new int[]{PERMISSION_DENIED});
        assertEquals(Arrays.asList("7 " + CAMERA + " true", "7 " + CALL + " false"), results);
        assertTrue(host.isFinishing());
        assertNull(RequestPermissionActivity._instance);
    }

    @Test
    public void queuedRequest_cancelledRationaleCountsAsDenied()
    {
        // With a rationale due for CAMERA, the queued host shows a dialog first.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        RequestPermissionActivity.S_SetCallback((code, permission, success) -> results.add(code + " " + permission + " " + success));
        RequestPermissionActivity.S_RequestPermissions(7, new String[]{CAMERA});
        RequestPermissionActivity host = launch(RequestPermissionActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog cannot be dismissed, so only its buttons end it.
        assertFalse(shadowOf(dialog).isCancelable());
        // The negative button counts as a denial: no system request, a false report, and the host
        // finishes.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(host).getLastRequestedPermission());
        assertEquals(Arrays.asList("7 " + CAMERA + " false"), results);
        assertTrue(host.isFinishing());
    }

    @Test
    public void requestPermission_grantedAskedOrExplained()
    {
        grant(CAMERA);
        // Already granted: true at once, with no system request.
        PermissionUtils.requestPermission(main, CAMERA, results::add);
        assertEquals(Arrays.asList(true), results);
        assertNull(shadowOf(main).getLastRequestedPermission());

        // Not granted and no rationale due: asked directly under code 1, and no result yet.
        PermissionUtils.requestPermission(main, CALL, results::add);
        PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{CALL}, request.requestedPermissions);

        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        // With a rationale due, a dialog explains first, and the earlier CALL request stays the
        // latest one until the positive button is pressed.
        PermissionUtils.requestPermission(main, Manifest.permission.RECORD_AUDIO, results::add);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rationale: Microphone", shadowOf(dialog).getMessage().toString());
        assertArrayEquals(new String[]{CALL}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The request is made only after the button, and the callback still holds just the first
        // true.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertEquals(Arrays.asList(true), results);
    }

    @Test
    public void requestPermissionsResult_otherCodes()
    {
        // For code 5 the test expects true from the single granted result and false from the call
        // with two granted results.
        PermissionUtils.requestPermissionsResult(main, 5, new String[]{CAMERA}, new int[]{PERMISSION_GRANTED}, results::add);
        PermissionUtils.requestPermissionsResult(main, 5, new String[]{CAMERA, CALL},
                new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED}, results::add);
        assertEquals(Arrays.asList(true, false), results);

        // A negative code adds no callback result and shows a toast that includes the code.
        PermissionUtils.requestPermissionsResult(main, -1, new String[]{CAMERA}, new int[]{PERMISSION_GRANTED}, results::add);
        assertEquals(2, results.size());
        assertEquals("非法请求代码:-1", ShadowToast.getTextOfLatestToast());
    }
}
