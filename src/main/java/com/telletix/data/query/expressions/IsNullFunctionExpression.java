/*
 * Function node that returns its input expression's value, or evaluates and returns the
 * replacement when that value is DBNull.Value. The two arguments live in the base argument list in
 * order, input at index 0 and replacement at index 1, and the getters read those slots.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.query.DBNull;
import com.telletix.data.query.IToople;
import com.telletix.data.util.TypeInformation;

public class IsNullFunctionExpression extends BaseFunctionExpression {
    public IsNullFunctionExpression(IExpression inputExpression, IExpression replacementExpression, TypeInformation targetType) {
        super(FunctionExpressionType.IsNull, targetType, inputExpression, replacementExpression);

        // Both arguments are required; null raises ArgumentNullException, though only after the
        // base constructor has already run with it.
        if (inputExpression == null) {
            throw new ArgumentNullException("inputExpression");
        }

        if (replacementExpression == null) {
            throw new ArgumentNullException("replacementExpression");
        }
    }

    @Override
    public String getName() {
        return "IsNull";
    }

    public IExpression getInput() {
        return _argumentExpressions.get(0);
    }

    public IExpression getReplacement() {
        return _argumentExpressions.get(1);
    }

    @Override
    public Object evaluate(IToople tuple) {
        Object value = getInput().evaluate(tuple);
        // Reference comparison against the DBNull.Value singleton. The replacement is evaluated
        // only on that match, so a non-null input never triggers it, and a Java null from the
        // input is returned unchanged.
        if (value == DBNull.Value) {
            value = getReplacement().evaluate(tuple);
        }
        return value;
    }
}
