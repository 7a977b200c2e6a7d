package com.telletix.data.entity.mapping;

import com.telletix.data.entity.schemamodel.ISchemaElement;

/**
 * Maps an argument of an entity to an argument of the storage entity.
 */

public interface IArgumentMapping extends ISchemaElement {
    /**
     * Name of the source argument. 
     */
	public String getSource() ;
    
	/**
     * Name of the destination argument.
     */
	public String getDestination();
}
