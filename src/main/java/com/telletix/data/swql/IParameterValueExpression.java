package com.telletix.data.swql;

/** SWQL named parameter expression */
public interface IParameterValueExpression extends ISwqlExpression
{
	/** Parameter name */
	String getName();

	/** Parameter value */
	ISwqlExpression getValue();
}
