package com.telletix.data.addons;

import com.telletix.data.query.IQueryResult;
import com.telletix.data.query.IQueryResultReader;
import com.telletix.data.util.Callback;

/**
 * The public interface for the compiled query plan cache.
 * Describes operations to get a contextualised query plan from the cache.
 *
 */
public interface IQueryPlanCache extends IQueryPlanCacheManager {
	/**
	 * Gets a compiled query plan from the cache given a key and identity principal
	 * @param id key identifier for the query
	 * @param identity current identity context
	 * @param supplyHandler callback to be called when the plan is not in cache
	 * @return a query result reader with the compiled plan
	 */
	IQueryResultReader  getQueryPlan(String id, String identity, Callback<IQueryResult> supplyHandler);
}
