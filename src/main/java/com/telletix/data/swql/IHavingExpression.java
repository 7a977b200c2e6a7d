package com.telletix.data.swql;

/** SWQL HAVING clause */
public interface IHavingExpression extends ISwqlExpression
	{
	/** Whether the clause is explicitly defined */
	boolean isDefined();

	/** Expression */
	IBinaryExpression getExpression();
	}
