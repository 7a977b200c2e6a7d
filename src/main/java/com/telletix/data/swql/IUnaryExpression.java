package com.telletix.data.swql;

/** Unary SWQL expression. Operand is an expression as well,
 * e.g. a constant "1" or a comparison operation "NOT Engine.NodeID = 1".
 */
public interface IUnaryExpression extends ISwqlExpression
{
	/** Operand, could be an expression */
	ISwqlExpression getExpression();

	/** Operation of the expression */
	UnaryOperator getOperator();
}
