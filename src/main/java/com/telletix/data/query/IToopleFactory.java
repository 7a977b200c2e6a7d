/*
 * Declares the ways to build an IToople: from field metadata, from property references, from
 * properties, or from a data provider together with properties.
 */
package com.telletix.data.query;

import com.telletix.data.entity.schemamodel.IProperty;
import com.telletix.data.swql.IPropertyReference;

public interface IToopleFactory {
	IToople makeToopleFromMetadata(Iterable<FieldMetadata> fieldMetadata);
	IToople makeToopleFromPropertyRefs(Iterable<? extends IPropertyReference> properties);
	IToople makeToopleFromProperties(Iterable<? extends IProperty> properties);
	IToople makeToople(IDataProvider provider, Iterable<? extends IProperty> properties);
}
