package com.telletix.data.entity.schemamodel;

/**
 * Representation of a schema element.
 *
 */
public interface ISchemaElement {

    /**
     * Gets the name qualified by namespace.
     */
    String getFullName();

    /**
     * Gets the name.
     */
    String getName();

    /**
     * Gets the identity.
     */
    String getIdentity();

    /**
     * Gets the parent element.
     */
    ISchemaElement getParent();

    /**
     * Gets the display name.
     */
    String getDisplayName();

    /**
     * Gets the description.
     */
    String getDescription();

}
