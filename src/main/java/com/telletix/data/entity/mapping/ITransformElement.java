/*
 * Schema element that carries a function name and is returned as a property mapping's transform.
 */
package com.telletix.data.entity.mapping;

import com.telletix.data.entity.schemamodel.ISchemaElement;

public interface ITransformElement extends ISchemaElement
{
	String getFunctionName();
}
