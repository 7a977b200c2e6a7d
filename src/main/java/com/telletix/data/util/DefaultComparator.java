/*
 * Hands out one comparator per class, built on the first request and kept in a static map so later
 * requests return that same instance; every lookup and insert runs under one static lock.
 */
package com.telletix.data.util;

import java.util.Comparator;
import java.util.HashMap;

public abstract class DefaultComparator {

    static private Object lock = new Object();
    static private HashMap<Class<?>, Comparator<?>> defaultComparators;
    static {
        defaultComparators = new HashMap<Class<?>, Comparator<?>>();
    }

    protected DefaultComparator()
    {
    }

    public static Comparator<?> getDefaultComparator(Class<?> type)
    {
        synchronized(lock)
        {
            if (defaultComparators.containsKey(type))
                return defaultComparators.get(type);

            // Rejected types are never stored, so each later request for them throws again.
            if (!Comparable.class.isAssignableFrom(type))
                throw new RuntimeException(String.format("Type %s does not implement Comparable", type.getName()));

            Comparator<?> defaultComparator = new DefaultObjectComparator();
            defaultComparators.put(type, defaultComparator);
            return defaultComparator;
        }
    }
}
