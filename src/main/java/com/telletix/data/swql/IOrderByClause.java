package com.telletix.data.swql;

/** SWQL ORDER clause */
public interface IOrderByClause extends ISwqlExpression
	{
	/** Whether the ORDER BY clause is not empty */
	boolean isDefined();

	/** Fields to sort by, including either explicit columns from select clause
	 * or those conjured from other clauses.*/
	Iterable<? extends IOrderByColumn> getColumns();

	/**
	 * The ROW windows, may be null
	 */
	IWithRowWindowClause getRowWindow();
	}
