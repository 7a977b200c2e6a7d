package com.telletix.data.query;

/**
 * The exception that is thrown when a query fails while it is executed.
 */
public class QueryExecutionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public QueryExecutionException(String message) {
		super(message);
	}
}
