/*
 * Read-only view of a mapping partition that exposes its fragments as a lookup of mapping-fragment
 * views.
 */
package com.telletix.data.entity.mapping;

import com.telletix.data.entity.schemamodel.ISchemaElement;
import com.telletix.data.entity.schemamodel.ISchemaElementLookup;

public interface IEntityMappingPartition extends ISchemaElement {

	public ISchemaElementLookup<? extends IMappingFragment> getMappingFragments() ;

}
