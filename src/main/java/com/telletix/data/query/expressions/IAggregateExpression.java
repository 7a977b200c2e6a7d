package com.telletix.data.query.expressions;

/**
 * Aggregate expression.
 * 
 */
public interface IAggregateExpression extends IExpression {
	
	/**
	 * Gets the aggregate type.
	 * @return Type of the aggregate.
	 */
	AggregateType getAggregateType();

	/**
	 * Gets the argument.
	 * @return Argument.
	 */
	IExpression getArgument();
}
