package com.telletix.data.query.expressions;

/**
 * Expression that has left-hand and right-hand operands.
 * 
 */
public interface IBinaryExpression extends IExpression {
	/**
     * Gets the left operand.
	 * 
	 * @return The left operand.
	 */
	IExpression getLeftOperand();

	/**
	 * Gets the right operand.
	 * 
	 * @return The right operand.
	 */
	IExpression getRightOperand();
}
