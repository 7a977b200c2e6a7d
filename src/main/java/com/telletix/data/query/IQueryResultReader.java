package com.telletix.data.query;

import com.telletix.data.swql.IQueryExpr;

/**
 * Interface IQueryResultReader is used to iterate over the results inserted
 * into the IQueryResult implementation. Consumers should enumerate the current
 * instance using the methods defined in this interface. Implementers of this
 * interface should make sure that once moveNext returns false, calling it
 * again produces the same result and that the client doesn't have to call
 * another method before moveNext starts returning data.
 * Such approach makes the object implicitly re-usable.
 * 
 * Note: many modeled properties like strings and Guids can return null
 * instead of a DBNull instance.
 * 
 */
public interface IQueryResultReader {
	/**
	* Initializes execution context for the query result
	* prepare to read from.
	*/
	void beginEnumeration();

	/**
	* Moves to the next result of the query.
	* @return False if there are no more results, otherwise true.
	*/
	boolean moveNext();
	
	/**
	* Gets the current result object.
	* @return The current result object, or null if called before moveNext.
	*/
	IToople getCurrent();
	
	/**
	* Gets the number of fields in the current query result.
	* @return The number of fields in the query result.
	*/
	int getFieldCount();
	
	/**
	* Internal type of the given field.
	* @param i The zero-based field index.
	* @return Internal type of this field.
	*/
	Class<?> getFieldType(int i);
	
	/**
	* Name of the given field.
	* @param i The zero-based field index.
	* @return The name of the field.
	*/
	String getName(int i);
	
	/**
	* Returns the value stored in field i. Note that some 
	* field types can return null instead of DBNull for 
	* unpopulated values.
	* @param i The zero-based field index.
	* @return The field value.
	*/
	Object get(int i);
	
	/**
	* Returns the value stored in the named field.  Note that some 
	* field types can return null instead of DBNull for 
	* unpopulated values.
	* @param name The name of the field.
	* @return The field value.
	*/
	Object get(String name);
	
	/**
	* Returns the query that is producing the values being read.
	* @return The query.
	*/
	IQueryExpr getQuery();
	
	/**
	* Closes the query result.
	*/
	void close();
}
