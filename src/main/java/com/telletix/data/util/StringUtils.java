package com.telletix.data.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Instances of the <code>StringUtils</code> class provide string helper operations.
 */
public abstract class StringUtils
{
    private StringUtils()
    {
    }

    /**
     * Indicates whether the specified string is null or an empty string.
     *
     * @param value The string to test.
     * @return true if the value is null or an empty string; otherwise, false.
     */
    public static boolean isNullOrEmpty(String value)
    {
        return value == null || value.length() == 0;
    }

    /**
     * Indicates whether the specified string is null or an empty string.
     *
     * @param value The string to test.
     * @return true if the value is null or an empty string; otherwise, false.
     */
    public static boolean isEmpty(String value)
    {
        return isNullOrEmpty(value);
    }

    /**
     * Compares two strings ignoring case. Two null strings are equal.
     *
     * @param a The first string.
     * @param b The second string.
     * @return true if both strings are null, or equal ignoring case; otherwise, false.
     */
    public static boolean equalsIgnoreCase(String a, String b)
    {
        if (a == null)
            return b == null;
        return a.equalsIgnoreCase(b);
    }

    /**
     * Gets the substring that starts at the specified index and runs to the end of the string.
     *
     * @param value The string.
     * @param start The zero-based start index; clamped to the bounds of the string.
     * @return The substring, or null if the value is null.
     */
    public static String substring(String value, int start)
    {
        if (value == null)
            return null;
        return value.substring(clamp(start, 0, value.length()));
    }

    /**
     * Gets the substring that starts at the specified index and has the specified length.
     *
     * @param value The string.
     * @param start The zero-based start index; clamped to the bounds of the string.
     * @param length The number of characters; clamped so that the substring ends at most at the end of the string.
     * @return The substring, or null if the value is null.
     */
    public static String substring(String value, int start, int length)
    {
        if (value == null)
            return null;
        int begin = clamp(start, 0, value.length());
        int end = clamp(length, 0, value.length() - begin) + begin;
        return value.substring(begin, end);
    }

    /**
     * Splits a string at each occurrence of the separator (taken literally, not as a regular expression).
     * Empty entries are kept.
     *
     * @param value The string to split.
     * @param separator The separator.
     * @return The parts of the string.
     */
    public static String[] split(String value, String separator)
    {
        if (isNullOrEmpty(separator))
            return new String[] { value };

        List<String> parts = new ArrayList<String>();
        int start = 0;
        int pos;
        while ((pos = value.indexOf(separator, start)) != -1)
        {
            parts.add(value.substring(start, pos));
            start = pos + separator.length();
        }
        parts.add(value.substring(start));
        return parts.toArray(new String[parts.size()]);
    }

    /**
     * Splits a string at each occurrence of the separator character. Empty entries are kept.
     *
     * @param value The string to split.
     * @param separator The separator character.
     * @return The parts of the string.
     */
    public static String[] split(String value, char separator)
    {
        return split(value, String.valueOf(separator));
    }

    /**
     * Joins the items of an iterator, putting the separator between each pair of items.
     * A null item is written as an empty string.
     *
     * @param iterator The items to join.
     * @param separator The separator.
     * @return The joined string.
     */
    public static String join(Iterator<?> iterator, String separator)
    {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        while (iterator.hasNext())
        {
            if (!first)
                sb.append(separator);
            Object item = iterator.next();
            if (item != null)
                sb.append(item);
            first = false;
        }
        return sb.toString();
    }

    /**
     * Joins the values, putting the separator between each pair of values.
     * A null value is written as an empty string.
     *
     * @param separator The separator.
     * @param values The values to join.
     * @return The joined string.
     */
    public static String join(String separator, String[] values)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++)
        {
            if (i > 0)
                sb.append(separator);
            if (values[i] != null)
                sb.append(values[i]);
        }
        return sb.toString();
    }

    private static int clamp(int value, int min, int max)
    {
        return value < min ? min : (value > max ? max : value);
    }
}
