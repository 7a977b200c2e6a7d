/*
 * Holds one shared, unmodifiable map of string settings that stays empty here, read through a
 * static getter; the class itself cannot be instantiated.
 */
package com.telletix.data.util;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Instances of the <code>ConfigurationManager</code> class provide read-only application settings.
 */
public abstract class ConfigurationManager
{
    /**
     * Writes through this wrapper throw UnsupportedOperationException.
     */
    private static Map<String,String> appSettings = Collections.unmodifiableMap(new TreeMap<String, String>());

    private ConfigurationManager()
    {
    }

    /**
     * Every caller gets the same shared instance.
     */
    public static Map<String, String> getAppSettings() {
        return appSettings;
    }

}
