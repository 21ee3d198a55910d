/*
 * Runs a repeating or one-shot timer on its own thread and delivers each tick to a Timer_Callback
 * on the main activity's UI thread. _Start stores the interval and the total, then starts a
 * ThreadShow thread that sleeps one interval per tick and sends a Message to handler. The handler
 * converts the milliseconds in arg2 back to seconds and calls S_progress, which runs the callback
 * through C_MainThreadTools. Each C_Timer owns its currentTime and thread, and the final tick is
 * flagged isEnd. Because handler is built with the no-argument Handler constructor, S_Start must
 * be called on a thread that has a Looper.
 */
package com.wellatix.common.Timer;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.wellatix.common.Tools.C_MainThreadTools;

/*---------------------------------
 * 功能: 简易多线程计时器
-------------------------------------------------*/
public class C_Timer
{
    private static final String TAG = "C_Timer";

    int o_intervalMillis;
    float o_intervalTime;
    float o_totalTime;
    Timer_Callback fun_callback;
    TextView tvShow;

    /**
     * Elapsed seconds, advanced only by the timer thread.
     */
    public float currentTime = 0;

    /**
     * The interval equals the total, so there is one sleep and a single end tick. For example, 2
     * gives one callback after 2 s with isEnd true and time 2.
     */
    public static C_Timer S_delay(float time, Timer_Callback callback)
    {
        return S_Start(null, time, time, callback);
    };

    public static C_Timer S_Start(float intervalTime, float time, Timer_Callback callback)
    {
        return S_Start(null, intervalTime, time, callback);
    };

    public static C_Timer S_Start(Activity o_activity, float intervalTime, float time, Timer_Callback callback)
    {
        C_Timer _timer = new C_Timer();
        _timer._Start(o_activity, intervalTime, time, callback);
        return _timer;
    }

    C_Timer()
    {
    };

    void _Start(Activity o_activity, float intervalTime, float time, Timer_Callback callback)
    {
        if (o_activity != null)
        {
            tvShow = new TextView(o_activity);
        }

        o_intervalTime = intervalTime;
        // Truncated to whole milliseconds: 0.0015 s becomes a 1 ms sleep.
        o_intervalMillis = (int) (intervalTime * 1000);
        o_totalTime = time;
        fun_callback = callback;

        Log.e(TAG, "计时器开始________________________");

        new Thread(new ThreadShow()).start();
    }

    //-----------------
    //  计时线程
    //-----------------
    class ThreadShow implements Runnable
    {
        @Override
        public void run()
        {
            // Trace for interval 4 and total 16: currentTime 4, 8 and 12 each send what=1, because
            // the next step still fits. At 16, the next step (20) exceeds the total, so what=2 is
            // sent and the loop stops.
            while (currentTime <= o_totalTime)
            {
                currentTime = currentTime + o_intervalTime;
                try
                {
                    Thread.sleep(o_intervalMillis);
                    Message msg = new Message();

                    if (currentTime + o_intervalTime <= o_totalTime)
                    {
                        msg.what = 1;
                    }
                    else
                    {
                        // Pushing currentTime past the total ends the while loop right after the
                        // end tick.
                        currentTime = o_totalTime + 1;
                        msg.what = 2;
                    }
                    // Time is passed through the int arg2 in milliseconds; the end tick reports
                    // the total.
                    msg.arg2 = (int) (Math.min(currentTime, o_totalTime) * 1000);
                    handler.sendMessage(msg);

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    System.out.println("thread error...");
                }
            }
        }
    };

    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // Seconds are restored from the millisecond int, so 16000 becomes 16.0.
            float time = msg.arg2 / 1000.0f;

            if (msg.what == 1)
            {
                S_progress(false, time);
            }
            else if (msg.what == 2)
            {
                S_progress(true, time);
            }

            // tvShow exists only when S_Start received an Activity. The text shows arg1, which
            // stays at its default 0, over the milliseconds.
            if (tvShow != null)
                tvShow.setText(msg.arg1 + " / " + msg.arg2);
        }
    };


    //---------------------------------------
    // @param progress
    //   进度 ：0 ~ 总时间
    //   currentProgress/progress
    //---------------------------------------
    void S_progress(final boolean isEnd, final float currentProgress)
    {
        // 切换到主线程
        C_MainThreadTools.S_GetMainActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The callback is optional; a null callback still lets the timer run to the end.
                if (fun_callback != null)
                    fun_callback.onCallback(isEnd, currentProgress);
            }
        });
    }



}
