package com.telletix.data.entity.schemamodel;

/**
 * Defines the element types allowed to have Metadata.
 * 
 */
public enum MetadataTargetType
{
    /**
     * The entity element.
     */
    Entity, 

    /**
     * The property element.
     */
    Property, 
    
    /**
     * The relationship element.
     */
    Relationship
}
