package com.telletix.data.query;

/**
 * The exception that is thrown when a query names an entity that the schema does not hold.
 */
public class EntityNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String entity;

	public EntityNotFoundException(String entity, String message) {
		super(message);
		this.entity = entity;
	}

	public String getEntity() {
		return entity;
	}
}
