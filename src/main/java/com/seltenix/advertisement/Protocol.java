package com.seltenix.advertisement;

import android.app.ActivityManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.analytics.UMMobclickController;

/**
 * State and helpers shared by the ad wrappers; the start hands in the app's resources and package
 * name.
 */
public class Protocol
{
    public static Resources resources;
    public static String    packagename;
    public static boolean   isFullscreenHasReady = false;
    
    /**
     * Runs the task on the main thread after delayMillis.
     */
    public static void runOnUIThread(Runnable task, long delayMillis)
    {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }
    
    /**
     * The switch of an ad: open when the remote config value of configKey is not empty, or else
     * when the app's string resource resName is not empty.
     */
    public static boolean isOpen(String configKey, String resName)
    {
        if( false == TextUtils.isEmpty(UMMobclickController.getConfigParams(configKey)) )
        {
            return true;
        }
        int resId = resources.getIdentifier(resName, "string", packagename);
        return resId > 0 && false == TextUtils.isEmpty(resources.getString(resId));
    }
    
    /**
     * Nothing in the project turns ads off, so they are always allowed.
     */
    public static boolean isAllowAd()
    {
        return true;
    }
    
    public static boolean isOnForeground()
    {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
