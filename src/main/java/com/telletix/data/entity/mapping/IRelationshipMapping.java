/*
 * An entity type mapping that also exposes the relationship it maps.
 */
package com.telletix.data.entity.mapping;

import com.telletix.data.entity.schemamodel.IRelationship;

public interface IRelationshipMapping extends IEntityTypeMapping
{
	IRelationship getRelationship();
}
