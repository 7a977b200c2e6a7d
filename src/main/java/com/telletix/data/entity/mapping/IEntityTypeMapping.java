/*
 * Describes how an entity type maps to storage: its mapping type, its partitions, the entity type
 * itself, and property mappings looked up by property name.
 */
package com.telletix.data.entity.mapping;

import com.telletix.data.entity.schemamodel.IEntityType;
import com.telletix.data.entity.schemamodel.ISchemaElement;
import com.telletix.data.entity.schemamodel.ISchemaElementLookup;

public interface IEntityTypeMapping extends ISchemaElement
{
	MappingType getMappingType();
	ISchemaElementLookup<? extends IEntityMappingPartition> getPartitions();
	IEntityType getEntityType();
	IPropertyMapping GetPropertyMapping(String property);
}
