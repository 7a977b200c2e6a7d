/*
 * Kinds of value a constant in the parse tree can hold.
 */
package com.telletix.data.swql;

public enum ValueType
	{
	String,
	Int,
	Long,
	Double,
	Float,
	Boolean,
	NULL,
	DateTime,
	Identifier
	}
