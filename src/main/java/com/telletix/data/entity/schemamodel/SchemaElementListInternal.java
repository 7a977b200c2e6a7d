/*
 * Holds an ordered sequence of internal schema element objects behind iteration, indexing and a
 * count. The Iterable constructor also accepts sources of subtypes of T.
 */
package com.telletix.data.entity.schemamodel;

import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.util.IterableUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SchemaElementListInternal<T extends SchemaElement.InternalBase> implements Iterable<T>
{
    private List<T> elements;

    public SchemaElementListInternal(T[] children)
    {
        ArgumentCheck.notNull(children, "children");
        // The stored list is a fixed-size view over the passed array rather than a separate list.
        this.elements = Arrays.asList(children);
    }

    public SchemaElementListInternal(Iterable<? extends T> children)
    {
        ArgumentCheck.notNull(children, "children");
        this.elements = IterableUtils.toList(children);
    }

    public Iterator<T> iterator()
    {
        return elements.iterator();
    }

    public int size()
    {
        return elements.size();
    }

    public T get(int i)
    {
        // An index below zero or not below size() throws IndexOutOfBoundsException.
        return elements.get(i);
    }
}
