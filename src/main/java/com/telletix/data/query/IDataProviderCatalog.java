package com.telletix.data.query;

import com.telletix.data.query.expressions.IFunctionRegistry;

/**
 * An in-memory container of data providers.
 */
public interface IDataProviderCatalog extends IFunctionRegistry
{
	/**
	 * Retrieves the list of data providers registered with the catalog.
	 * @return The list of data providers in the catalog.
	 */
	Iterable<IDataProvider> getDataProviders();
	
	/**
	 * Retrieves the data provider handling the given entity name. 
	 * @param entityName The name of the entity to retrieve the data provider from.
	 * @return The data provider handling the given entity.
	 */
	IDataProvider getDataProviderForEntity(String entityName);
	
	/**
	 * Retrieves a data provider by name
	 * @param dataProviderName The name of the data provider, as registered in DataProviderInfo objects.
	 * @return The data provider or null if no data provider could be found.
	 */
	IDataProvider getDataProvider (String dataProviderName);
}
