package com.telletix.data.swql;

/**
 * WHEN clause of a CASE expression:
 *
 *   WHEN condition THEN result
 */
public interface IWhenClause extends ISwqlExpression
	{
	/** WHEN (...) */
	ISwqlExpression getWhenExpression();
	/** BODY */
	ISwqlExpression getResultExpression();
	}
