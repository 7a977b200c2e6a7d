/*
 * Uppercases the string form of a per-row value and returns DBNull for a DBNull input.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.query.DBNull;
import com.telletix.data.query.IToople;
import com.telletix.data.util.TypeInformation;

/**
 * Returns the uppercase version of the given string.
 */
public class ToUpperFunctionExpression extends BaseFunctionExpression {
	public ToUpperFunctionExpression(IExpression inputExpression) {
		super(FunctionExpressionType.ToUpper, TypeInformation.String, inputExpression);
		if (inputExpression == null) {
			throw new ArgumentNullException("inputExpression");
		}
	}

	@Override
	public String getName() {
		return "ToUpper";
	}

	@Override
	public Object evaluate(IToople row) {
		Object value = _argumentExpressions.get(0).evaluate(row);
		if (value == DBNull.Value) {
			return DBNull.Value;
		}
		// toUpperCase with no argument uses the default locale, so results for some letters depend
		// on where the code runs.
		return value.toString().toUpperCase();
	}
}
