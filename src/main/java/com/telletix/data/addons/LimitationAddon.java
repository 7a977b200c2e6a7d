package com.telletix.data.addons;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.IServiceHost;
import com.telletix.data.entity.schemamodel.ISchema;
import com.telletix.data.query.ILimitationProvider;
import com.telletix.data.swql.IQueryExpr;
import com.telletix.data.swql.ISelectStatement;

import java.security.Principal;

/**
 * Base class for data provider's implementers of ILimitationProvider.
 *
 */
public abstract class LimitationAddon implements ILimitationProvider {	

	protected IServiceHost serviceHost;

	/**
	 * Applies security filters in the where clause of the query expression
	 * @param schema the schema on which the query expression is being analyzed
	 * @param expression the expression tree to contextualise with security filtering elements
	 * @param identity the principal credentials
	 * @return  an updated expression containing security filters in the where clause
	 */
	@Override
	public abstract IQueryExpr applyLimitations(ISchema schema, IQueryExpr expression, Principal identity);	
	
	/**
	 * Applies security filters in the ISelectStatement object passed as parameter
	 * @param schema the schema on which the security query is being validates
	 * @param statement the ISelectStatement object extracted from the expression tree
	 * @param identity the principal credentials
	 * @return a ISelectStatement object containing the security filters needed
	 */
	@Override
	public ISelectStatement applyLimitationsToEntities(ISchema schema, ISelectStatement statement, Principal identity)
	{
        return statement;
	}

	/**
	 * Indicates if the security filtering is performed at the entity level using instance specific filtering.
	 * @return a bool that set to true to use classed entity filtering
	 */
	public boolean supportsEntityLimitation()
	{
		return false;
	}

	/**
	 * Indicates if the security filtering is performed at the storage level using the object key filtering.
	 * @return a bool that set to true to use storage level filtering
	 */	
	public boolean supportsStorageLimitation()
	{
		return false;
	}

	/**
	 * Initialize the service host.
	 * @param swisServiceHost the IServiceHost used to expose a service host and hosting operations
	 */	
	public void initialize(IServiceHost swisServiceHost) {
		if (swisServiceHost == null)
			throw new ArgumentNullException("swisServiceHost");
		serviceHost = swisServiceHost;
		onInitialize();
	}
	
	protected void onInitialize() {
	}
}
