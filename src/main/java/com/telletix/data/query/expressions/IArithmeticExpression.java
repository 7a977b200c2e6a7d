package com.telletix.data.query.expressions;

/**
 * Arithmetic expression.
 * 
 */
public interface IArithmeticExpression extends IBinaryExpression {
	/**
	 * Gets the operator of the expression.
	 * 
	 * @return The operator.
	 */
	Operator getOperator();
}
