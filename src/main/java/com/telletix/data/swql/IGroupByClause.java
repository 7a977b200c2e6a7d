package com.telletix.data.swql;

/** SWQL GROUP BY clause */
public interface IGroupByClause extends ISwqlExpression
{
	/** Whether the GROUP BY clause is explicity specified in the query */
	boolean isDefined();

	/** Group-by expression */
	Iterable<? extends ISwqlExpression> getExpressions();

	/** HAVING clause */
	IHavingExpression getHaving();
}
