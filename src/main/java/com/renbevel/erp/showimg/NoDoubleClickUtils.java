/*
 * Throttles clicks through one static timestamp shared by all callers. A call is allowed only if
 * at least 5000 ms have passed since the previous call.
 */
package com.renbevel.erp.showimg;

import android.content.Context;

/**
 * 防止重复点击,按钮重复点击不起作用
 */
public class NoDoubleClickUtils {

    private static long lastClickTime;
    private static final  int SPACE_TIME=5000;

    public static boolean isClickAllowed(Context context){
        long currentTimeMillis = System.currentTimeMillis();
        boolean isAllowClick;
        if(currentTimeMillis-lastClickTime>=SPACE_TIME){
            isAllowClick=true;
        }else {
            isAllowClick=false;
        }
        // Rejected calls also reset the timestamp, so taps repeated within 5 s keep being refused.
        lastClickTime=currentTimeMillis;
        return isAllowClick;
    }

}
