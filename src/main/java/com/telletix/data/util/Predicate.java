package com.telletix.data.util;

/**
 * Generic predicate interface.
 *
 * @param <T> The type of the input to the predicate.
 */
public interface Predicate<T>
{
    /**
     * Evaluates the predicate.
     * @param item The input object to test.
     * @return true if the input object satisfies the predicate; otherwise, false.
     */
    public boolean evaluate(T item);
}
