package com.telletix.data.addons;

/**
 * The public interface for operations used to manage a compiled query plan cache.
 * Describes operations to clear cache entries from the cache.
 *
 */
public interface IQueryPlanCacheManager {

	/**
	 * Invalidates all compiled plans for the given principal identity context
	 * @param identity the identity context to be invalidated
	 */
	void invalidateQueryPlansForUser(String identity);

	/**
	 * Invalidate all compiled plans
	 */	
	void clear();
}
