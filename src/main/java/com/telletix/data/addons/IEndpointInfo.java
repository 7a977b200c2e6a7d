package com.telletix.data.addons;

import com.telletix.data.entity.schemamodel.ISchema;
import com.telletix.data.query.IDataProviderCatalog;
import com.telletix.data.verb.IVerbCache;

/**
 * Interface for providing endpoint-specific information to underlying services
 *
 */
public interface IEndpointInfo {
	/**
	 * Get verb cache for endpoint
	 * 
	 * @return
	 * 	Verb cache
	 */
	IVerbCache getVerbs();
	/**
	 * Gets the schema
	 * 
	 * @return
	 * 	The endpoint's schema
	 */
	ISchema getSchema();
	/**
	 * Gets the data provider catalog
	 * @return
	 * 	The endpoint's provider catalog
	 */
	IDataProviderCatalog getDataProviderCatalog();

}
