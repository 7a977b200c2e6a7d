package com.telletix.data.addons;

/**
 * Data provider information class that provides info about a data provider.
 * 
 */
public class DataProviderInfo {
	protected String identifier;

	/**
	 * Constructor that uses the default system identifier.
	 */
	public DataProviderInfo() {
		this.identifier = ".";
	}

	/**
	 * Constructor that sets the system identifier.
	 * 
	 * @param systemIdentifier
	 *            The system identifier.
	 */
	public DataProviderInfo(String systemIdentifier) {
		this.identifier = systemIdentifier;
	}

	/**
	 * Gets the system identifier.
	 */
	public String getSystemIdentifier() {
		return identifier;
	}

	/**
	 * Gets a value indicating whether the data provider is local or not.
	 */
	public boolean isLocal() {
		return true;
	}
}
