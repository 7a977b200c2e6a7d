package com.telletix.data.entity.schemamodel;

/**
 * Schema information for a relationship end.
 *
 */
public interface IRelationshipEnd
{

    /**
     * Gets whether the relationship can be used to filter.
     */
    boolean getFilterBy();

    /**
     * Gets whether the relationship can be used to group.
     */
    boolean getGroupBy();

    /**
     * Gets the entity type on this end.
     */
    IEntityType getEntityType();

    /**
     * Gets the name of the entity type on this end.
     */
    String getEntityTypeName();

    /**
     * Gets the end type of the relationship.
     */
    EndType getEndType();

    /**
     * Gets the relationship.
     */
    IRelationship getRelationship();

    /**
     * Gets primary keys.
     */
    ISchemaElementLookup<? extends IPrimaryKeyMappingElement> getPrimaryKeyMappings();

    /**
     * Gets name of the property for this end.
     */
    String getPropertyName();

    /**
     * gets the display name for the property (optional)
     */
    String getPropertyDisplayName();
}
