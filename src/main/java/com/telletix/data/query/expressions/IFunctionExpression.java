package com.telletix.data.query.expressions;

/**
 * Function expression.
 * 
 */
public interface IFunctionExpression extends IExpression {

	/**
	 * Name of the function.
	 */
	String getName();

	/**
	 * Type of the function.
	 */
	FunctionExpressionType getFunctionType();

	/**
	 * Arguments of the function.
	 */
	Iterable<IExpression> getArgumentExpressions();
}
