/*
 * Stand-in for the cocos2d-x engine's game info (see Cocos2dxHelper.java): a value is the Java
 * system property of that name, "" when unset.
 */
package org.cocos2dx.lib;

public class ApplicationInfo
{
    public static String getInfoByKey(String key)
    {
        return System.getProperty(key, "");
    }
}
