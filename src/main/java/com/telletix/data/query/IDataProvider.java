package com.telletix.data.query;

import com.telletix.data.IServiceHost;
import com.telletix.data.addons.DataProviderInfo;
import com.telletix.data.addons.ISchemaWatcher;
import com.telletix.data.entity.schemamodel.IProperty;
import com.telletix.data.entity.schemamodel.ISchemaProvider;
import com.telletix.data.entity.schemamodel.IStorageElement;
import com.telletix.data.query.expressions.IExpression;
import com.telletix.data.swql.ISelectStatement;
import com.telletix.data.swql.IStorageEntityReference;
import com.telletix.data.util.TypeInformation;

import java.util.Map;

 /**
 * IDataProvider interface represents an external data provider. 
 * A data provider is an implementation that allows the core engine
 * to access data. It can represent a database, a data file or any other
 * object in the system that spits out data, including other query statements.
 */
public interface IDataProvider extends ISchemaProvider  
{
	/**
	 * Gets the provider info for the current data provider.
	 * @return The data provider info.
	 */
	DataProviderInfo getProviderInfo();

	/**
	 * An event that's invoked when the data provider is ready to be used.
	 * @param host An instance of IServiceHost. The host provides
	 * useful contextual services to the data provider.
	 */
	void start(IServiceHost host);
	
	/**
	 * An event that's invoked before the data provider will be shut-down.
	 * This is a good place to reclaim resources.
	 */
	void stop();
	
	/**
	 * Returns whether filters can be applied to the given entity in the query.
	 * @param entityRef The entity reference.
	 * @return true if the given entity accepts filters, otherwise false.
	 */
	boolean entitySupportsFilters(IStorageEntityReference entityRef);

	/**
	 * Should evaluate the query criteria as best as possible and return a relation that can be joined against other relations.
   	 *
	 * @param subject The subject (entity.) on which the query should be executed.
	 * @param properties The list of properties to project as part of the relation.
	 * @return A relation that can be joined against other relations.
	 * 
	 * Note: a data provider implementation can return a loosely-typed Iterable as the return value.
	 * the returned iterable can also implement IQueryResultReader for performance (the query processor
	 * will call the IQueryResultReader implementations.)
	 * If the result contains no metadata, or the metadata doesn't match the requested properties,
	 * behavior is undefined for the provider and any downside-data integrity. No error will be returned.
	 * Calls must return the fields in the order in which they are specified.
	 */
	Iterable<IToople> createRelation(IStorageEntityReference subject, Iterable<IProperty> properties);	
	
	/**
	 * Should evaluate the query criteria as best as possible and return a relation that can be joined against other relations.
	 * @param subject The subject (entity.) on which the query should be executed.
	 * @param properties The list of properties to project as part of the relation.
	 * @param filterToApply A filter that the entity supports, and which should be applied as part of the relation, if possible.
	 * @return A relation that can be joined against other relations.
	 * 
	 * Note: a data provider implementation can return a loosely-typed Iterable as the return value.
	 * the returned iterable can also implement IQueryResultReader for performance (the query processor
	 * will call the IQueryResultReader implementations.)
	 * If the result contains no metadata, or the metadata doesn't match the requested properties,
	 * behavior is undefined for the provider and any downside-data integrity. No error will be returned.
	 * Calls must return the fields in the order in which they are specified.
	 */
	Iterable<IToople> createFilteredRelation(IStorageEntityReference subject, Iterable<IProperty> properties, IExpression filterToApply);	
	
	/** 
	 * Creates a pass-through relation.
	 * This method is called for nested queries. Any data provider that can use a query as
	 * an entity should implement the functionality.
	 * @param query The raw query that must be passed to the query provider without modifications.
	 * Note: the query isn't guaranteed to be valid.
	 * @param properties The list of properties to project as part of the relation.
	 * @return A columns relation.
	 * 
	 * Note: a data provider implementation can return a loosely-typed Iterable as the return value.
	 * the returned iterable can also implement IQueryResultReader for performance (the query processor
	 * will call the IQueryResultReader implementations.)
	 * If the result contains no metadata, or the metadata doesn't match the requested properties,
	 * behavior is undefined for the provider and any downside-data integrity. No error will be returned.
	 * Calls must return the fields in the order in which they are specified.
	 */
	Iterable<IToople> createRelation(ISelectStatement query, Iterable<FieldMetadata> properties);	
	
	/** 
	 * Tests whether a table supports passe-through data query.
	 * @param tableReference The fully-qualified name of the table below.
	 * @param tableFields The list of fields to be projected out of the table.
	 * @return true if the table/field combination support passe-through data query,
	 * otherwise false.
	 */
	boolean tableSupportPassThrough(String tableReference, Iterable<String> tableFields);	
	
	/** 
	 * Tests whether a data provider can be used as a pass-through data provider itself.
	 * If a data provider returns true from this method, this means the query executor
	 * can coalesce all the system entities that may be used in a query and pass on the entire query
	 * without modification to this data provider.
	 * @return true if the data provider can be used a pass-through data provider, otherwise false.
	 */
	boolean supportPassThrough();
	
	/**
	 * Translate a type string (ie. varchar(text)) to a CLR type.
	 * @param type The type to translate.
	 * @return The CLR type for the type string.
	 */
	TypeInformation translateType(String type);
	
	
	/**
	 * Returns a flag that indicates whether the given data provider supports creating rows for the given storage element.
	 * @param table A storage element to test against.
	 * @return true if creating rows in the element is supported, otherwise false.
	 */
	boolean storageSupportsCreate(IStorageElement table);
	
	/**
	 * Returns a flag that indicates whether the given data provider supports updating rows for the given storage element.
	 * @param table A storage element to test against.
	 * @return true if updating rows in the element is supported, otherwise false.
	 */
	boolean storageSupportsUpdate(IStorageElement table);
	
	/**
	 * Returns a flag that indicates whether the given data provider supports deleting rows for the given storage element.
	 * @param table A storage element to test against.
	 * @return true if deleting rows from the element is supported, otherwise false.
	 */
	boolean storageSupportsDelete(IStorageElement table);
	
	/**
	 * Creates a new row of data in the specified data table.
	 * @param table A storage element to create a row in.
	 * @param criteria A set of key-value pairs to created the new row for.
	 * @return A set of key-value pairs with the newly-created row's values. Note that
	 * the newly-created data row may include more values than those specified in criteria
	 * is it's ideitnty. The method must at least returns the default/computed values stored
	 * for that row.
	 */
	Map<String, Object> create(IStorageElement table, Map<String, Object> criteria) throws Throwable;
	
	/**
	 * Creates a new row of data in the specified data table.
	 * @param table A storage element to create a row in.
	 * @param criteria A set of key-value pairs to created the new row for.
	 * @param newRow A set of key-value pairs with the newly-created row's values. This is the output
	 * parameter to the call.
	 */
	void create(IStorageElement table, Map<String, Object> criteria, Map<String, Object> newRow) throws Throwable;
	
 	/**
	 * Updates new row(s) of data in the specified data table.
 	 * @param table A storage element to update row(s) in.
 	 * @param criteria A set of key-value pairs to update the new row(s) for.
 	 * @param newValues New row(s) values as key-value pairs
     */
	void update(IStorageElement table, Map <String , Object>[] criteria,Map <String , Object> newValues) throws Throwable;
	
	/**
	 * Deletes the set row(s) of data in the specified data table.
	 * @param table A storage element to delete row(s) from.
 	 * @param criteria A set of key-value pairs to deleted the new row(s) for.
     */	
	void delete(IStorageElement table, Map <String , Object>[] criteria); 

	/**
	 * Registers an instance to be notified when a schema change is triggered inside the provider.
	 * @param watcher The instance that needs to be notified.
	 */
	void addSchemaWatcher(ISchemaWatcher watcher);
	
	/**
	 * Removes an handler previously registered by addSchemaWatcher.
	 * @param watcher The instnce to be no longer notified.
	 */
	void removeSchemaWatcher(ISchemaWatcher watcher);
}
