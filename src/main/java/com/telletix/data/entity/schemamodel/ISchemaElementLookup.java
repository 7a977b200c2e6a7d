/*
 * Read-only collection of schema elements that can be reached by string key, by position, or by
 * iterating them.
 */
package com.telletix.data.entity.schemamodel;

import java.util.Collection;
import java.util.Set;

public interface ISchemaElementLookup<T extends ISchemaElement> extends
        Iterable<T> {

    boolean containsKey(String key);

    int count();

    T get(String key);

    T get(int index);

    Collection<T> values();

    Set<String> keys();
}
