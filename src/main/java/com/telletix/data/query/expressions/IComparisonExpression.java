package com.telletix.data.query.expressions;

/**
 * Comparison expression.
 *
 */
public interface IComparisonExpression extends IBinaryExpression {
	
	/**
	 * Gets the operator of the expression.
	 * 
	 * @return The operator.
	 */
	ComparisonKind getOperator();
}
