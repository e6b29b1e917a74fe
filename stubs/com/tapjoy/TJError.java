/*
 * Stand-in for the Tapjoy ad SDK's request error (see Tapjoy.java).
 */
package com.tapjoy;

public class TJError
{
    static final int    NO_NETWORK = -1;
    public final int    code;
    public final String message;
    
    public TJError(int code, String message)
    {
        this.code = code;
        this.message = message;
    }
}
