package com.telletix.data.swql;

/**
 * Binary SWQL expression. Left and right operands are expressions as well,
 * e.g. a constant "1" or a comparison operation "Engine.NodeID = 1".
 *
 */
public interface IBinaryExpression extends ISwqlExpression
	{
	/** Left operand, could be an expression */
	ISwqlExpression getLeft();

	/** Right operand, could be an expression */
	ISwqlExpression getRight();

	/** Whether the expression should be negated, like in "NOT IN" case */
	boolean getNegate();
	}
