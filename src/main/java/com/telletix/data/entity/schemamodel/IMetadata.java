package com.telletix.data.entity.schemamodel;

/**
 * Metadata on schema elements.
 *
 */
public interface IMetadata {

    /**
     * Gets the name of the metadata.
     */
    String getKey();

    /**
     * Gets the value of the metadata.
     */
    String getValue();

    /**
     * Gets whether the metadata is inherited.
     */
    boolean isInherited();

    IMetadataInfo getType();

    void setType(IMetadataInfo type);

}
