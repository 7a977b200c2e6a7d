package com.telletix.data.addons;

/**
 * The public interface used  to manage subscriptions authorization units.
 * Describes the operations to be supported for caching subscription updates as part of the security context.
 * A authorization unit can be invalidated for specific user or for all users at once.
 *
 */
public interface ISubscriptionAuthorizationManager {
	/**
	 * Invalidate cached subscriptions for the specified user
	 * @param  identity the principal to use as part of cache invalidation
	 */
	void invalidateCache(String identity);

	/**
	 * Invalidate cached subscription tokens for all users
	 */		
	void invalidateCache();
}
