/*
 * Holds the one callback that carries results back to the caller and asks for camera and storage
 * permissions, reporting the outcome through that callback. S_init stores the callback and starts
 * the permission check at once. C_PhotoAlbumActivity later sends its picked image path through the
 * same callback, and the receiver tells the two kinds of report apart by code and key. The rest
 * asks the media scanner to index a saved file so it shows in the gallery, keeping one shared
 * connection in mScanner.
 */
package com.wellatix.common.PhotoAlbum;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.wellatix.common.Tools.C_MainThreadTools;
import com.wellatix.common.Tools.I_Callback_Bool;
import com.wellatix.common.Tools.I_Callback_Msgs;
import com.wellatix.common.permission.PermissionTransparentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class C_PhotoTools {

    //权限信息
    static String[] permissions = new String[]{
        Manifest.permission.CAMERA,//照片
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Call this before opening the album so the picked path has somewhere to go; a later call
     * replaces the earlier callback.
     */
    public static void S_init(I_Callback_Msgs cur_p){
        callback_msgs = cur_p;
        S_get_permission();
    }

    //请求权限
    public static void S_get_permission(){
        // Each branch reports with code 1 and key permit: "1" when all three permissions are
        // already granted or the request succeeds, and "0" on decline, failure, no main activity
        // or an exception.
        try
        {
            final Activity a_Activity = C_MainThreadTools.S_GetMainActivity();
            if (a_Activity != null) {
                List<String> a_missing = new ArrayList<>();
                //检查是否有相机的权限
                if (a_Activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    a_missing.add(Manifest.permission.CAMERA);
                }
                if (a_Activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    a_missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (a_Activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    a_missing.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                if (a_missing.size() > 0) {
                    new AlertDialog.Builder(a_Activity).setTitle("相机及存储权限申请")
                            .setMessage("1.相机:向您提供截图保存注册时的账号密码到相册;\n" +
                                    "2.存储权限:用于访问您的存储空间,以及游戏资源缓存,更新,下载游戏资源包的服务;")
                            .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Requests the full permissions array rather than only the
                                    // missing entries, and turns the single boolean into "1" or
                                    // "0".
                                    PermissionTransparentActivity.S_RequestPermissions(permissions, new I_Callback_Bool() {
                                        @Override
                                        public void onCallback(boolean result) {
                                            if(callback_msgs != null) {
                                                callback_msgs.onCallback(1, "permit", new String[]{result ? "1" : "0"});
                                            }
                                        }
                                    });
                                }
                            })
                            .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(callback_msgs != null) {
                                        callback_msgs.onCallback(1, "permit", new String[]{"0"});
                                    }
                                }
                            }).create().show();
                }
                else
                {
                    // 所有权限都已授予
                    if(callback_msgs != null) {
                        callback_msgs.onCallback(1, "permit", new String[]{"1"});
                    }
                }
            }
            else
            {
                if(callback_msgs != null) {
                    callback_msgs.onCallback(1, "permit", new String[]{"0"});
                }
            }
        }
        catch (Exception ex)
        {
            if(callback_msgs != null) {
                callback_msgs.onCallback(1, "permit", new String[]{"0"});
            }
        }
    }


    //////////////////////////////////////////////////////////////
    /*
     * 获取路径字段
     *
     */
    static final String CAMERA_DIR = "/dcim/";//路径
    /**
     * Read by both S_get_permission and C_PhotoAlbumActivity.onActivityResult; while it is null,
     * their results are dropped.
     */
    public static I_Callback_Msgs callback_msgs;
    //获取相册环境路径
    public static String S_getAlbumStorageDir() {
        // java.io.File drops the trailing separator, so a storage root of /sdcard gives
        // /sdcard/dcim.
        return new File(Environment.getExternalStorageDirectory() + CAMERA_DIR).getPath();
    }

    /**
     * Null until the first updateMedia call, and reset to null once the file that call passed has
     * been scanned.
     */
    static MediaScannerConnection mScanner = null;

    public static void S_refreshImagePath(String fPath)
    {
        // The main activity serves as the Context for the scanner connection.
        C_PhotoTools.updateMedia(C_MainThreadTools.S_GetMainActivity(), fPath);
        Log.e("javaU3d","路径设置完成........." + fPath);
    }


    public static void updateMedia(Context context, final String fPath){
        // The extension is the text after the last dot, so photo.png gives png and image/png. With
        // no dot, lastIndexOf is -1 and the whole path is looked up, which can leave type null.
        final String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fPath.substring(fPath.lastIndexOf(".")+1));

        if (mScanner == null) {
            // The client captures this call's fPath and type, so the connected callback scans only
            // this first file.
            mScanner = new MediaScannerConnection (context,new MediaScannerConnection.MediaScannerConnectionClient() {
                public void onMediaScannerConnected() {
                    // On Android 10 and later this runs inside connect(), so mScanner is set
                    // before connect() is called.
                    if (mScanner != null) {
                        //连接成功后扫描
                        mScanner.scanFile(
                                fPath,//文件路径    正在扫描的文件的路径
                                type);//扫描的MIME类型, 可以为空
                    }
                }

                /*
                 * note: public void onScanCompleted (String path, Uri uri)必须是要有,也可以不写方法体
                 * param path : the path of the file that has been scanned.
                 * param uri : the content:// URI for the scanned file, or null if the scan failed
                 * */
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    // Only the completion for the file this connection was created for closes it;
                    // files scanned over the shared connection in the else branch leave it open.
                    if(mScanner != null && path.equals(fPath)) {
                        mScanner.disconnect();
                        mScanner = null;
                    }
                }
            });
            // Assigned before connect, and kept even if connect throws, so later calls take the
            // reuse branch and retry connect there.
            try {
                mScanner.connect();

            } catch (Exception e) {
                e.printStackTrace();

            }
        } else {
            if (!mScanner.isConnected()) {
                mScanner.connect();
            }
            // Until the shared connection is up, this file gets a connection of its own, which
            // scans it once connected.
            if (mScanner.isConnected()) {
                mScanner.scanFile(fPath, type);
            } else {
                // Uses the static helper with a null listener, so no completion for this file is
                // reported back here.
                MediaScannerConnection.scanFile(context, new String[]{fPath}, new String[]{type}, null);
            }

        }
    }

}
