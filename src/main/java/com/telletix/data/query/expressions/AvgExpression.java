/*
 * Averages a numeric expression over a group: each value is added to the shared state's
 * accumulator, and the current value is that accumulator divided by the state's count.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.util.TypeInformation;

/**
 * Avg() aggregation function
 */
public class AvgExpression extends AggregateExpression {
	public AvgExpression(
			Expression expression,
			TypeInformation type,
			AggregateExpressionStateManager stateManager) {
		super(AggregateType.Avg, expression, type, stateManager);
	}

	@Override
	protected void accumulate(double result, AggregateExpressionState state) {
		state.accumlate(result);
	}

	@Override
	protected double getDefaultValue() {
		return 0;
	}

	@Override
	protected double getCurrentValue(AggregateExpressionState state) {
		// For example, an accumulator of 10 over a count of 4 gives 2.5.
		return state.getAccumulator() / state.getCount();
	}
}
