package com.telletix.data.swql;

/** SWQL ORDER BY column */
public interface IOrderByColumn extends ISwqlExpression
	{
	/** Expression to order by */
	ISwqlExpression getExpression();

	/** Sort order, ascending or descending */
	SortDirection getSortDirection();
	}
