/*
 * Hands resolve methods the Schema used for looking up entity types, and rejects a null schema.
 */
package com.telletix.data.entity.schemamodel;

import com.telletix.data.ArgumentNullException;

public class ResolveContext extends ContextBase
{
	private final Schema _schema;

	public ResolveContext(Schema schema)
	{
		_schema = schema;
		if (schema == null)
			throw new ArgumentNullException("schema");
	}

	public Schema getSchema()
	{
		return _schema;
	}
}
