/*
 * Callback carrying a result code, a key and an array of values.
 */
package com.wellatix.common.Tools;

public interface I_Callback_Msgs
{
    void onCallback(int code, String key, String[] values);
}
