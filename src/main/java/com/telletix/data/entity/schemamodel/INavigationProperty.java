package com.telletix.data.entity.schemamodel;

/**
 * Property definition on an entity that provides access to a different entity.
 *
 */
public interface INavigationProperty extends IProperty {

    /**
     * Gets relationship.
     */
    IRelationship getRelationship();

    /**
     * Gets target entity type.
     */
    IEntityType getTargetEntityType();

}
