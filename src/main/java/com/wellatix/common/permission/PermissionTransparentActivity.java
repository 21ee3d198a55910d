/*
 * Runs runtime permission requests in an activity opened over the main activity, sharing request
 * state through static fields. S_RequestPermissions stores the permission list and the callback.
 * It then either starts this activity, whose onCreate makes the request, or, when a host is
 * already open, requests again on that host directly. The system's answer arrives in
 * onRequestPermissionsResult and is passed to PermissionUtils along with the stored callback.
 * S_Class finishes the host and clears all three static fields.
 */
package com.wellatix.common.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.wellatix.common.R;
import com.wellatix.common.Tools.C_MainThreadTools;
import com.wellatix.common.Tools.I_Callback_Bool;

public class PermissionTransparentActivity extends FragmentActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = "PermissionTransparentActivity";

    public PermissionTransparentActivity()
    {
    }

    /**
     * Set in onCreate and cleared by S_Class or when the host is destroyed. Non-null means a host
     * is open and can take a new request directly.
     */
    static Activity _instance =
            null;

    /**
     * Callback and permission list of the latest request. A new request replaces both, so an
     * answer on an open host goes to the newest callback.
     */
    static I_Callback_Bool d_callback;
    static String[] mPermissionList;
    // 申请测试
    public static void S_Test02()
    {
        String[] permissionList = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE,
        };

        PermissionTransparentActivity.S_RequestPermissions(permissionList,
                new I_Callback_Bool() {
                    @Override
                    public void onCallback(boolean _isSuccess)
                    {
                        Log.e(TAG, "权限申请--回调了......" + _isSuccess);
                        S_Class();
                    }
                });
    }

    /**
     * 申请权限列表，如果权限已经申请过那么就直接回调成功
     */
    public static void S_RequestPermissions(String[] permissionList, I_Callback_Bool _callback)
    {
        mPermissionList = permissionList;
        d_callback = _callback;
        Activity _activity = C_MainThreadTools.S_GetMainActivity();

        Log.e(TAG, "请求权限............当前线程3==..." + Thread.currentThread().getName());
        // With no host open, the request is made later in onCreate of the started activity. If
        // there is no main activity to start it from, the caller is told false at once.
        if(_instance == null)
        {
            if(_activity !=null) {
                _activity.startActivity(new Intent(_activity, PermissionTransparentActivity.class));
            }
            else {
                Log.e(TAG, ".超级错误......mainActivity==null..........");
                _callback.onCallback(false);

            }
        }
        else{
            Log.e(TAG, ".界面已经打开........");
            PermissionUtils.requestMultiPermissions(_instance, mPermissionList, _callback);
        }
    }
    public static void S_Class()
    {
        if(_instance !=null) {

            _instance.finish();
            mPermissionList =  null;
            d_callback = null;
            _instance = null;

            Log.e(TAG, "S_Class......");
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        _instance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_transparent_activity);
        Log.i(TAG, "打开权限请求界面...................");

        // 发送动态权限的请求界面
        if(mPermissionList == null)
        {
            Log.i(TAG, "打开权限==null.................");
            // No stored list counts as success: the callback, if one is set, is told true and the
            // host closes without asking the system.
            if(d_callback != null)
                d_callback.onCallback(true);
            S_Class();
        }
        else
            PermissionUtils.requestMultiPermissions(_instance, mPermissionList, d_callback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed some other way than S_Class, e.g. with back: the next request opens a new host.
        if(_instance == this)
            _instance = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e(TAG, "收到权限请求................." + requestCode);

        // Passes the stored callback, so the answer reaches whichever request set it last; the
        // request code decides how PermissionUtils reads the answer.
        PermissionUtils.requestPermissionsResult(_instance, requestCode,permissions,grantResults, d_callback);

    }


}
