/*
 * Callback carrying a result code, a key and three string values.
 */
package com.wellatix.common.Tools;

public interface I_Callback_Msg
{
    void onCallback(int code, String key, String value, String value2, String value3);
}
