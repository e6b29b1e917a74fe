package com.seltenix.frame.utils;

/**
 * The project's log: hands each line to android.util.Log.
 */
public class Log
{
    public static void e(String tag, String msg)
    {
        android.util.Log.e(tag, msg);
    }
    
    public static void i(String tag, String msg)
    {
        android.util.Log.i(tag, msg);
    }
}
