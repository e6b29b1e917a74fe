/*
 * Stand-in for the Tapjoy ad SDK's connect callbacks (see Tapjoy.java).
 */
package com.tapjoy;

public interface TJConnectListener
{
    void onConnectSuccess();
    
    void onConnectFailure();
}
