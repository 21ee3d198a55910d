/*
 * Checks and requests Android runtime permissions on an activity and turns the system's answer
 * into a single true or false for an I_Callback_Bool. requestMultiPermissions, the path
 * PermissionTransparentActivity uses, splits the missing permissions by whether the system asks
 * for a rationale. It then requests them with CODE_requestCode. requestPermissionsResult later
 * routes that answer to requestMultiResult. When requestMultiPermissions or a result handler
 * reaches an answer, it reports to the callback and calls PermissionTransparentActivity.S_Class to
 * close the host. Rationale and settings prompts use a non-cancelable two-button dialog.
 */
package com.wellatix.common.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.wellatix.common.R;
import com.wellatix.common.Tools.I_Callback_Bool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 动态请求权限封装类
 */
public class PermissionUtils {
    private static final String TAG = "PermissionUtils";

    interface d_Permission_callback{
        void onPermissionGranted(int requestCode);
    }

    /**
     * Map from permission name to a label; it starts null and S_Init fills it on first use.
     */
    static Map<String,String> permissionDic = null;

    /**
     * 初始化权限索引表
     */
    static void S_Init()
    {
        // Filled only once; later calls keep the existing map.
        if(permissionDic == null)
        {
            permissionDic = new HashMap<>();
            permissionDic.put(PERMISSION_RECORD_AUDIO,"dddd01");
            permissionDic.put(PERMISSION_GET_ACCOUNTS,"dddd02");
            permissionDic.put(PERMISSION_READ_PHONE_STATE,"获取手机状态");
            permissionDic.put(PERMISSION_CALL_PHONE,"dddd04");
            permissionDic.put(PERMISSION_CAMERA,"dddd05");
            permissionDic.put(PERMISSION_ACCESS_FINE_LOCATION,"dddd06");
            permissionDic.put(PERMISSION_ACCESS_COARSE_LOCATION,"dddd7");
            permissionDic.put(PERMISSION_READ_EXTERNAL_STORAGE,"dddd08");
            permissionDic.put(PERMISSION_WRITE_EXTERNAL_STORAGE,"dddd09");
        }
    }

    /**
     * 请求权限结果，对应Activity中onRequestPermissionsResult()方法，用于接收权限处理结果
     */
    public static void requestPermissionsResult(final Activity mActivity, int requestCode, String[] permissions, int[] grantResults, I_Callback_Bool callback) {
        // Without an activity the request cannot continue, so it is reported as failed and the
        // host is closed.
        if(mActivity == null)
        {
            Log.e(TAG, "权限请求错误...requestPermissionsResult......activity == null");
            if(callback != null)
                callback.onCallback(false);

            PermissionTransparentActivity.S_Class();
            return;
        }
        Log.d(TAG, "请求权限结果:  " + requestCode);
        // A result carrying CODE_requestCode comes from a request made in this class, so it is
        // read as one multi-permission answer; any other code is read as the answer to a single
        // permission.
        if (requestCode == CODE_requestCode) {

            requestMultiResult(mActivity, permissions, grantResults, callback);

        } else {
            // A negative code is only logged and shown as a toast: no callback is made and the
            // host stays open.
            if (requestCode < 0) {
                Log.e(TAG, "权限请求错误...非法请求代码:" + requestCode);
                Toast.makeText(mActivity, "非法请求代码:" + requestCode, Toast.LENGTH_SHORT).show();
                return;
            }
            Log.i(TAG, "请求id:" + requestCode + ",permissions:" + permissions.toString() + ",grantResults:" + grantResults.toString() + ",length:" + grantResults.length);
            // Success needs exactly one result, and that result must be granted. For example,
            // {GRANTED} gives true, while {GRANTED, GRANTED} or an empty array gives false.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "onRequestPermissionsResult PERMISSION_GRANTED");
                callback.onCallback(true);
            } else {
                Log.i(TAG, "onRequestPermissionsResult PERMISSION NOT GRANTED");

                mActivity.getResources().getStringArray(R.array.permissions);

                if(callback !=null)
                    callback.onCallback(false);

            }
            PermissionTransparentActivity.S_Class();
        }
    }

    /**
     * 请求单个权限
     */
    public static int CODE_requestCode = 1;

    /**
     * Asks for one permission on mActivity. Only the already-granted case calls the callback, with
     * true, and that path leaves the host open. A null activity or a check that throws returns
     * without a callback. A system request or a rationale dialog uses CODE_requestCode, so when
     * its answer is passed to requestPermissionsResult, requestMultiResult reads it.
     */
    public static void requestPermission(final Activity mActivity, final String requestPermission, I_Callback_Bool callback) {
        if(mActivity == null)
        {
            return;
        }
        S_Init();

        int checkResult = PackageManager.PERMISSION_GRANTED;

        try {
            // checkSelfPermission can throw a RuntimeException; in that case the user sees a toast
            // and no request is made.
            checkResult = ActivityCompat.checkSelfPermission(mActivity, requestPermission);
        }
        catch(RuntimeException e)  {
            Toast.makeText(mActivity, "please open this permission", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "运行时异常:" + e.getMessage());
            return;
        }
        if (checkResult != PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "ActivityCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED");
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, requestPermission)) {
                Log.i(TAG, "是否应该显示请求许可的理由");
                // 返回true!用户就此前拒绝了申请
                shouldShowRationale(mActivity, CODE_requestCode, requestPermission);
            } else {
                Log.d(TAG, "请求相机许可");
                ActivityCompat.requestPermissions(mActivity, new String[]{requestPermission}, CODE_requestCode);
            }
        } else {
            Log.d(TAG, "ActivityCompat.checkSelfPermission ==== PackageManager.PERMISSION_GRANTED");
            // 我们已经有权限了
            callback.onCallback(true);
        }
    }

    /**
     * 多个权限请求
     */
    public static void requestMultiPermissions(Activity mActivity, String[] requestPermission, I_Callback_Bool callback) {

        S_Init();
        // 检查权限数组
        List<String> permissionsList = getNoGrantedPermission(mActivity, requestPermission, false);
        // Two passes over the same array. The false pass collects missing permissions the system
        // gives no rationale for; the true pass collects those it does. For example, with CAMERA
        // granted and CALL_PHONE denied before with a rationale, the passes give [] and
        // [CALL_PHONE].
        List<String> shouldRationalePermissionsList = getNoGrantedPermission(mActivity, requestPermission, true);

        // A null list means a permission check threw, so the request fails and the host closes.
        if(permissionsList==null || shouldRationalePermissionsList ==null)
        {
            Log.e(TAG, "打开权限==null.................");
            // 我们申请失败，关闭这个界面吧。
            callback.onCallback(false);
            PermissionTransparentActivity.S_Class();

            return;
        }
        Log.d(TAG, "requestMultiPermissions permissionsList:" + permissionsList.size() + ",shouldRationalePermissionsList:" + shouldRationalePermissionsList.size());

        // When both groups are non-empty, they are asked for together, so every missing
        // permission is in the result.
        if (permissionsList.size() > 0) {
            permissionsList.addAll(shouldRationalePermissionsList);
            ActivityCompat.requestPermissions(mActivity, permissionsList.toArray(new String[permissionsList.size()]), CODE_requestCode);
            Log.d(TAG, "showMessageOKCancel requestPermissions");
        }
        else  if (shouldRationalePermissionsList.size() > 0) {
            // Only permissions with a rationale are missing: they are requested directly, with no
            // dialog, under the same code.
            ActivityCompat.requestPermissions(mActivity, shouldRationalePermissionsList
                    .toArray(new String[shouldRationalePermissionsList.size()]), CODE_requestCode);
        }
        else{
            // Nothing is missing: success is reported and the host closes without any system
            // request.
            callback.onCallback(true);
            PermissionTransparentActivity.S_Class();
        }
    }

    /**
     * 用户此前拒绝了申请，显示理由后再次请求
     */
    private static void shouldShowRationale(
            final Activity mActivity,
            final int requestCode,
            final String requestPermission) {

        // R.array.permissions lists the labels in the order of the PERMISSION_ constants below; a
        // permission that is not listed shows its own name.
        int index = Arrays.asList(PERMISSION_RECORD_AUDIO, PERMISSION_GET_ACCOUNTS, PERMISSION_READ_PHONE_STATE,
                PERMISSION_CALL_PHONE, PERMISSION_CAMERA, PERMISSION_ACCESS_FINE_LOCATION, PERMISSION_ACCESS_COARSE_LOCATION,
                PERMISSION_READ_EXTERNAL_STORAGE, PERMISSION_WRITE_EXTERNAL_STORAGE).indexOf(requestPermission);
        // For example, CAMERA is at index 4, so the fifth label of R.array.permissions is shown;
        // an unlisted permission gives index -1 and shows its own name.
        String permissionName = index < 0 ? requestPermission : mActivity.getResources().getStringArray(R.array.permissions)[index];
        showMessageOKCancel(mActivity, "Rationale: " + permissionName,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel answers as a denial would, through the activity's result method.
                        if (which != DialogInterface.BUTTON_POSITIVE) {
                            mActivity.onRequestPermissionsResult(requestCode, new String[]{requestPermission}, new int[]{PackageManager.PERMISSION_DENIED});
                            return;
                        }
                        // OK repeats the system request for this one permission under the same
                        // request code.
                        ActivityCompat.requestPermissions(mActivity, new String[]{requestPermission}, requestCode);
                        Log.d(TAG, "showMessageOKCancel requestPermissions:" + requestPermission);
                    }
                });
    }

    /**
     * Both buttons share one listener, so Cancel runs the same code as OK unless the listener
     * checks which. Back or a touch outside does not close it, as that would answer neither.
     */
    private static void showMessageOKCancel(final Activity mActivity, String message, final DialogInterface.OnClickListener listener) {

        AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton("OK", listener)
                .setNegativeButton("Cancel", listener)
                .create();

        dialog.show();

    }

    /**
     * Pairs each permission with its result by index, so grantResults must be at least as long as
     * permissions, as the system delivers them. For example, permissions {CAMERA, CALL_PHONE} with
     * results {GRANTED, DENIED} put CALL_PHONE in notGranted, and the callback gets false.
     */
    private static void requestMultiResult(final Activity mActivity, String[] permissions, int[] grantResults, I_Callback_Bool callback) {
        if(mActivity == null)
        {
            Log.e(TAG, "权限请求错误...requestMultiResult......activity == null");
            if(callback != null)
                callback.onCallback(false);

            PermissionTransparentActivity.S_Class();
            return;
        }
        Log.d(TAG, "onRequestPermissionsResult permissions length:" + permissions.length);
        Map<String, Integer> perms = new HashMap<String, Integer>();
        ArrayList<String> notGranted = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            Log.d(TAG, "permissions: [i]:" + i + ", permissions[i]" + permissions[i] + ",grantResults[i]:" + grantResults[i]);
            perms.put(permissions[i], grantResults[i]);
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permissions[i]);
            }
        }

        // Success requires every returned permission to be granted; an empty result, from an
        // interrupted request, counts as denied. The host closes either way.
        if(notGranted.size()==0 && grantResults.length > 0)
            callback.onCallback(true);
        else
        {
            if(callback != null)
                callback.onCallback(false);
        }
        PermissionTransparentActivity.S_Class();
    }

    /**
     * 提示用户打开应用设置界面
     */
    private static void openSettingActivity(final Activity mActivity, String msg, I_Callback_Bool callback) {
        showMessageOKCancel(mActivity, msg,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only OK opens the app settings screen. Both buttons then report
                        // failure and close the host.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Opens this app's details screen in system settings, addressed by a
                            // package URI built from the package name.
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Log.d(TAG, "getPackageName(): " + mActivity.getPackageName());
                            Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
                            intent.setData(uri);
                            mActivity.startActivity(intent);
                        }
                        callback.onCallback(false);
                        PermissionTransparentActivity.S_Class();

                    }
                });
    }


    /**
     * 获取未授予的权限集合
     *
     * @param requestPermission 权限数组
     * @return 申请权限结果的集合
     */
    public static ArrayList<String> getNoGrantedPermission(Activity mActivity, String[] requestPermission, boolean isShouldRationale) {
        // Each permission is checked once. A denied one is added only when its rationale state
        // matches isShouldRationale, and a granted one is never added.
        ArrayList<String> permissions = new ArrayList<>();
        for (int i = 0; i < requestPermission.length; i++) {

            int checkResult = PackageManager.PERMISSION_GRANTED;
            try {
                checkResult = ActivityCompat.checkSelfPermission(mActivity, requestPermission[i]);
            }
            catch(RuntimeException e)  {
                Toast.makeText(mActivity, "请打开这些权限", Toast.LENGTH_SHORT).show();
                Log.e(TAG, "运行时异常:" + e.getMessage());
                // A check that throws ends the whole scan with null, which requestMultiPermissions
                // treats as failure.
                return null;
            }

            if (checkResult != PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "getNoGrantedPermission ActivityCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED:" + requestPermission[i]);
                if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, requestPermission[i])) {
                    Log.d(TAG, "是否应显示申请许可的理由");
                    if (isShouldRationale) {
                        permissions.add(requestPermission[i]);
                    }
                } else {
                    if (!isShouldRationale) {
                        permissions.add(requestPermission[i]);

                    }
                    Log.d(TAG, "是否应该显示请求许可的理由");
                }
            }

        }
        return permissions;
    }

    /**
     * Permission name strings. Their order in shouldShowRationale decides which label of
     * R.array.permissions each one shows, and S_Init uses them as map keys.
     */
    public static final String PERMISSION_RECORD_AUDIO = "android.permission.RECORD_AUDIO";
    public static final String PERMISSION_GET_ACCOUNTS = "android.permission.GET_ACCOUNTS";
    public static final String PERMISSION_READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
    public static final String PERMISSION_CALL_PHONE = "android.permission.CALL_PHONE";
    public static final String PERMISSION_CAMERA = "android.permission.CAMERA";
    public static final String PERMISSION_ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    public static final String PERMISSION_ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
    public static final String PERMISSION_READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
}
