package com.telletix.data.query;

import com.telletix.data.addons.IEndpointInfo;
import com.telletix.data.entity.schemamodel.ISchema;
import com.telletix.data.query.expressions.AggregateExpressionState;
import com.telletix.data.query.expressions.IExpression;

import java.security.Principal;
import java.util.List;
import java.util.Map;

/**
 * Holds the execution context to pass to the various providers.
 */
public interface IQueryExecutionContext
{
	
	/**
	 * Returns the schema to use to validate parts of the query.
	 * @return The schema to use.
	 */
	ISchema getSchema();
	
	/**
	 * Returns the primary identity that are executing the current query.
	 * @return The principal object of the current executor.
	 */
	Principal getPrimaryIdentity();

	/**
	 * Returns the data provider catalog.
	 * @return The catalog of registered data providers and functions.
	 */
	IDataProviderCatalog getDataProviderCatalog();
	
	/**
	 * Returns the limitation provider.
	 * @return The limitation provider in use.
	 */
	ILimitationProvider getLimitationProvider();
	
	/**
	 * Returns the access control resolver instance.
	 * @return The resolver instance.
	 */
	IAccessControlResolver getAccessControlResolver();
	
	/**
	 * Returns the list of ids that indicate which limitations should be applied to the current query execution context.
	 * @return The limitation IDs.
	 */
	List<Integer> getLimitationIDs();
	
	/**
	 * Gets the name of the API endpoint
	 * @return The endpoint name.
	 */
	String getEndpointName();
	
	/**
	 * Returns the list of parameters.
	 * @return The list of parameters.
	 */
	Map<String, Object> getParameters();

	/**
	 * Returns a set of items that can be used by IFunctionBase instances that need to store per-execution / per-thread state..
	 * @return The items for the current query.
	 */
	Map<String, Object> getItems();
	
	/**
	 * Returns the state that's used by aggregate functions within the query.
	 * @return The map of aggregate states indexed by the aggregate expression.
	 */
	Map<IExpression, AggregateExpressionState> getAggregateState();
	
	/**
	 * Gets information about the API endpoint.
	 * @return The endpoint information.
	 */
	IEndpointInfo getEndpointInfo();
}
