package com.telletix.data.entity.schemamodel;

/**
 * Mapping element that defines primary keys.
 *
 */
public interface IPrimaryKeyMappingElement extends ISchemaElement {

    /**
     * The foreign key belonging to the secondary end of the relationship.
     */
    IPropertyReference getForeignKey();

    /**
     * The primary key belonging to the primary end of the relationship.
     */
    IPropertyReference getPrimaryKey();

}
