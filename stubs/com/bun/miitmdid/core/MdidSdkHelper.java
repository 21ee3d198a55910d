// Stand-in for the device identifier SDK (com.bun.miitmdid), which no registry serves: see README.
// The stand-in device's id is Settings.Secure.ANDROID_ID of the given context.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MdidSdkHelper {
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
    public static final int INIT_INFO_RESULT_DELAY = 1008614;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        final String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.isEmpty()) {
            return INIT_ERROR_DEVICE_NOSUPPORT;
        }
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return id;
            }

            @Override
            public String getVAID() {
                return null;
            }

            @Override
            public String getAAID() {
                return null;
            }
        });
        return INIT_INFO_RESULT_DELAY;
    }
}
