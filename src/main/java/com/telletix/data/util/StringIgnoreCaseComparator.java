package com.telletix.data.util;

import java.util.Comparator;

/**
 * Compares two strings ignoring case. A null value is ordered before any non-null value.
 */
public class StringIgnoreCaseComparator implements Comparator<String>
{
    @Override
    public int compare(String x, String y)
    {
        if (x == y)
            return 0;
        if (x == null)
            return -1;
        if (y == null)
            return 1;
        return x.compareToIgnoreCase(y);
    }
}
