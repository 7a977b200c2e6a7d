package com.telletix.data.swql;

/** List of expressions enclosed by parentheses */
public interface IExpressionListExpression extends ISwqlExpression
	{
	Iterable<? extends ISwqlExpression> getExpressions();
	}
