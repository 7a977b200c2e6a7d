/*
 * The SUM aggregate. The base class drives the aggregation, and these hooks hand each value to the
 * state, use 0 as the default and read the running total back from the state's accumulator.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.util.TypeInformation;

/**
 * Sum() aggregation function
 */
public class SumExpression extends AggregateExpression {
	public SumExpression(
			Expression expression,
			TypeInformation type,
			AggregateExpressionStateManager stateManager) {
		super(AggregateType.Sum, expression, type, stateManager);
	}

	@Override
	protected void accumulate(double result, AggregateExpressionState state) {
		// Each value is added into the per-group state rather than a field, so one expression can
		// serve many groups.
		state.accumlate(result);
	}

	@Override
	protected double getDefaultValue() {
		return 0;
	}

	@Override
	protected double getCurrentValue(AggregateExpressionState state) {
		return state.getAccumulator();
	}
}
