/*
 * Unchecked exception for schema problems that can carry a collection of schema errors; no
 * constructor takes that collection, so it has to be attached afterwards through setSchemaErrors.
 */
package com.telletix.data.entity;

import java.util.Collection;

public class EntitySchemaException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null unless setSchemaErrors is called.
	 */
	private Collection<SchemaError> schemaErrors;
	
	public EntitySchemaException() {
		super();
	}

	public EntitySchemaException(String message) {
		super(message);
	}

	public EntitySchemaException(Throwable cause) {
		super(cause);
	}

	public EntitySchemaException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public Collection<SchemaError> getSchemaErrors() {
		return schemaErrors;
	}

	public void setSchemaErrors( Collection<SchemaError> value) {
		schemaErrors = value;
	}

}
