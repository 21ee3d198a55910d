/*
 * Builds a full-screen splash overlay on an activity from two asset images and removes it again
 * later. S_OpenView loads a background and a foreground bitmap through C_FileIO, records the
 * screen size and a size-based scale factor, then hands both bitmaps to S_ShowButtons, which adds
 * two Buttons carrying them as backgrounds over the activity's content. S_HideSplash later posts
 * to the main looper and detaches whichever of the four view fields are set, clearing each one.
 * The fields live on the shared GetInstance object, so hiding must go through the same instance
 * that opened the splash. The debug helpers at the end dump the activity's view list on a timer.
 */
package com.wellatix.common.Splash;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.wellatix.common.Timer.C_Timer;
import com.wellatix.common.Timer.Timer_Callback;
import com.wellatix.common.Tools.C_ActivityTools;
import com.wellatix.common.Tools.C_FileIO;

import java.util.List;

public class C_Splash
{
    static final String TAG = "unityJava";

    /**
     * Shared instance, created on the first GetInstance call; the view fields below belong to it
     * between opening and hiding.
     */
    static C_Splash instance;

    Activity o_activity;

    ImageView bgView;
    ImageView frameView;
    Button button;
    Button button2;

    float width;
    float height;
    float scale;

    /**
     * One MATCH_PARENT params object is reused for every added view, so each view first covers the
     * whole content area and only its scale values shrink or enlarge what is drawn.
     */
    ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

    public static C_Splash GetInstance()
    {
        if (instance == null)
        {
            instance = new C_Splash();
        }
        return instance;
    }

    public void S_OpenView(Activity o_Activity)
    {
        // Kept so the show methods can create their views with this activity and add them to its
        // content.
        o_activity = o_Activity;

        // Either bitmap may be null when the asset fails to load; S_ShowButtons then paints that
        // view red.
        Bitmap bgBitmap0 = C_FileIO.S_LoadImage(o_activity, "Image/splash/splash_bg.png");
        Bitmap frameBitmap0 = C_FileIO.S_LoadImage(o_activity, "Image/splash/splash.png");

        // ----  获取屏幕的长宽尺寸
        final DisplayMetrics metrics = new DisplayMetrics();
        o_activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;// 屏幕宽度（像素）
        height = metrics.heightPixels;// 屏幕高度（像素）
        // Grows with the screen: for 1080 x 1920, (1080 + 1920) / 3000 gives 1.0, and for 720 x
        // 1280 it gives about 0.67.
        scale = (metrics.widthPixels + metrics.heightPixels) / 3000f;

        Log.e(TAG, "开始显示自定义23235gtrgr________________开屏_____" + metrics.widthPixels + "_____" + metrics.heightPixels);

        // Only the button-based layout is used; S_ShowImageViews is not called here, so bgView and
        // frameView stay null.
        S_ShowButtons(bgBitmap0, frameBitmap0);

        Log.d(TAG, "显示Splash________________完成");
    }


    /**
     * Alternative ImageView layout: a grey-filtered background cropped to fill and drawn at 60%,
     * then a fitted foreground drawn at scale * 0.3 (0.3 when scale is 1.0). Both are added over
     * the current content, the foreground last so it lies on top.
     */
    void S_ShowImageViews(Bitmap o_bgBitmap0, Bitmap o_frameBitmap0)
    {
        // -------- 背景图
        {
            bgView = new ImageView(o_activity);
            bgView.setColorFilter(Color.rgb(100, 100, 100));
            bgView.setImageLevel(8000);
            bgView.setImageBitmap(o_bgBitmap0);
            bgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bgView.setScaleX(0.6F);
            bgView.setScaleY(0.6F);

            o_activity.addContentView(bgView, layoutParams);
            bgView.setImageLevel(8000);
            bgView.setVisibility(View.VISIBLE);
        }

        // -------- 前景图
        {
            frameView = new ImageView(o_activity);
            frameView.setImageBitmap(o_frameBitmap0);
            frameView.setImageLevel(10000);
            frameView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            frameView.setScaleX(scale * 0.3F);
            frameView.setScaleY(scale * 0.3F);
            o_activity.addContentView(frameView, layoutParams);
            frameView.setImageLevel(10000);
            frameView.setVisibility(View.VISIBLE);
        }


        // Logs each view's scale type and transformation matrix for checking the layout.
        Log.e(TAG, "bgView.getScaleType()._____________" + bgView.getScaleType().toString() + "_____" + bgView.getMatrix().toShortString());
        Log.e(TAG, "frameView.getScaleType()._____________" + frameView.getScaleType().toString() + "_____" + frameView.getMatrix().toShortString());
    }

    /**
     * Layout in use: a Button's background drawable is stretched to the view's bounds, so the
     * background bitmap fills the full-screen view. The views are added in order, and the one
     * added later draws above the earlier one.
     */
    void S_ShowButtons(Bitmap o_bgBitmap0, Bitmap o_frameBitmap0)
    {

        // --------- 背景图
        {
            button = new Button(o_activity);

            // Scaling by 1.1 around the view's default centre pivot makes the background reach
            // past each edge by 5% of the screen size.
            button.setScaleX(1.1F);
            button.setScaleY(1.1F);

            // A missing background asset shows as a solid red screen rather than leaving the view
            // empty.
            if (o_bgBitmap0 == null)
            {
                button.setBackgroundColor(Color.RED);
            }
            else
            {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(o_activity.getResources(), o_bgBitmap0);
                button.setBackground(bitmapDrawable);
            }

            button.setVisibility(View.VISIBLE);
            // Added first, so it sits beneath button2.
            o_activity.addContentView(button, layoutParams);
        }

        // -------- 前景图
        {
            button2 = new Button(o_activity);

            // The view is full-screen (w x h), so these scales draw a square whose side is bili
            // times the shorter screen side. For 1080 x 1920 in portrait: scale 1.0, bili 0.4,
            // scaleX 0.4 and scaleY 0.4 * 1080/1920 = 0.225, giving 432 x 432 px. In landscape the
            // axes swap.
            float bili = (0.4f) * scale;
            if (width < height)
            {
                button2.setScaleX(bili);
                button2.setScaleY(bili * (width / height));
            }
            else
            {
                button2.setScaleX(bili * (height / width));
                button2.setScaleY(bili);
            }

            if (o_frameBitmap0 != null)
            {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(o_activity.getResources(), o_frameBitmap0);
                button2.setBackground(bitmapDrawable);
            }
            else
            {
                button2.setBackgroundColor(Color.RED);
            }

            button2.setVisibility(View.VISIBLE);
            // Added last, so the foreground is drawn over the background button.
            o_activity.addContentView(button2, layoutParams);
        }
    }


    /**
     * Posting to the main looper lets any thread call this; the removal runs later on the main
     * thread. Each field is cleared after removal, so a second call finds nothing to remove.
     */
    public void S_HideSplash()
    {
        Log.d(TAG, "HideSplash");
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Log.e(TAG, "关闭图标------  HideSplash run");
                if (bgView != null)
                {
                    // The parent is the content container that addContentView placed the view in.
                    ViewGroup viewGroup = (ViewGroup) bgView.getParent();
                    viewGroup.removeView(bgView);
                    bgView = null;

                }
                if (frameView != null)
                {
                    ViewGroup viewGroup = (ViewGroup) frameView.getParent();
                    viewGroup.removeView(frameView);
                    frameView = null;
                }
                if (button != null)
                {
                    ViewGroup viewGroup = (ViewGroup) button.getParent();
                    viewGroup.removeView(button);
                    button = null;
                }
                if (button2 != null)
                {
                    ViewGroup viewGroup = (ViewGroup) button2.getParent();
                    viewGroup.removeView(button2);
                    button2 = null;
                }
                Log.e(TAG, "关闭图标------  完成");
            }
        });
    }


    //<editor-fold desc="调试用">
    //##############################################    输出当前遍历的所有 View控件
    public static void S_LogAllView(Activity o_activity)
    {
        // Starts a timer with a 4-second interval and a 16-second total. Ticks arrive at 4, 8, 12
        // and 16 seconds, and the last one has isEnd true, so the view list is logged four times.
        C_Timer.S_Start(4, 16, new Timer_Callback()
        {
            @Override
            public void onCallback(boolean isEnd, float time)
            {
                Log.e(TAG, "计时器__________________" + isEnd + "____" + time);
                S_LogAllView0(o_activity);
            }
        });
    }

    /**
     * Logs every view returned by C_ActivityTools.S_getAllViews with its index, parent (or
     * "null"), matrix and visibility value.
     */
    static void S_LogAllView0(Activity o_activity)
    {
        List<View> viewList = C_ActivityTools.S_getAllViews(o_activity);
        for (int i = 0; i < viewList.size(); i++)
        {
            String logparent = viewList.get(i).getParent() != null ? viewList.get(i).getParent().toString() : "null";
            logparent = logparent + ".___________.Matrix=" + viewList.get(i).getMatrix();
            String log0 = String.format(o_activity.getLocalClassName() + "______.组件列表.________" + i + ".__________." + viewList.get(i).toString() + "._____." + logparent);
            log0 = log0 + "_________可见性=" + viewList.get(i).getVisibility();
            Log.e(TAG, log0);
        }
    }
    //</editor-fold>
}
