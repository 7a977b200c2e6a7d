package com.telletix.data.swql;

/** An expression which can have an alias */
public interface IAliasedExpression extends ISwqlExpression
	{
	/** Whether alias is explicitly specified */
	boolean getAliasDefined();

	/** Alias (possibly conjured from other expressions) */
	String getAlias();

	/** Expression */
	ISwqlExpression getExpression();
	}
