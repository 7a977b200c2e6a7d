/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.telletix.data.entity;

public class EntityQueryException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public EntityQueryException(String message) {
		super(message);
	}
}
