package com.telletix.data.entity.schemamodel;

/**
 * A collection of keys on an entity.
 *
 */
public interface IEntityTypeKeys extends ISchemaElement, Iterable<IProperty> {

    /**
     * Gets the number of keys contained within this instance.
     */
    int count();

    IProperty get(int index);

    ISchemaElementLookup<? extends IPropertyReference> getProperties();
}
