/*
 * Marker schema element type for related storage entries; it declares no members.
 */
package com.telletix.data.entity.mapping;

import com.telletix.data.entity.schemamodel.ISchemaElement;

public interface IRelatedStorageElement extends ISchemaElement
{
}
