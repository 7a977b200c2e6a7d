package com.telletix.data.util;

import com.telletix.data.ArgumentException;
import com.telletix.data.ArgumentNullException;

/**
 * Instances of the <code>ArgumentCheck</code> class help ensure that arguments are of valid state and/or type.
 */
public final class ArgumentCheck
{
    /**
     * Ensures that the value provided is not null.
     *
     * @param value The value provided.
     * @param argumentName The argument name (output only).
     * @throws ArgumentNullException - if the value provided is null.
     */
    public static void notNull(Object value, String argumentName)
    {
        if (value == null)
            throw new ArgumentNullException(argumentName);
    }

    /**
     * Ensures that the value provided in a string type is not null or an empty string.
     *
     * @param value The string provided.
     * @param argumentName The argument name (output only).
     * @throws ArgumentException - the value provided is an empty string.
     * @throws ArgumentNullException - the value provided is null.
     */
    public static void notNullOrEmpty(String value, String argumentName)
    {
        if (value == null)
            throw new ArgumentNullException(argumentName);

        // Only zero length is rejected, so a string made only of spaces passes.
        if (value.length() == 0)
            throw new ArgumentException(String.format("%s is empty", argumentName));
    }

    /**
     * Ensures that the value provided is of the expected type.
     *
     * @param argument The value provided.
     * @param argumentName The argument name (output only).
     * @param type The expected type.
     * @throws ArgumentException - the value provided is not of the expected type.
     */
    public static void isOfType(Object argument, String argumentName, Class<?> type)
    {
        // The argument must not be null, because its runtime class is read. A subclass or
        // implementing class passes, so an Integer satisfies Number.class.
        if (!type.isAssignableFrom(argument.getClass())) {
          	throw new ArgumentException(String.format("%s instanceof not of type %s", argumentName, type.getName()));
          }
    }

    /**
     * Ensures that the value provided is null or of the expected type.
     *
     * @param argument The value provided.
     * @param argumentName The argument name (output only).
     * @param type The expected type.
     * @throws ArgumentException - the value provided is not of the expected type.
     */
    public static void isOfTypeOrNull(Object argument, String argumentName, Class<?> type)
    {
        // Null passes here. Any other value is held to the same subclass-or-same-class rule as
        // isOfType.
        if (argument != null && !type.isAssignableFrom(argument.getClass())) {
          	throw new ArgumentException(String.format("%s is not of type %s", argumentName, type.getName()));
          }
    }

    /**
     * Ensures that the value provided is equal to the expected one.
     *
     * @param value The value provided.
     * @param expectedValue The expected value.
     * @param argumentName The argument name (output only).
     * @throws ArgumentException - the actual and expected values are not equal.
     */
    public static <T> void equals(T value, T expectedValue, String argumentName)
    {
        // Equality uses the value's own equals method, so value must not be null. When the two
        // differ, expectedValue must not be null either, because its text goes into the message.
        if (!value.equals(expectedValue)) {
          	throw new ArgumentException(String.format("%s is not equal to %s", argumentName, expectedValue.toString()));
          }
    }
}
