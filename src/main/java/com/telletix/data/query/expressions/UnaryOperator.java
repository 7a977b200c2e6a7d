package com.telletix.data.query.expressions;

/**
 * Operators of the unary expression.
 */
public enum UnaryOperator {
	Negate,
	BitwizeNot,
	Not,
	IsNull,
	IsNotNull
}
