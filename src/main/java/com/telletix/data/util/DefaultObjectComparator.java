package com.telletix.data.util;

import java.util.Comparator;

/**
 * Compares two objects using their natural ordering ({@link Comparable}). A null value is ordered before any non-null value.
 */
public class DefaultObjectComparator implements Comparator<Object>
{
    /**
     * The shared instance.
     */
    public static final DefaultObjectComparator Instance = new DefaultObjectComparator();

    @SuppressWarnings("unchecked")
    @Override
    public int compare(Object x, Object y)
    {
        if (x == y)
            return 0;
        if (x == null)
            return -1;
        if (y == null)
            return 1;
        return ((Comparable<Object>) x).compareTo(y);
    }
}
