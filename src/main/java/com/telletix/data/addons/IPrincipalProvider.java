package com.telletix.data.addons;

import java.security.Principal;

/**
 * A service that provides the current principal.
 * 
 */
public interface IPrincipalProvider {

	/**
	 * Gets the current principal.
	 * 
	 * @return the current principal
	 */
	Principal getPrincipal();
	
}
