/*
 * Describes one storage element that a mapping targets, together with the entity type conditions,
 * property mappings and argument mappings that belong to that fragment.
 */
package com.telletix.data.entity.mapping;

import com.telletix.data.entity.schemamodel.ISchemaElement;
import com.telletix.data.entity.schemamodel.ISchemaElementLookup;
import com.telletix.data.entity.schemamodel.IStorageElement;

public interface IMappingFragment extends ISchemaElement
{
	IStorageElement getStorageEntityType();
	Iterable<? extends IEntityTypeConditionElement> getEntityTypeConditions();
	ISchemaElementLookup<? extends IPropertyMapping> getMappings();
	ISchemaElementLookup<? extends IArgumentMapping> getArgumentMappings();
}
