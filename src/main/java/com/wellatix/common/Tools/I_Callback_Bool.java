/*
 * Callback reporting one success-or-failure outcome of an operation.
 */
package com.wellatix.common.Tools;

public interface I_Callback_Bool
{
    void onCallback(boolean _isSuccess);
}
