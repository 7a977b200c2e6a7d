/*
 * Pairs an entity property name with a storage column and a transform element.
 */
package com.telletix.data.entity.mapping;

import com.telletix.data.entity.schemamodel.ISchemaElement;

public interface IPropertyMapping extends ISchemaElement
{
	String getProperty();
	String getColumn();
	ITransformElement getTransform();
}
