/*
 * A mapping partition that also lists the names of its related storage elements.
 */
package com.telletix.data.entity.mapping;

public interface IRelationshipPartition extends IEntityMappingPartition
{
	Iterable<String> getRelatedStorageNames();
}
