package com.seltenix.advertisement;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs the game's Activity under Robolectric, lets both ads load, and shows them as the
 * game's C++ side would. It asserts nothing; the README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun
{
    @Test
    public void run()
    {
        ShadowLog.stream = System.out;
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        if (TapjoyAd.isTapjoyVideoCanShow())
        {
            TapjoyAd.showTapjoyVideo();
        }
        if (TapjoyAd.isTapjoyFullscreenCanShow())
        {
            TapjoyAd.showTapjoyFullscreen();
        }
        game.pause().stop();
    }
}
