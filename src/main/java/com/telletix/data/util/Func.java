package com.telletix.data.util;

/**
 * Generic function interface.
 *
 * @param <T> The type of the input to the function.
 * @param <R> The type of the result of the function.
 */
public interface Func<T,R>
{
    /**
     * Processes the function.
     * @param item The input object to process.
     * @return The resulting object from processing the function on the specified input argument.
     */
    public R process(T item);
}
