package com.telletix.data.swql;

/** SWQL aggregate expression, like MAX() COUNT() etc. */
public interface IAggregateExpression extends ISwqlExpression
	{
	/** Function name */
	String getFunctionName();

	/** The DISTINCT modifier */
	boolean isDistinct();

	/** Expression in parentheses, possibly normalized to query (like in COUNT(*) case)  */
	ISwqlExpression getArguments();
	}
