package com.telletix.data.entity.schemamodel;

/**
 * A reference to a property on an entity.
 *
 */
public interface IPropertyReference extends ISchemaElement {

    String getEntityType();

    /**
     * Gets the property on the entity.
     */
    IProperty getProperty();

}
