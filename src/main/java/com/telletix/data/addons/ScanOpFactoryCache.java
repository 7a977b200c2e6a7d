package com.telletix.data.addons;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.entity.schemamodel.IProperty;
import com.telletix.data.query.IToopleFactory;
import com.telletix.data.swql.IStorageEntityReference;

import java.util.Map;
import java.util.TreeMap;

/**
 * Encapsulates the management and access to the {@link ScanOpFactoryBase} objects, keyed by data source identity.
 *
 */
public class ScanOpFactoryCache {

	/**
	 * Identities are compared ignoring case, so registering a factory under a name that differs
	 * only in case replaces the earlier one.
	 */
	private final Map<String, ScanOpFactoryBase> scanOpFactories = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	/**
	 * Delegates the generation of the scan operator to the ScanOpFactoryBase object of the specific data source.
	 * @param toopleFactory the IToopleFactory object used to create toople scans
	 * @param entityRef the storage entity reference whose table identity selects the factory
	 * @param properties the properties referenced in the query to be used in the projection of the scan operator
	 * @return the TableScan to be projected into the query
	 */
	public TableScan makeScanOperator(IToopleFactory toopleFactory, IStorageEntityReference entityRef,
			IProperty[] properties) {

		if (entityRef == null)
			throw new ArgumentNullException("entityRef");		
		
		// An unregistered data source fails here with UnsupportedOperationException rather than
		// returning null.
		if (!scanOpFactories.containsKey(entityRef.getTable().getIdentity()))
			throw new UnsupportedOperationException(String.format(
					"No scan operator for data source %s", entityRef.getTable().getIdentity()));
		
		return scanOpFactories.get(entityRef.getTable().getIdentity())
				.makeScanOp(toopleFactory, properties);
	}

	/**
	 * @return the map of registered ScanOpFactoryBase objects
	 */	
	public Map<String, ScanOpFactoryBase> getScanOpFactories() {
		// This is the live map, not a copy; factories are registered by adding to it directly.
		return scanOpFactories;
	}
}
