package com.telletix.data.query;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.addons.IEndpointInfo;
import com.telletix.data.entity.schemamodel.ISchema;
import com.telletix.data.query.expressions.AggregateExpressionState;
import com.telletix.data.query.expressions.IExpression;

import java.security.Principal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implementation of IQueryExecutionContext.
 * The current instance can be attached to the current thread via setCurrent.
 */
public final class QueryExecutionContext implements IQueryExecutionContext {
	private static ThreadLocal<IQueryExecutionContext> current = new ThreadLocal<IQueryExecutionContext>();

	private final ISchema schema;
	private final Principal primaryIdentity;
	private final IEndpointInfo endpointInfo;
	private final IDataProviderCatalog dataProviderCatalog;
	private final ILimitationProvider limitationProvider;
	private final IAccessControlResolver accessControlResolver;
	private final String endpointName;
	private final List<Integer> limitationIds;
	private final Map<String, Object> parameters;
	private final Map<String, Object> items = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
	private final Map<IExpression, AggregateExpressionState> aggState = new HashMap<IExpression, AggregateExpressionState>();
	
	public QueryExecutionContext(ISchema schema, IDataProviderCatalog dataProviderCatalog, ILimitationProvider limitationProvider, Principal primaryIdentity,
									IEndpointInfo endpointInfo, String endpointName) {
		this(schema, dataProviderCatalog, limitationProvider, primaryIdentity, endpointInfo, endpointName, null);
	}
	
	public QueryExecutionContext(ISchema schema, IDataProviderCatalog dataProviderCatalog, ILimitationProvider limitationProvider, Principal primaryIdentity,
						IEndpointInfo endpointInfo, String endpointName, Map<String, Object> parameters) {
		this(schema, dataProviderCatalog, limitationProvider, primaryIdentity, AccessControlFactory.CreateDefault(), endpointInfo, endpointName, parameters);
	}
	
	public QueryExecutionContext(ISchema schema, IDataProviderCatalog dataProviderCatalog, ILimitationProvider limitationProvider, Principal primaryIdentity,
						IAccessControlResolver accessControlResolver, IEndpointInfo endpointInfo, String endpointName) {
		this(schema, dataProviderCatalog, limitationProvider, primaryIdentity, accessControlResolver, endpointInfo, endpointName, null);
	}
	
	public QueryExecutionContext(ISchema schema, IDataProviderCatalog dataProviderCatalog, ILimitationProvider limitationProvider, Principal primaryIdentity,
						IAccessControlResolver accessControlResolver, IEndpointInfo endpointInfo, String endpointName, Map<String, Object> parameters) {
		if(schema == null) {
			throw new ArgumentNullException("schema");
		}
		if(dataProviderCatalog == null) {
			throw new ArgumentNullException("dataProviderCatalog");
		}
		if(limitationProvider == null) {
			throw new ArgumentNullException("limitationProvider");
		}
		if(primaryIdentity == null) {
			throw new ArgumentNullException("primaryIdentity");
		}
		if(accessControlResolver == null) {
			throw new ArgumentNullException("accessControlResolver");
		}
		if(endpointInfo == null) {
			throw new ArgumentNullException("endpointInfo");
		}
		if(endpointName == null) {
			throw new ArgumentNullException("endpointName");
		}

		this.schema = schema;
		this.parameters = parameters!=null?parameters:new HashMap<String, Object>();
		this.dataProviderCatalog = dataProviderCatalog;
		this.limitationProvider = limitationProvider;
		this.primaryIdentity = primaryIdentity;
		this.accessControlResolver = accessControlResolver;
		this.endpointName = endpointName;
		this.limitationIds = new ArrayList<Integer>();
		this.endpointInfo = endpointInfo;
	}
	
	/**
	 * Returns the list of parameters.
	 * @return The list of parameters.
	 */
	public Map<String, Object> getParameters() {
		return parameters;
	}
	
	/**
	 * Gets the current QueryExecution instance attached to the current thread.
	 * @return The current QueryExecution instance.
	 */
	public static IQueryExecutionContext getCurrent()	{
		return current.get();
	}
	
	/**
	 * Sets the current QueryExecutioninstance attached to the current thread.
	 * @param value The new instance to put in thread-local storage.
	 */
	public static void setCurrent(IQueryExecutionContext value) {
		current.set(value);
	}
	/**
	 * Returns the schema to use to validate parts of the query.
	 * @return The schema to use.
	 */
	public ISchema getSchema() {
		return this.schema;
	}
	
	/**
	 * Returns the primary identity that are executing the current query.
	 * @return The principal object of the current executor.
	 */
	public Principal getPrimaryIdentity() {
		return this.primaryIdentity;
	}

	/**
	 * Returns the data provider catalog.
	 * @return The catalog of registered data providers and functions.
	 */
	public IDataProviderCatalog getDataProviderCatalog() {
		return this.dataProviderCatalog;
	}
	
	/**
	 * Returns the limitation provider.
	 * @return The limitation provider in use.
	 */
	public ILimitationProvider getLimitationProvider() {
		return this.limitationProvider;
	}
	
	/**
	 * Returns the access control resolver instance.
	 * @return The resolver instance.
	 */
	public IAccessControlResolver getAccessControlResolver() {
		return this.accessControlResolver;
	}
	
	/**
	 * Returns the list of ids that indicate which limitations should be applied to the current query execution context.
	 * @return The limitation IDs.
	 */
	public List<Integer> getLimitationIDs() {
		return this.limitationIds;
	}
	
	/**
	 * Gets the name of the API endpoint
	 * @return The endpoint name.
	 */
	public String getEndpointName() {
		return this.endpointName;
	}

	/**
	 * Returns a set of items that can be used by IFunctionBase instances
	 * that need to store per-execution / per-thread state.
	 */
	public Map<String, Object> getItems() {
		return this.items;
	}
	
	/**
	 * Returns the state that's used by aggregate functions within the query.
	 * @return The map of aggregate states indexed by the aggregate expression.
	 */
	public Map<IExpression, AggregateExpressionState> getAggregateState() {
		return this.aggState;
	}
	
	public IEndpointInfo getEndpointInfo() {
		return this.endpointInfo;
	}
}
