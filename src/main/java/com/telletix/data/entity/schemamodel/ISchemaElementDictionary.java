/*
 * A lookup that also allows adding elements and removing them by name.
 */
package com.telletix.data.entity.schemamodel;

public interface ISchemaElementDictionary<T extends ISchemaElement> extends
        ISchemaElementLookup<T> {

    void add(T t);

    boolean remove(String t);

    T tryGetValue(String name);

}
