package com.telletix.data.swql;

/**
 * Simple CASE expression:
 *
 * CASE input
 *   WHEN value THEN result
 *   ...
 *   ELSE result
 * END
 */
public interface ISimpleCaseExpression extends ISwqlExpression
	{
	/** Input to compare with WHEN sections */
	ISwqlExpression getInputExpression();

	/** WHEN clauses */
	Iterable<? extends IWhenClause> getWhenClauses();
	/** Else expression  */
	ISwqlExpression getElseExpression();
	}
