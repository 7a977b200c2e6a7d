package com.telletix.data.query;

import com.telletix.data.entity.schemamodel.ISchema;
import com.telletix.data.swql.IQueryExpr;
import com.telletix.data.swql.ISelectStatement;

import java.security.Principal;

/**
 * Interface implemented by the engine to add restrictions to either the entire
 * query or parts/sub-queries based on implementation-specific restrictions.
 * The ILimitationProvider implementation can decide how it processes the data
 * given the current user. For example, it can decide to update the list
 * of properties in a way based on the current user's restrictions, or it can
 * add a query condition.
 * Both functions need to implemented since the ILimitationProvider instance
 * can be called while processing subqueries (entity subqueries or storage
 * subqueries).
 */
public interface ILimitationProvider
{
	/**
	 * Adds restrictions to the given query.
	 * This method can be called by the query processor on a subquery 
	 * @param storageSchema The schema of the storage on which the query will operate.
	 * @param query The query to be modified.
	 * @param primaryIdentity The caller identity.
	 * @return A query that contains security filters.
	 */
	IQueryExpr applyLimitations(ISchema storageSchema, IQueryExpr query, Principal primaryIdentity);
	
	/** 
	 * Adds restrictions to the given query.
	 * This method can be called on the top-level query, or a subquery if supported and the return
	 * object is a query.
	 * @param storageSchema The schema of the storage on which the query will operate.
	 * @param entityQuery The query to be modified.
	 * @param primaryIdentity The caller identity.
	 * @return A query that contains security filters.
	 */
	ISelectStatement applyLimitationsToEntities(ISchema storageSchema, ISelectStatement entityQuery, Principal primaryIdentity);
	
	/**
	 * Returns a flag that tells the query processor whether it should call applyLimitationsToEntities
	 * for any entity-only query.
	 * @return true if the query processor should call applyLimitationsToEntities
	 * for any top-level entity-only query. Otherwise, returns false.
	 */
	boolean supportsEntityLimitation();
	
	/**
	 * Returns a flag that tells the query processor whether it should call applyLimitations
	 * for any low-level storage query.
	 * @return true if the query processor should call applyLimitations
	 * for any low-level storage query. Otherwise, returns false.
	 */
	boolean supportsStorageLimitation();
}
