/*
 * Kind of mapping; RelationshipMapping passes Relationship to its base.
 */
package com.telletix.data.entity.mapping;

public enum MappingType
{
	EntityType,
	Relationship
}
