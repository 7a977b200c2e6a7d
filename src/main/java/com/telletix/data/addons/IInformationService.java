package com.telletix.data.addons;

import com.telletix.data.query.IQueryResultReader;
import com.telletix.data.verb.IVerbCache;

import java.util.Map;

/**
 * All CRUD and related operation contract methods that are supported by SWIS
 *
 */
public interface IInformationService {
	/**
	 * Creates an entry in a given entity's table.  
	 * 
	 * @param entityUri 
	 * 		The Entity Uri.  This is either the fully qualified name of the table, or a Guid in string representation
	 * 
	 * @param properties
	 * 		A Key/Value map of properties to populate the new row with.
	 * @return
	 * 		The Uri for the newly created row
	 */
	String create(final String entityUri, Map<String, Object> properties) throws Throwable;
	
	/**
	 * Gets all defaults properties for an entity, mainly used to determine before hand which properties are required for creation of a new item
	 * 
	 * @param entityUri 
	 * 		Entity type to query.
	 * 
	 * @return
	 * 		The values of all properties for the given table
	 */
	Map<String, Object> read(final String entityUri) throws Throwable;
	
	/**
	 * Updates a given set of properties based on the entityUri
	 * 
	 * @param entityUri 
	 * 		The Entity Uri.
	 * 
	 * @param properties 
	 * 		A Key/Value map of properties to set for the given entity.
	 */
	void update(final String entityUri, Map<String, Object> properties) throws Throwable;

	/**
	 * Updates a given set of properties based on the entityUri
	 * 
	 * @param entityUris
	 * 		The Entity Uris
	 * 
	 * @param properties 
	 * 		A Key/Value map of properties to set for all of the given entities
	 */
	void bulkUpdate(String[] entityUris, Map<String, Object> properties) throws Throwable;
	
	/**
	 * Removes a given entity instance
	 * 
	 * @param entityUri 
	 * 		The Entity uri for the row to remove.
	 */
	void delete(final String entityUri) throws Throwable;

	/**
	 * Removes a given entity instances
	 * 
	 * @param entityUris
	 * 		The Entity uris
	 */
	void bulkDelete(String[] entityUris) throws Throwable;
	
	/**
	 * Queries for instances based on a given query string.
	 * 
	 * @param query
	 * 			The SWQL query string.
	 * 
	 * @param namedParameters
	 * 			The named Parameters, if any.  Otherwise null.
	 * 
	 * @return
	 * 		The results of the query at it's current position.
	 */
	IQueryResultReader query(String query, Map<String, Object> namedParameters);

	/**
	 * Invokes a specific verb on underlying data provider
	 * 
	 * @param entityType
	 * 		The name for the underlying table to be queried.
	 * 
	 * @param verb
	 * 		The Verb to invoke	
	 * 
	 * @param arguments
	 * 		The positional arguments for the Verb, if any.
	 * 
	 * @return
	 * 		The result of the call.
	 */
	Object invoke(final String entityType, final String verb, Object... arguments) throws Throwable;
	
	
	/**
	 * Gets metadata information about the verbs collection.
	 * 
	 * @return
	 * 		Information about the verbs collection.
	 */
	IVerbCache getVerbs();
	
	/**
	 * Shuts down the information service.
	 */
	void shutdown();
}
