/*
 * Declares a storage-side schema type exposing its properties, type, provider, defining query,
 * table, keys and arguments.
 */
package com.telletix.data.entity.schemamodel;

public interface IStorageElement extends ISchemaType
{
    ISchemaElementLookup<? extends IProperty> getProperties();

    String getType();

    String getProviderName();

    String getDefiningQuery();

    String getTableName();

	IEntityTypeKeys getKeys();

	IEntityArguments getArguments();
}
