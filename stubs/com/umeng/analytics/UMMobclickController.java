/*
 * Stand-in for the Umeng analytics client and its console, which can't be had here (see README):
 * an online parameter is the Java system property of that name, and an event is logged.
 */
package com.umeng.analytics;

import android.util.Log;

public class UMMobclickController
{
    public static String getConfigParams(String key)
    {
        return System.getProperty(key, "");
    }
    
    public static void event(String eventId, String label)
    {
        Log.i("UMMobclickController", "event " + eventId + " " + label);
    }
}
