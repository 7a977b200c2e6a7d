package com.telletix.data.query.expressions;

import com.telletix.data.query.DBNull;
import com.telletix.data.query.IToople;
import com.telletix.data.util.TypeInformation;

/**
 * Count() aggregation function
 */
public class CountExpression extends AggregateExpression {
	private final boolean distinct;

	public CountExpression(
			Expression expression,
			TypeInformation type,
			AggregateExpressionStateManager stateManager,
			boolean distinct) {
		super(AggregateType.Count, expression, type, stateManager);
		this.distinct = distinct;
	}

	@Override
	public Object evaluate(IToople row) {
		final AggregateExpressionState state = getState();
		if (state.getSkipInputEvaluation()) {
			// count is already calculated
			return this.getValue();
		}

		final Object result = this.expression.evaluate(row);
		if (result != DBNull.Value && result != null && (!distinct || state.getValues().add(result))) {
			state.incrementCount();
		}
		return this.getValue();
	}

	@Override
	public void clear() {
		super.clear();
		getState().getValues().clear();
	}

	@Override
	protected void accumulate(double result, AggregateExpressionState state) {
		// Accumulate method is not needed, since
		// the count expression evaluates its input (above).
		// This means it actually contains all data stored in the state.
	}

	@Override
	protected double getDefaultValue() {
		return 0;
	}

	@Override
	protected double getCurrentValue(AggregateExpressionState state) {
		return state.getCount();
	}

	@Override
	protected boolean isCurrentValueAvailable(AggregateExpressionState state) {
		// current value is available at any time for count.
		return true;
	}

	@Override
	public Object emptyAggregationValue() {
		return 0;
	}

}
