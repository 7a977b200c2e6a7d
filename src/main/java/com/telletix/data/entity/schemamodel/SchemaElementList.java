/*
 * Wraps a sequence of schema elements so they can be iterated, indexed and counted in the order
 * given. Both constructors reject a null source before the list is stored.
 */
package com.telletix.data.entity.schemamodel;

import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.util.IterableUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SchemaElementList<T extends SchemaElement> implements ISchemaElementList<T>
{
    private List<T> elements;

    public SchemaElementList(T[] children)
    {
        ArgumentCheck.notNull(children, "children");
        // Arrays.asList gives a fixed-size view backed by the caller's array, so later writes into
        // that array show through here.
        this.elements = Arrays.asList(children);
    }

    public SchemaElementList(Iterable<T> children)
    {
        ArgumentCheck.notNull(children, "children");
        this.elements = IterableUtils.toList(children);
    }

    public Iterator<T> iterator()
    {
        return elements.iterator();
    }

    public T get(int i)
    {
        // Out-of-range indexes throw IndexOutOfBoundsException from List.get.
        return elements.get(i);
    }

    public int size()
    {
        return elements.size();
    }
}
