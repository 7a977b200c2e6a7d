package com.telletix.data.util;

/**
 * Instances of the <code>Constants</code> class contain shared numeric limit values.
 */
public abstract class Constants
{
    private Constants() {
    }

    public static final Float FloatMinValue = -Float.MAX_VALUE;
    public static final Float DoubleMinValue = -Float.MAX_VALUE;
}
