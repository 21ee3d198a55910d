/*
 * Work handed an activity and a message, as by S_UITherahEvent.
 */
package com.wellatix.common.Tools;

import android.app.Activity;
import android.os.Message;

public interface I_Callback_Activity
{
    void onCallback(Activity activity, Message msg);
}
