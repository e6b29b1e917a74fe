/*
 * Stand-in for the Tapjoy ad SDK's action request (see Tapjoy.java): completing it logs a line.
 */
package com.tapjoy;

import android.util.Log;

public class TJActionRequest
{
    public void completed()
    {
        Log.i("Tapjoy", "action request completed");
    }
}
