/*
 * Callback told the request code, one permission, and whether it was granted.
 */
package com.wellatix.common.Tools;

public interface I_PermissionCallback
{
    void onCallback(int requestCode, String permission, boolean success);
}
