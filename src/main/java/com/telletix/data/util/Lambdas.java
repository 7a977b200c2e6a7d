package com.telletix.data.util;

/**
 * Commonly used functions and predicates.
 */
public abstract class Lambdas
{
    private Lambdas()
    {
    }

    /**
     * Gets the identity function, which returns its input unchanged.
     *
     * @return The identity function.
     */
    public static <T> Func<T, T> getidentity()
    {
        return new Func<T, T>()
        {
            @Override
            public T process(T item)
            {
                return item;
            }
        };
    }

    /**
     * Gets a predicate that tests whether a string equals the specified value, ignoring case.
     *
     * @param value The value to compare against.
     * @return A predicate that is true for strings equal to {@code value}, ignoring case.
     */
    public static Predicate<String> getStringEqualsIgnoreCase(final String value)
    {
        return new Predicate<String>()
        {
            @Override
            public boolean evaluate(String item)
            {
                return StringUtils.equalsIgnoreCase(value, item);
            }
        };
    }
}
