package com.telletix.data.query;

/**
 * The interface representing the result of a query.
 */
public interface IQueryResult {
	/**
	 * Returns the reader that allows enumerating data inserted into the result object.
	 * @return The input reader.
	 */
	IQueryResultReader getReader();
	
	/**
	 * Returns a flag to indicate whether the query result can be cached or not.
	 * @return A flag that tells whether the query can be cached.
	 */
	boolean isCacheable();
}
