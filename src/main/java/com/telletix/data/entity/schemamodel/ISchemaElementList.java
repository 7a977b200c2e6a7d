/*
 * A read-only positional list of schema elements that can be iterated.
 */
package com.telletix.data.entity.schemamodel;

public interface ISchemaElementList<TInternal extends SchemaElement> extends
        Iterable<TInternal> {

    int size();

    TInternal get(int index);

}
