/*
 * Drives the photo helpers under Robolectric, with a plain activity as the main activity:
 * C_PhotoTools' permission prompt and media scan, C_PhotoAlbumActivity's storage check and picker,
 * and the branches of RealPathFromUriUtils. Each test records I_Callback_Msgs calls as "code key
 * [values]" strings and compares them with the expected list. MediaProvider is registered under
 * the MediaStore authority, so the path queries and the scanner's calls reach it. setUp rebuilds
 * the main activity and clears the static callback and scanner, which would otherwise carry over
 * from one test to the next.
 */
package com.wellatix.common.PhotoAlbum;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.wellatix.common.Tools.C_MainThreadTools;
import com.wellatix.common.Tools.I_Callback_Msgs;
import com.wellatix.common.permission.PermissionTransparentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumTest
{
    static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;

    ActivityController<Activity> game;
    Activity main;
    List<String> results = new ArrayList<>();
    /**
     * Turns each call into one string: code 1, key "permit" and values {"0"} become "1 permit
     * [0]".
     */
    I_Callback_Msgs record = (code, key, values) -> results.add(code + " " + key + " " + Arrays.toString(values));

    /** The media provider: rows of _data by id, and the scanner's calls. */
    public static class MediaProvider extends ContentProvider
    {
        /**
         * Static because Robolectric creates the provider instance itself. The scan test clears
         * calls before it starts.
         */
        static List<String> calls = new ArrayList<>();
        /**
         * Must be set before any call() arrives, since call() counts it down. The scan test waits
         * on it.
         */
        static CountDownLatch scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras)
        {
            // The scanner's request arrives as method and argument, recorded as "scan_file
            // /sdcard/dcim/shot.png".
            calls.add(method + " " + arg);
            scanned.countDown();
            return null;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
        {
            MatrixCursor cursor = new MatrixCursor(projection);
            // One row in the requested projection that echoes the query, so a test can tell which
            // query was made. With selection args it shows the selection and first arg, so
            // "image:42" yields "/pics/_id=?42". Without them it shows the last path segment, so
            // ".../media/7" yields "/pics/7".
            cursor.addRow(new Object[]{"/pics/" + (args != null ? selection + args[0] : uri.getLastPathSegment())});
            return cursor;
        }

        @Override
        public boolean onCreate() { return true; }
        @Override
        public String getType(Uri uri) { return null; }
        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp()
    {
        game = Robolectric.buildActivity(Activity.class).setup();
        main = game.get();
        // The library starts its activities from this activity, which launch reads the started
        // intents from.
        C_MainThreadTools.o_mainActivity = main;
        C_PhotoTools.callback_msgs = null;
        C_PhotoTools.mScanner = null;
    }

    <T extends Activity> T launch(Class<T> cls)
    {
        // Takes the next intent the main activity started and checks it targets cls. It then
        // builds the activity from that intent, so the activity sees the same extras. Something
        // must have been started, or started is null.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    void click(int which)
    {
        // Presses a button on the latest dialog, then runs the main-looper tasks the click queued,
        // so their effects show before the asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void init_agreeAsksThroughThePermissionHost()
    {
        C_PhotoTools.S_init(record);
        // Agreeing starts the permission host, which asks for camera, write and read together.
        click(DialogInterface.BUTTON_POSITIVE);
        PermissionTransparentActivity host = launch(PermissionTransparentActivity.class);
        String[] asked = shadowOf(host).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, WRITE, READ}, asked);

        // With the third denied, a single "1 permit [0]" is expected: 0 when not all are granted.
        host.onRequestPermissionsResult(1, asked, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_DENIED});
        assertEquals(Arrays.asList("1 permit [0]"), results);
    }

    @Test
    public void init_refusedGrantedOrNoActivity()
    {
        C_PhotoTools.S_init(record);
        // Refusing the dialog reports "1 permit [0]".
        click(DialogInterface.BUTTON_NEGATIVE);

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, WRITE, READ);
        // With all three granted, "1 permit [1]" is expected.
        C_PhotoTools.S_get_permission();

        game.destroy();
        C_MainThreadTools.o_mainActivity = null;
        // With the game destroyed and no main activity, there is nothing to start a host from, and
        // "1 permit [0]" is expected.
        C_PhotoTools.S_get_permission();
        assertEquals(Arrays.asList("1 permit [0]", "1 permit [1]", "1 permit [0]"), results);
    }

    @Test
    public void albumStorageDir_isTheDcimFolder()
    {
        // The expected folder name is lower case "dcim" under external storage.
        assertEquals(Environment.getExternalStorageDirectory() + "/dcim", C_PhotoTools.S_getAlbumStorageDir());
    }

    @Test
    public void refreshImagePath_scansTheFile() throws Exception
    {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        MediaProvider.calls.clear();
        MediaProvider.scanned = new CountDownLatch(1);
        C_PhotoTools.S_refreshImagePath("/sdcard/dcim/shot.png");
        // Allows up to five seconds for the scanner's call to reach the provider; assertTrue fails
        // if it never comes.
        assertTrue(MediaProvider.scanned.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("scan_file /sdcard/dcim/shot.png"), MediaProvider.calls);
    }

    @Test
    public void refreshImagePath_beforeTheScannerConnects()
    {
        // Before Android 10, connect() binds in the background; a file sent meanwhile is still scanned.
        C_PhotoTools.mScanner = new MediaScannerConnection(main, null)
        {
            @Override
            public void connect() {}
        };
        C_PhotoTools.S_refreshImagePath("/sdcard/dcim/b.png");
        assertEquals(Collections.singleton("/sdcard/dcim/b.png"), ShadowMediaScannerConnection.getSavedPaths());
    }

    @Test
    public void album_asksForStorageThenHandsOnThePickedPath()
    {
        C_PhotoTools.callback_msgs = record;
        C_PhotoAlbumActivity.GetInstance().S_Open();
        C_PhotoAlbumActivity album = launch(C_PhotoAlbumActivity.class);
        // Agreeing to the explanation leads to a system request with code 100 for write and read.
        click(DialogInterface.BUTTON_POSITIVE);
        PermissionsRequest request = shadowOf(album).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[]{WRITE, READ}, request.requestedPermissions);

        // Both granted opens the document picker for images under REQUEST_PICK_IMAGE.
        album.onRequestPermissionsResult(100, request.requestedPermissions, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        IntentForResult pick = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(C_PhotoAlbumActivity.REQUEST_PICK_IMAGE, pick.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        // A picked file URI comes back as code 100, key "imagePath" and its path, and the album
        // finishes.
        shadowOf(album).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/a.png"))));
        assertEquals(Arrays.asList("100 imagePath [/sdcard/a.png]"), results);
        assertTrue(album.isFinishing());
    }

    @Test
    public void album_closesWhenRefusedDeniedOrCancelledAndOpensPickerAtOnceWhenGranted()
    {
        C_PhotoAlbumActivity.GetInstance().S_Open(main);
        C_PhotoAlbumActivity album = launch(C_PhotoAlbumActivity.class);
        // Refusing the explanation closes the album.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(album.isFinishing());

        C_PhotoAlbumActivity.GetInstance().S_Open(main);
        album = launch(C_PhotoAlbumActivity.class);
        // One of the two denied gives a toast and a close, with no picker.
        album.onRequestPermissionsResult(100, new String[]{WRITE, READ}, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        assertEquals("请设置必要权限", ShadowToast.getTextOfLatestToast());
        // The latest start is still the album itself: no picker.
        assertNull(shadowOf(album).getNextStartedActivityForResult().intent.getAction());
        assertTrue(album.isFinishing());

        // Already granted: the picker is expected as soon as the album is set up.
        shadowOf(main.getApplication()).grantPermissions(WRITE, READ);
        C_PhotoAlbumActivity.GetInstance().S_Open(main);
        album = launch(C_PhotoAlbumActivity.class);
        Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // A cancelled pick finishes the album too.
        shadowOf(album).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(album.isFinishing());
    }

    @Test
    public void realPath_branches()
    {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Each line takes one branch in turn: a file path as is, and a primary storage id. Next
        // come an image document queried by _id and a plain content URI queried directly. A web
        // scheme gives null, and so does a content URI with no provider, whose lookup yields no
        // row.
        assertEquals("/sdcard/a.png", path(Uri.fromFile(new File("/sdcard/a.png"))));
        assertEquals(Environment.getExternalStorageDirectory() + "/DCIM/b.jpg",
                path(DocumentsContract.buildDocumentUri(RealPathFromUriUtils.EXTERNAL_STORAGE_DOCUMENTS, "primary:DCIM/b.jpg")));
        assertEquals("/pics/_id=?42",
                path(DocumentsContract.buildDocumentUri(RealPathFromUriUtils.MEDIA_DOCUMENTS, "image:42")));
        assertEquals("/pics/7", path(Uri.parse("content://media/external/images/media/7")));
        assertNull(path(Uri.parse("https://example.com/a.png")));
        assertNull(path(Uri.parse("content://nobody/a.png")));
    }

    String path(Uri uri)
    {
        return RealPathFromUriUtils.getRealPathFromUri(main, uri);
    }
}
