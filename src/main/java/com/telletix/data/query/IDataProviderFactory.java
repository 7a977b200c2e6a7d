package com.telletix.data.query;

/**
 * A factory object that allows creation of IDataProvider objects at runtime.
 */
public interface IDataProviderFactory
{
	/**
	 * Create a data provider object.
	 * @param connectionString The connection string used for the IDataProvider instance.
	 * @return The data provider object that the calling code can use to query data.
	 */
	IDataProvider create(String connectionString);
}
