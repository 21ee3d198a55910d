/*
 * Finds a live Activity and runs work on its UI thread. S_GetAllActivitys uses reflection on the
 * framework's ActivityThread records to list the current activities. S_GetMainActivity picks one,
 * caches it in the public static o_mainActivity, and reuses it until it is destroyed.
 * S_UITherahEvent and C_Timer both go through S_GetMainActivity to reach the UI thread.
 */
package com.wellatix.common.Tools;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class C_MainThreadTools {
     static String TAG = "C_MainThreadTools";
    /**
     * Callers may assign this directly; S_GetMainActivity returns it whenever it is set and not
     * destroyed.
     */
    public static Activity o_mainActivity;

    //-------------------------------
    // UI线程事件
    //-------------------------------
    public static void S_UITherahEvent(final Message msg,final I_Callback_Activity callback)
    {
        // With no activity found, the callback is dropped without running.
        final Activity activity = S_GetMainActivity();
        if (activity == null)
        {
            Log.e(TAG, "进入UI线程失败.............activity==null");
            return;
        }

        Log.e(TAG, "进入UI线程.............当前Activity............" + activity.getClass().getName());
        // 切换到主线程
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs on the UI thread and receives the same activity and message.
                callback.onCallback(activity, msg);
            }
        });
    }


    //-------------------------------
    // 获取所有的窗口控件
    //-------------------------------
    public static List<Activity> S_GetAllActivitys()
    {
        List<Activity>  activityList = new ArrayList<>();
        try
        {
            // Reads internal framework fields by reflection. Any failure is caught, and the
            // activities collected so far are returned, possibly none.
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method activityThreadMethod = activityThreadClass.getDeclaredMethod("currentActivityThread");
            activityThreadMethod.setAccessible(true);
            Object activityThread = activityThreadMethod.invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<Object, Object> activities = (Map<Object, Object>) activitiesField.get(activityThread);
            for (Map.Entry<Object, Object> entry : activities.entrySet())
            {
                Object activityRecord = entry.getValue();
                Field activityField = activityRecord.getClass().getDeclaredField("activity");
                activityField.setAccessible(true);
                // One activity is added for each record in mActivities.
                activityList.add((Activity) activityField.get(activityRecord));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return activityList;
    }

    //-------------------------------
    // 获取主线程所在位置
    //-------------------------------
    public static Activity S_GetMainActivity()
    {
        Log.e(TAG, "当前线程w==." + Thread.currentThread().getName());
        Activity activityTmp = null;

        // Once found, the activity is cached until it is destroyed; assigning o_mainActivity
        // overrides the lookup.
        if (o_mainActivity != null && !o_mainActivity.isDestroyed())
        {
            return o_mainActivity;
        }
        List<Activity> activityList = S_GetAllActivitys();

        // The loop keeps only the last activity in the map's iteration order.
        for (int i = 0; i < activityList.size(); i++)
        {
            Log.e(TAG, "Activity列表___" + i + "_________" + activityList.get(i).getLocalClassName());
            activityTmp = activityList.get(i);
        }
        // The result is cached even when it is null. The null fails the check above, so the next
        // call repeats the lookup.
        o_mainActivity = activityTmp;

        if (null == activityTmp)
        {
            Log.e(TAG, "严重错误..........o_mainActivity==null............" + activityList.size());
        }
        return activityTmp;
    }
}
