/*
 * Optimizes a logical query plan in place by running relation elimination and then selection
 * pushdown, so the second pass sees the first pass's rewritten plan. After each pass the plan is
 * logged when debug logging is on.
 */
package com.telletix.data.query.optimizer;

import com.telletix.data.query.logicalqueryplan.LogicalQueryPlanUtils;
import com.telletix.data.query.logicalqueryplan.QueryPlan;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class QueryPlanOptimizer {
	private static Logger log = LoggerFactory.getLogger(QueryPlanOptimizer.class);

	public static void optimize(QueryPlan logicalQueryPlan) {
		{	
			RelationElimination relationElimination = new RelationElimination();

			relationElimination.ProcessQueryPlan(logicalQueryPlan);

			DumpQueryPlan(logicalQueryPlan, "After RelationElimination");
		}

		{		
			SelectionPushdown selectionPushdown = new SelectionPushdown();

			selectionPushdown.processQueryPlan(logicalQueryPlan);

			DumpQueryPlan(logicalQueryPlan, "After SelectionPushdown");
		}
	}
	
	private static void DumpQueryPlan(QueryPlan queryPlan, String title) {
		// The check skips building the plan dump text entirely when debug logging is off.
		if(log.isDebugEnabled()){
			log.debug(title);
			log.debug(LogicalQueryPlanUtils.dumpQueryPlan(queryPlan));
		}
	}

}
