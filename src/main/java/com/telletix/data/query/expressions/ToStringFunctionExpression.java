/*
 * Converts a per-row value to its string form with toString and returns DBNull for a DBNull input.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.query.DBNull;
import com.telletix.data.query.IToople;
import com.telletix.data.util.TypeInformation;

/**
 * Converts the given value to a string.
 */
public class ToStringFunctionExpression extends BaseFunctionExpression {
	public ToStringFunctionExpression(IExpression inputExpression) {
		super(FunctionExpressionType.ToString, TypeInformation.String, inputExpression);
		if (inputExpression == null) {
			throw new ArgumentNullException("inputExpression");
		}
	}

	@Override
	public String getName() {
		return "ToString";
	}

	@Override
	public Object evaluate(IToople row) {
		Object value = _argumentExpressions.get(0).evaluate(row);
		if (value == DBNull.Value) {
			return DBNull.Value;
		}
		// The text is whatever toString of the value's class produces, so formats of numbers and
		// dates follow those classes.
		return value.toString();
	}
}
