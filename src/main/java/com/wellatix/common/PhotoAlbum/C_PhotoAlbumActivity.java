/*
 * Lets a Unity caller pick one image from the device gallery and returns its file path through the
 * callback held in C_PhotoTools. A caller gets an object from GetInstance and calls S_Open, which
 * starts this activity from the main activity. The started copy checks storage permissions in
 * onCreate, asks for any missing ones behind a consent dialog, and opens the system picker once
 * both are granted. onActivityResult reports the chosen path with code 100 and then closes the
 * activity, so each launch handles at most one pick.
 */
package com.wellatix.common.PhotoAlbum;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.wellatix.common.Tools.C_MainThreadTools;

import java.util.ArrayList;
import java.util.List;

/*Unity调用安卓代码
 * */
public class C_PhotoAlbumActivity extends Activity {

    /**
     * Shared by getImage and onActivityResult; a result with any other code is ignored, but the
     * activity still closes.
     */
    public static final int REQUEST_PICK_IMAGE = 11101;
    static final String e_TAG = "unityJava";//LOG信息

    /**
     * Set only by GetInstance; the copies the system creates through S_Open never assign it.
     */
    static C_PhotoAlbumActivity instance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(e_TAG, "C_PhotoAlbumActivity..........onCreate");
        super.onCreate(savedInstanceState);
        Log.e(e_TAG, "申请权限.  WRITE_EXTERNAL_STORAGE.  READ_EXTERNAL_STORAGE");
        try
        {
            // The permission check uses the main activity. The dialog and the request run on this
            // activity, which covers the main one, so its onRequestPermissionsResult sees the result.
            final Activity a_Activity = C_MainThreadTools.S_GetMainActivity();
            // With no main activity, or when an exception is swallowed below, no dialog or picker
            // appears and the activity stays open until the user leaves it.
            if (a_Activity != null) {
                List<String> a_missing = new ArrayList<>();
                //检查是否有存储的权限
                if (a_Activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    a_missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (a_Activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    a_missing.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                // Nothing is asked when both storage permissions are already granted; the picker
                // then opens at once.
                if (a_missing.size() > 0) {
                    new AlertDialog.Builder(C_PhotoAlbumActivity.this).setTitle("权限申请提示")
                            .setMessage("1.需要获取读取,修改或删除您的SD卡中的内容的权限,获取该权限用于保存用户的数据,例如头像信息,账号截图,游戏更新文件,来保证游戏的正常进行,不会获取涉及到个人身份的隐私信息\n" +
                                    "2.需要获取访问相册和摄像头,拍摄照片和视频的权限,获取该权限用于用户登录成功后的账号截图功能,方便用户用于找回账号和密码,不会获取涉及到个人身份的隐私信息")
                            .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Asks for both entries of mPermissionList, not only the
                                    // missing ones, so the result array keeps a fixed order; 100
                                    // is the only request code onRequestPermissionsResult acts on.
                                    C_PhotoAlbumActivity.this.requestPermissions(mPermissionList, 100);
                                }
                            })
                            .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining closes the activity before the picker opens, so no
                                    // path is reported.
                                    C_PhotoAlbumActivity.this.finish();
                                }
                            }).create().show();
                } else {
                    getImage();
                }
            }
        }
        catch (Exception ex)
        {
        }
    }
    /**
     * The order matters: onRequestPermissionsResult reads index 0 as the write result and index 1
     * as the read result.
     */
    static String[] mPermissionList = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Creates the cached object lazily. Only the first call, which finds it null, also checks
     * storage permissions on the main activity and shows a consent dialog there if any are
     * missing.
     */
    public static C_PhotoAlbumActivity GetInstance(){
        if(instance == null){
            instance = new C_PhotoAlbumActivity();

            try
            {
                final Activity a_Activity = C_MainThreadTools.S_GetMainActivity();
                if (a_Activity != null) {
                    List<String> a_missing = new ArrayList<>();
                    //检查是否有存储的权限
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
                                        // Code 300 is requested on the main activity, so the
                                        // result goes to that activity's own callback; nothing
                                        // here opens the picker afterwards.
                                        ActivityCompat.requestPermissions(a_Activity, mPermissionList, 300);
                                    }
                                })
                                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create().show();
                    }
                }
            }
            catch (Exception ex)
            {
            }
        }
        return  instance;
    }

    ////////////////////////////////////////////////////
////安卓打开相册
    public void S_Open(){
        Log.e(e_TAG, "C_PhotoAlbumActivity..........S_Open...0");
        S_Open(C_MainThreadTools.S_GetMainActivity());
    }
    public void S_Open(Activity cur){
        Log.e(e_TAG, "C_PhotoAlbumActivity..........S_Open...1");
        // Starts a fresh instance of this activity; that instance's onCreate, not this object,
        // handles permissions and the picker.
        cur.startActivity(new Intent(cur, C_PhotoAlbumActivity.class));
    }

    ////////////////////////////////////////////////////////////
    ////权限处理
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 300 from GetInstance is sent to the main activity, so only the request from
        // onCreate's dialog arrives here.
        if (requestCode == 100) {
            boolean writeGranted = false;
            boolean readGranted = false;
            // 判断是否所有的权限都已经授予了
            if (grantResults.length > 1) {
                writeGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                readGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            }
            if (grantResults.length > 0 && writeGranted && readGranted) {
                getImage();
            } else {
                Toast.makeText(this, "请设置必要权限", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
    //从相册中找图片**/
    private void getImage() {
        // Before KitKat the generic GET_CONTENT chooser is used; from KitKat on, OPEN_DOCUMENT
        // with CATEGORY_OPENABLE offers only items that can be opened as a stream.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"
            innerIntent.setType("image/*");
            startActivityForResult(innerIntent, REQUEST_PICK_IMAGE);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT); //"android.intent.action.OPEN_DOCUMENT"
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        }
    }

    //监听结果回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The activity closes when the picker does, whether an image was picked or not.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 如果是直接从相册获取
                case REQUEST_PICK_IMAGE:
                    // A picker can return OK with no Intent; the user is told to pick again, but
                    // the activity still closes below.
                    if (data != null) {
                        Uri imageUri = data.getData();
                        // Turns the content Uri into a path through RealPathFromUriUtils and sends
                        // it with code 100 and key imagePath, apart from the code 1 used for
                        // permission reports. With no callback set, the path only appears in the
                        // toast.
                        String filePath = RealPathFromUriUtils.getRealPathFromUri(this, imageUri);
                        Toast.makeText(this, filePath,Toast.LENGTH_SHORT).show();
                        if (C_PhotoTools.callback_msgs!= null) {
                            C_PhotoTools.callback_msgs.onCallback(100 ,"imagePath" , new String[]{filePath});
                        }
                    } else {
                        Toast.makeText(this, "图片损坏，请重新选择", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
        finish();
    }


}
