/*
 * Query node in an SWQL tree, holding the select statements it is made of.
 */
package com.telletix.data.swql;

/** SWQL query */
public interface IQueryExpr extends ISwqlExpression
	{
	Iterable<? extends ISelectStatement> getSelectStatements();
	}
