package com.telletix.data.entity.mapping;

import com.telletix.data.entity.schemamodel.ISchemaElement;

/**
 * Represents a condition element that maps a value to a column.
 */

public interface IEntityTypeConditionElement extends ISchemaElement {
    /**
     * Name of the column the condition applies to. 
     */
	public String getColumnName();

    /**
     * Value of the condition. 
     */
    public String getValue();

}
