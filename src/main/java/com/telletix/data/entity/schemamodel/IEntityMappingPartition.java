package com.telletix.data.entity.schemamodel;

import com.telletix.data.entity.mapping.IMappingFragment;

/**
 * Mapping information for a horizontal partition on an entity.
 *
 */
public interface IEntityMappingPartition extends ISchemaElement {

    /**
     * All mapping fragments associated with a mapping partition.
     *
     */
    ISchemaElementLookup<IMappingFragment> getMappingFragments();

}
