package com.telletix.data.addons;

import com.telletix.data.addons.accesscontrol.ClaimSet;

import java.security.Principal;

/**
 * Service interface for providing claims for a particular user
 * 
 */
public interface IClaimsProvider {
	/**
	 * Get claims for user with the given principal
	 *  
	 * @param executingIdentity the principal for which to retrieve claims
	 * @return
	 * 	The claim set for the given principal
	 */
	ClaimSet getClaimsForUser(Principal executingIdentity);

}
