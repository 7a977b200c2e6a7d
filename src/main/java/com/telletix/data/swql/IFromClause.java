package com.telletix.data.swql;

/** SWQL FROM clause */
public interface IFromClause extends ISwqlExpression
	{
	/** Sources of FROM clause, ordered from left to right */
	Iterable<? extends ISourceExpression> getSources();

	/** Joins */
	Iterable<? extends IJoinClause> getJoins();

	/**
	 * Return entity type for alias. May be one of the actual entities
	 * in the query or a more abstract entity coming from aliased query (with subqueries).
	 */
	String getEntityForAlias(String alias);

	/** Return source for alias */
	ISourceExpression getSourceForAlias(String alias);
	}
