/*
 * Min aggregate over double values. accumulate keeps the smaller of the running accumulator and
 * each new value, and the current value is the accumulator as stored. getCountDateTime returns
 * true.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.util.TypeInformation;

public class MinExpression extends AggregateExpression {
    public MinExpression(Expression expression, TypeInformation type, AggregateExpressionStateManager stateManager) {
        super(AggregateType.Min, expression, type, stateManager);
    }

    @Override
    protected void accumulate(double value, AggregateExpressionState state) {
        // When the state count is zero, the incoming value is taken as is. The seed never
        // competes: for inputs 7 then 3 the accumulator becomes 7, then min(7, 3) = 3.
        state.setAccumulator(state.getCount() > 0 ? Math.min(state.getAccumulator(), value) : value);
    }

    @Override
    protected double getDefaultValue() {
        return Double.MAX_VALUE;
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
