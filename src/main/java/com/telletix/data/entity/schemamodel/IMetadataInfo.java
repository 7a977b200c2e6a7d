package com.telletix.data.entity.schemamodel;

public interface IMetadataInfo extends ISchemaElement {
    /**
     * Gets the property name.
     */
    String getPropertyName();

    /**
     * Gets the property type.
     */
    String getPropertyType();

    /**
     * Gets the target type.
     */
    MetadataTargetType getTarget();

    /**
     * Gets whether the metadata is localizable.
     */
    boolean isLocalizable();

    /**
     * Gets whether the metadata is inheritable.
     */
    boolean isInheritable();

}
