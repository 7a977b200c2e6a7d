package com.telletix.data.query.logicalqueryplan;

import com.telletix.data.query.IDataProviderCatalog;
import com.telletix.data.query.processor.PreProcessorState;
import com.telletix.data.swql.ast.SelectStatement;
import com.telletix.data.swql.ast.WithSchemaOnlyClause;

/** 
 Entry point for execution of SWQL to gain access to a logical query execution plan
*/
	public abstract class LogicalQueryPlanFacade
	{
		/**
		 * A private constructor on an abstract class means this holder of static methods cannot be
		 * instantiated or subclassed from outside.
		 */
		private LogicalQueryPlanFacade()
		{
		}

		/** 
		 Generates a logical query plan for the query in <paramref name="selectStatement" /> using the provided
		 <paramref name="dataProviderCatalog" /> to match columns within the query with the data providers.
		 
		 <param name="selectStatement">SWQL statement from which the logical query plan should be generated.</param>
		 <param name="dataProviderCatalog">Catalog containing the data providers that are used by this plan.</param>
		 <param name="preProcessorState">Pre processing state for this plan.</param>
		 <returns>Constructed logical query plan for this</returns>
		 */
		public static QueryPlan generateLogicalQueryPlan(SelectStatement selectStatement, IDataProviderCatalog dataProviderCatalog, PreProcessorState preProcessorState)
		{
			QueryPlan logicalQueryPlan;

			// The schema-only check comes first and wins over passthrough. contains relies on
			// equals, so a fresh WithSchemaOnlyClause must compare equal to the one in the list.
			if (selectStatement.getWithList().contains(new WithSchemaOnlyClause()))
			{
				logicalQueryPlan = SchemaOnlyQueryPlanGenerator.generateQueryPlan(selectStatement);
			}
			else if (PassThroughEvaluator.canExecuteUsingPassThrough(dataProviderCatalog, preProcessorState, selectStatement))
			{
				// Get the normalized query to set as the PassThroughQuery for each passthrough scan op
				SelectStatement passthroughStatement = PassthroughQueryNormalizer.normalize(selectStatement, preProcessorState, dataProviderCatalog);
				// Only the first provider is passed on, so this branch relies on the provider list
				// being non-empty whenever passthrough is allowed.
				logicalQueryPlan = PassThroughQueryPlanGenerator.generateQueryPlan(selectStatement, passthroughStatement, preProcessorState.getProviders().get(0), preProcessorState);
			}
			else
			{
				// This is the general path, used when neither schema-only nor passthrough applies.
				logicalQueryPlan = QueryPlanGenerator.generateLogicalQueryPlan(selectStatement, dataProviderCatalog, preProcessorState);
			}

			return logicalQueryPlan;
		}
	}
