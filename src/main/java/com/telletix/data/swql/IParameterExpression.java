package com.telletix.data.swql;

/** Represents a query parameter */
public interface IParameterExpression extends ISwqlExpression
{
	/** Parameter name */
	String getName();
}
