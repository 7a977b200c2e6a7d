package com.telletix.data.swql;

import com.telletix.data.entity.schemamodel.IStorageElement;

/** Storage entity reference, represents a storage element */
public interface IStorageEntityReference extends IEntityReference
{
	IStorageElement getTable();
}
