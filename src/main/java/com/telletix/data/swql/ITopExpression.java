package com.telletix.data.swql;

/** SWQL TOP clause */
public interface ITopExpression extends ISwqlExpression
	{
	/** Count of items to return */
	ISwqlExpression getCount();

	/** Whether the TOP clause is in a percentage mode */
	boolean isPercentage();
	}
