/*
 * Stand-in for a placement of the Tapjoy ad SDK (see Tapjoy.java): the ad server always has
 * content while the device is connected and online, and a viewer always watches it through.
 */
package com.tapjoy;

public class TJPlacement
{
    private final String              name;
    private final TJPlacementListener listener;
    private boolean                   contentReady = false;
    
    TJPlacement(String name, TJPlacementListener listener)
    {
        this.name = name;
        this.listener = listener;
    }
    
    public String getName()
    {
        return name;
    }
    
    public void requestContent()
    {
        if (Tapjoy.isConnected() && Tapjoy.isOnline())
        {
            listener.onRequestSuccess(this);
            contentReady = true;
            listener.onContentReady(this);
        }
        else
        {
            listener.onRequestFailure(this, new TJError(TJError.NO_NETWORK, "no network connection"));
        }
    }
    
    public boolean isContentReady()
    {
        return contentReady;
    }
    
    public void showContent()
    {
        if (contentReady)
        {
            contentReady = false;
            listener.onContentShow(this);
            listener.onRewardRequest(this, new TJActionRequest(), name, 1);
            listener.onContentDismiss(this);
        }
    }
}
