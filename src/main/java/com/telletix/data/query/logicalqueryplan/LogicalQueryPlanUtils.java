package com.telletix.data.query.logicalqueryplan;

import com.telletix.data.ArgumentNullException;

/**
 * Helper methods for logical query plans.
 */
public final class LogicalQueryPlanUtils {
	private LogicalQueryPlanUtils() {
	}

	/**
	 * Dumps the logical operator tree of the plan as XML.
	 * 
	 * @param queryPlan
	 *            the plan to dump
	 * @return the XML text
	 */
	public static String dumpQueryPlan(QueryPlan queryPlan) {
		if (queryPlan == null)
			throw new ArgumentNullException("queryPlan");

		return XmlDumper.dumpToString(queryPlan.getRoot());
	}
}
