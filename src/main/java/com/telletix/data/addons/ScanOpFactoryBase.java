package com.telletix.data.addons;

import com.telletix.data.entity.schemamodel.IProperty;
import com.telletix.data.query.IToopleFactory;

/**
 * Abstract base class for creating TableScan operators.
 * Specialized providers derive from this class to create TableScan objects.
 *
 */
public abstract class ScanOpFactoryBase {
	/**
	 * Creates a TableScan from properties extracted from SwQL query, to be used as arguments for returning a TableScan 
	 * @param toopleFactory the ITooplefactory object used to generate the toople scan
	 * @param properties the properties mapped to the storage 
	 * @return a TableScan object with the requested structure
	 */

	public abstract TableScan makeScanOp(IToopleFactory toopleFactory, IProperty[] properties);
}
