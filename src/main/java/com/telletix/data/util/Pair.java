package com.telletix.data.util;

/**
 * An immutable pair of two values.
 *
 * @param <A> The type of the first value.
 * @param <B> The type of the second value.
 */
public final class Pair<A, B>
{
    /**
     * The first value.
     */
    public final A first;

    /**
     * The second value.
     */
    public final B second;

    /**
     * Initializes a new instance of the {@link Pair} class.
     *
     * @param first The first value.
     * @param second The second value.
     */
    public Pair(A first, B second)
    {
        this.first = first;
        this.second = second;
    }
}
