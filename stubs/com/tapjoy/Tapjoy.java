/*
 * Stand-in for the Tapjoy ad SDK and its ad server, which are not rebuilt here (see README): only
 * the members that TapjoyAd calls. It answers at once, before the call returns; a connect succeeds
 * when the device has a network.
 */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.Hashtable;

public class Tapjoy
{
    private static final String TAG = "Tapjoy";
    private static Context      context;
    private static boolean      connected = false;
    
    public static void connect(Context appContext, String sdkKey, Hashtable<String, Object> flags, TJConnectListener listener)
    {
        context = appContext;
        Log.i(TAG, "connect " + sdkKey + " " + flags);
        if (isOnline())
        {
            connected = true;
            listener.onConnectSuccess();
        }
        else
        {
            listener.onConnectFailure();
        }
    }
    
    public static boolean isConnected()
    {
        return connected;
    }
    
    public static TJPlacement getPlacement(String name, TJPlacementListener listener)
    {
        return new TJPlacement(name, listener);
    }
    
    public static void onActivityStart(Activity activity)
    {
        Log.i(TAG, "onActivityStart " + activity);
    }
    
    public static void onActivityStop(Activity activity)
    {
        Log.i(TAG, "onActivityStop " + activity);
    }
    
    static boolean isOnline()
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
