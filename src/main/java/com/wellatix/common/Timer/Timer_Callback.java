/*
 * Receives each timer tick: whether it is the last, and the time reached.
 */
package com.wellatix.common.Timer;

public interface Timer_Callback
{
    void onCallback(boolean isEnd, float time);
}
