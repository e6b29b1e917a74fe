/*
 * Stand-in for the cocos2d-x engine's Java side, which is not rebuilt here (see README): an event
 * for the game's C++ side is logged as the game would receive it.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.Arrays;

public class Cocos2dxHelper
{
    public static void sendCustomEventToCpp(String event, Object... args)
    {
        Log.i("Cocos2dxHelper", "sendCustomEventToCpp " + event + Arrays.toString(args));
    }
}
