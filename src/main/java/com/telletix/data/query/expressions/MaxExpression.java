/*
 * Max aggregate over double values. accumulate keeps the larger of the running accumulator and
 * each new value, and the current value is the accumulator as stored. getCountDateTime returns
 * true.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.util.TypeInformation;

public class MaxExpression extends AggregateExpression {
    public MaxExpression(Expression expression, TypeInformation type, AggregateExpressionStateManager stateManager) {
        super(AggregateType.Max, expression, type, stateManager);
    }

    @Override
    protected void accumulate(double value, AggregateExpressionState state) {
        // When the state count is zero, the incoming value is taken as is. The accumulator's prior
        // contents never compete with the first value: for inputs 3 then 7 it becomes 3, then
        // max(3, 7) = 7.
        state.setAccumulator(state.getCount() > 0 ? Math.max(state.getAccumulator(), value) : value);
    }

    @Override
    protected double getDefaultValue() {
        // Double.MIN_VALUE is the smallest positive double, not the most negative one.
        return Double.MIN_VALUE;
    }

    @Override
    protected double getCurrentValue(AggregateExpressionState state) {
        return state.getAccumulator();
    }

    @Override
    protected boolean getCountDateTime() {
        return true;
    }
}
