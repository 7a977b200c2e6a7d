package com.telletix.data.entity.schemamodel;

/**
 * The base interface for all types in a schema
 */
public interface ISchemaType extends ISchemaElement
{
}
