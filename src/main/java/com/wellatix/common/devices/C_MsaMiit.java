/*
 * Asks MdidSdkHelper for the device OAID and passes the answer to one callback kept in a static
 * field. S_GetOAID stores the callback, then calls InitSdk with the main activity. The answer
 * comes either as a failure code returned by InitSdk or later through OnSupport, and both routes
 * end in S_SendMsg. A second call made before the first one answers replaces the stored callback,
 * so the newer caller receives both answers.
 */
package com.wellatix.common.devices;

import android.app.Activity;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.wellatix.common.Tools.C_MainThreadTools;
import com.wellatix.common.Tools.I_Callback_Msg;

public class C_MsaMiit {
    static I_Callback_Msg callback_msg;
    private static final String TAG = "获取oaid";
    /**
     * Start and end times in milliseconds, used only for the elapsed-time line that OnSupport
     * logs.
     */
    static long timeb;
    static long timee;
    /**
     * 获取OAID(设备标识符)
     */
    public static void S_GetOAID(I_Callback_Msg _callback)
    {
        callback_msg = _callback;

        Activity _act = C_MainThreadTools.S_GetMainActivity();

        timeb = System.currentTimeMillis();
        int initCode = MdidSdkHelper.InitSdk(_act ,true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean support, IdSupplier idSupplier) {
                if(idSupplier != null)
                {
                    String oaid = idSupplier.getOAID();
                    String vaid = idSupplier.getVAID();
                    String aaid = idSupplier.getAAID();
                    // The support flag, VAID and AAID only go into the log text; the callback
                    // receives the OAID alone.
                    String result = "support: " + support + "\n";
                    result += "OAID: " + oaid + "\n";
                    result += "VAID: " + vaid + "\n";
                    result += "AAID: " + aaid + "\n";
                    S_SendMsg(true, oaid);

                    timee = System.currentTimeMillis();
                    long tdiff = timee - timeb;
                    Log.e(TAG, "获取设备aoid.." + "耗时......" + tdiff + "..." + result );
                }
                else
                    S_SendMsg(false, "oaid");
            }
        });
        // Four of the listed codes send a failure with their own message. A code not listed here
        // sends nothing from this method, so any answer for it can only come from OnSupport.
        if (initCode == 1008612) {
            S_SendMsg(false, "获取OAID：不支持的设备");
        }
        else if (initCode == 1008613) {
            S_SendMsg(false, "获取OAID：加载配置文件出错");
        }
        else if (initCode == 1008611) {
            S_SendMsg(false, "获取OAID：不支持的设备厂商");
        }
        else if (initCode == 1008614) {
            // 结果异步返回，由 OnSupport 处理
        }
        else if (initCode == 1008615) {
            S_SendMsg(false, "获取OAID：反射调用出错");
        }

    }
    static void S_SendMsg(boolean isSuccess, String msg)
    {
        Log.e(TAG, isSuccess + "..." + msg);


        // The callback gets id 1017, key "oaid", and the message only on success. On failure the
        // message is only logged and the callback receives null.
        if(callback_msg != null)
            callback_msg.onCallback(1017,
                    "oaid",
                    isSuccess? msg : null,
                    null, null  );
        else
            Log.e(TAG, "获取设备......没有回调函数");
    }
}
