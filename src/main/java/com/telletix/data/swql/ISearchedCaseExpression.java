package com.telletix.data.swql;

/**
 * Searched CASE expression:
 *
 *  CASE
 *   WHEN condition THEN result
 *   ...
 *   ELSE result
 *  END
 */
public interface ISearchedCaseExpression extends ISwqlExpression
	{
	/** WHEN clauses */
	Iterable<? extends IWhenClause> getWhenClauses();
	/** Else expression  */
	ISwqlExpression getElseExpression();
	}
