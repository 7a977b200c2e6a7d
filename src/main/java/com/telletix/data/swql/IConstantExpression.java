package com.telletix.data.swql;

/** SWQL constant expression */
public interface IConstantExpression extends ISwqlExpression
	{
	/** String representation of the constant (or null, if none). */
	String getValue();

	/** Value type */
	ValueType getType();
	}
