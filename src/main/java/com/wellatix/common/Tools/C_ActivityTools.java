/*
 * Lists every view of an activity's window by walking the tree depth-first from the decor view.
 */
package com.wellatix.common.Tools;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class C_ActivityTools
{
    /**
     * 获取窗口中的所有控件: the decor view first, then every descendant.
     */
    public static List<View> S_getAllViews(Activity o_activity)
    {
        List<View> list = new ArrayList<>();
        S_addViews(o_activity.getWindow().getDecorView(), list);
        return list;
    }

    static void S_addViews(View view, List<View> list)
    {
        // Pre-order: each view is added before its children, so the decor view is first and each
        // group precedes its subtree. A view that is not a group ends the recursion.
        list.add(view);
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                S_addViews(group.getChildAt(i), list);
            }
        }
    }
}
