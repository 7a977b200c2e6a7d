/*
 * Operators a unary expression node can apply to its one operand.
 */
package com.telletix.data.swql;

public enum UnaryOperator
	{
	Positive,
	Negative,
	BitwizeNot,
	IsNull,
	IsNotNull
	}
