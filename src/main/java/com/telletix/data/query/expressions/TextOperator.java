package com.telletix.data.query.expressions;

/**
 * Operators of the text expression.
 */
public enum TextOperator {
	Like,
	NotLike
}
