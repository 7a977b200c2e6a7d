package com.telletix.data.addons;

import com.telletix.data.addons.accesscontrol.ClaimSet;
import com.telletix.security.ServiceSecurityContext;

/**
 * Maps security contexts to subscription authorization tokens and tokens back to claim sets.
 */
public interface ISubscriptionAuthorizationPersister {
	/**
	 * Fetches the subscription authorization token for a security context.
	 * @param context the security context containing the claims
	 * @return a string that is the token key for a particular claimset
	 */
	String getSubscriptionAuthorizationToken(ServiceSecurityContext context);

	/**
	 * Fetches the notification claim set given a user key.
	 * @param token the token key for a given user
	 * @return a claimset complying with the token key
	 */
	ClaimSet getNotificationAuthorizationClaimSet(String token);
}
