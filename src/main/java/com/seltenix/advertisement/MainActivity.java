package com.seltenix.advertisement;

import android.app.Activity;
import android.os.Bundle;

/**
 * The game's Activity: joins TapjoyAd to the app and to the Activity's start and stop.
 */
public class MainActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Protocol.resources = getResources();
        Protocol.packagename = getPackageName();
        TapjoyAd.init(this);
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        TapjoyAd.onStart(this);
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        TapjoyAd.onStop(this);
    }
}
