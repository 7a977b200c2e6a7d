package com.telletix.data.entity.schemamodel;

import com.telletix.data.IMap;

/**
 * Schema information for a relationship.
 *
 */
public interface IRelationship extends ISchemaType {

    String getBaseTypeName();

    /**
     * Gets the hosted entity.
     */
    IEntityType getEntity();

    /**
     * Gets metadata for the relationship.
     */
    IMap<String, IMetadata> getMetadata();

    /**
     * Gets the primary side of the relationship.
     */
    IRelationshipEnd getSource();

    /**
     * Gets the target side of the relationship.
     */
    IRelationshipEnd getTarget();

}
