package com.telletix.data.swql;

/** The node representing a function call */
public interface IFunctionCallExpression extends ISwqlExpression
	{
	/**
	 * Function name - to be used for lookup
	 */
	String getFunctionName();

	/**
	 * Parameter (arguments). Can be empty, but not null.
	 */
	Iterable<? extends ISwqlExpression> getParameters();
	}
