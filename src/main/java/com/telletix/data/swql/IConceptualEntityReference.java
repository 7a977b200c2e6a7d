package com.telletix.data.swql;

import com.telletix.data.entity.schemamodel.IEntityType;

/** Conceptual entity, represents an entity of the conceptual model */
public interface IConceptualEntityReference extends IEntityReference
	{
	IEntityType getEntity();
	}
