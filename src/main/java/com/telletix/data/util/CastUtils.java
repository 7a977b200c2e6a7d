package com.telletix.data.util;

/**
 * Instances of the <code>CastUtils</code> class provide casting features.
 */
public abstract class CastUtils
{
    private CastUtils()
    {
    }

    /**
     * Casts an object to a specified target.
     *
     * @param o The object that needs casting.
     * @param targetClass The class of the object intended to be cast.
     * @return The cast object, or null if it is not an instance of the target class.
     */
    public static <T> T as(Object o, Class<T> targetClass) {
        if(targetClass.isInstance(o)) {
            return targetClass.cast(o);
        }
        else {
            return null;
        }
    }
}
