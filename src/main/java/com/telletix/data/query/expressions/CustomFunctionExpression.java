/*
 * Wraps another function expression, copying its result type and arguments at construction but
 * reporting its kind as Custom; evaluation and the name are both delegated to the wrapped
 * expression.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.query.IToople;
import com.telletix.data.util.IterableUtils;

/**
 * Expression that wraps another function expression
 */
class CustomFunctionExpression extends BaseFunctionExpression {
    private final IFunctionExpression _expr;

    public CustomFunctionExpression(IFunctionExpression expr) {
		super(FunctionExpressionType.Custom, expr.getType(), IterableUtils.toArray(expr.getArgumentExpressions(), IExpression.class));
        	this._expr = expr;

    }

    @Override
    public Object evaluate(IToople row) {
        return _expr.evaluate(row);
    }

    @Override
    public String getName() {
        return _expr.getName();
    }

}
