package com.telletix.data.addons;

/**
 * The public interface used to monitor changes on a schema.
 * 
 *
 */
public interface ISchemaWatcher {
	/**
	 * Event signal when the schema changes
	 */
	void schemaChanged();
}
