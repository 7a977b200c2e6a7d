package com.telletix.data.addons;

/**
 * Type of credential
 * 
 */
public enum CredentialType {
	/**
	 * No credential
	 */
	None,
	/**
	 * Windows credential
	 */
	Windows,
	/**
	 * Certificate credential
	 */
	Certificate,
	/**
	 * Username credential
	 */
	Username
}
