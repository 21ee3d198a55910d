/*
 * Queues permission requests one permission at a time and reports results to a list of shared
 * listeners rather than to a per-request callback. S_RequestPermissions appends one PermissionData
 * per permission to the static queue and, when no host is open, starts this activity from the main
 * activity; an open host picks up new entries in turn. S_NextResult takes the head of the queue
 * and requests it. onRequestPermissionsResult reports the answer and moves on, and an empty queue
 * finishes the host. Every listener hears each permission's result, tagged with the request code
 * it was queued under.
 */
package com.wellatix.common.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.wellatix.common.R;
import com.wellatix.common.Tools.C_MainThreadTools;
import com.wellatix.common.Tools.I_Callback_Bool;
import com.wellatix.common.Tools.I_PermissionCallback;

import java.util.ArrayList;
import java.util.List;

public class RequestPermissionActivity extends FragmentActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = "申请权限";


    static Activity _instance = null;

    static I_Callback_Bool d_callback;
    static String[] mPermissionList;
    /**
     * Listeners are only added, and one added twice is called twice for each result.
     */
    static List<I_PermissionCallback> callbackList = new ArrayList<>();

    /**
     * One queued permission together with the request code it was asked under. A request for n
     * permissions becomes n entries sharing that code.
     */
    static class PermissionData
    {
        int requestId;
        String requestPermission;
    }
    static List<PermissionData> PermissionList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        _instance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_transparent_activity);
        _instance = this;
        Log.i(TAG, "打开权限请求界面...................");


        // Starts working through the queue as soon as the host exists.
        S_NextResult();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e(TAG, "收到权限请求................." + requestCode);


        S_Callback(requestCode, permissions, grantResults);

        // The queue advances from here after each system or dialog answer, and from
        // _S_RequestPermissions when a permission is already granted.
        S_NextResult();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed some other way than S_NextResult, e.g. with back: the next request opens a new host.
        if(_instance == this)
            _instance = null;
    }
    /**
     * Reports each permission separately; a permission with no matching entry in grantResults
     * counts as denied. For example, three permissions with {DENIED} report false three times, and
     * two permissions with {GRANTED} report true, then false.
     */
    static void S_Callback(int requestCode, String[] permissions, int[] grantResults)
    {
        for(int i=0;i<permissions.length;i++)
        {
            boolean success = false;
            if(grantResults.length > i)
            {
                if(grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    success = true;
            }
            S_Callback(requestCode, permissions[i], success);

        }
    }
    static void S_Callback(int requestCode, String permission, boolean success)
    {
        for(int i=0;i<callbackList.size();i++)
        {
            // Each listener is called in its own try block, so one that throws does not stop the
            // rest from hearing the result.
            try {
                callbackList.get(i).onCallback(requestCode, permission, success);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    public static void S_SetCallback(I_PermissionCallback _cbk)
    {
        if(_cbk!=null)
        {
            callbackList.add(_cbk);
        }
        else
        {
            Log.e(TAG, "设置回掉事件........callback_msg003==null.");
        }
    }
    public static void S_RequestPermissions(int requestCode, String[] permissionList)
    {
        for(int i=0;i<permissionList.length;i++)
        {
           PermissionData data = new PermissionData();
           data.requestId = requestCode;
           data.requestPermission = permissionList[i];
           PermissionList.add(data);
        }

        // With a host open, nothing more is needed here, because the queue is read again after
        // each answer.
        if(_instance == null)
        {
            Activity _activity = C_MainThreadTools.S_GetMainActivity();
            Log.e(TAG, "请求权限............当前线程3==..." + Thread.currentThread().getName());

            // With no main activity to start from, each permission of this request is reported as
            // denied, because S_Callback counts the missing entries of the one-element array as
            // denied.
            if(_activity ==null)
            {
                Log.e(TAG, "无法打开了...............超级错误......mainActivity==null..........");
                S_Callback(requestCode, permissionList, new int[]{PackageManager.PERMISSION_DENIED});
            }
            else {

                _activity.startActivity(new Intent(_activity, RequestPermissionActivity.class));
            }

        }
    }
    /**
     * Removes the head before requesting it, so each entry is asked once. On an empty queue the
     * host finishes and _instance is cleared, so the next request starts a new host.
     */
    void S_NextResult()
    {
        if(PermissionList.size() > 0) {
            PermissionData next = PermissionList.get(0);
            PermissionList.remove(0);
            _S_RequestPermissions(_instance, next.requestId, next.requestPermission);
        }
        else
        {
            finish();
            _instance = null;
        }

    }

    void _S_RequestPermissions(Activity mActivity,int requestCode, String requestPermission)
    {

            int checkResult = PackageManager.PERMISSION_GRANTED;

            try {
                checkResult = ActivityCompat.checkSelfPermission(mActivity, requestPermission);
            }
            catch(RuntimeException e)  {
                Toast.makeText(mActivity, "please open this permission", Toast.LENGTH_SHORT).show();
                Log.e(TAG, "运行时异常:" + e.getMessage());
                // A check that throws counts as not granted, so the permission is still requested
                // or explained.
                checkResult = PackageManager.PERMISSION_DENIED;
            }

        if (checkResult != PackageManager.PERMISSION_GRANTED) {
            // 是否应该显示应该显示申请的理由
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, requestPermission)) {
                Log.e(TAG, "请求权限....显示请求许可的理由");
                // 返回true!用户就此前拒绝了申请
                shouldShowRationale(mActivity, requestCode, requestPermission, "游戏运行需要这些权限");
            } else {
                Log.e(TAG, "请求权限..............");
                ActivityCompat.requestPermissions(mActivity, new String[]{requestPermission}, requestCode);
            }
        } else {
            Log.d(TAG, "不用申请...权限已经可以使用了.............." + requestPermission);
            // 我们已经有权限了: reported, then the queue moves on to the next entry.
            S_Callback(requestCode, requestPermission, true);
            S_NextResult();
        }
    }



    /**
     * 用户此前拒绝了申请，显示理由后再次请求
     */
    static void shouldShowRationale(
            final Activity mActivity,
            final int requestCode,
            final String requestPermission,
            final String msg) {

        showMessageOKCancel(mActivity,msg,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel answers as a denial would: reported, then the queue moves on.
                        if (which != DialogInterface.BUTTON_POSITIVE) {
                            mActivity.onRequestPermissionsResult(requestCode, new String[]{requestPermission}, new int[]{PackageManager.PERMISSION_DENIED});
                            return;
                        }
                        ActivityCompat.requestPermissions(mActivity, new String[]{requestPermission}, requestCode);
                        Log.d(TAG, "showMessageOKCancel requestPermissions:" + requestPermission);
                    }
                });

    }

    /**
     * Both buttons share the listener, which tells them apart by which. Back or a touch outside
     * does not close it, as that would answer neither and hold up the queue.
     */
    static void showMessageOKCancel(final Activity mActivity, String message, final DialogInterface.OnClickListener listener) {

        AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton("OK", listener)
                .setNegativeButton("Cancel", listener)
                .create();

        dialog.show();

    }


}
