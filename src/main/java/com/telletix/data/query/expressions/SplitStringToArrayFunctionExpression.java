/*
 * Splits the string form of a per-row value into an array at a fixed separator string, and passes
 * DBNull through unchanged.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.query.DBNull;
import com.telletix.data.query.IToople;
import com.telletix.data.util.TypeInformation;

import org.apache.commons.lang.StringUtils;

/**
 * Splits the given string into an array at Constants.SplitStringToArrayFunctionSeparator.
 */
public class SplitStringToArrayFunctionExpression extends BaseFunctionExpression {
	public SplitStringToArrayFunctionExpression(IExpression inputExpression, TypeInformation resultType) {
		super(FunctionExpressionType.SplitStringToArray, resultType, inputExpression);
		// Runs after the base constructor has stored the argument, since the super call has to
		// come first.
		if (inputExpression == null) {
			throw new ArgumentNullException("inputExpression");
		}
	}

	@Override
	public String getName() {
		return "SplitStringToArray";
	}

	@Override
	public Object evaluate(IToople row) {
		Object value = _argumentExpressions.get(0).evaluate(row);
		if (value == DBNull.Value) {
			return DBNull.Value;
		}
		// splitByWholeSeparator matches the separator as a whole string, not as a set of
		// characters. Adjacent separators count as one, and an empty input gives an empty array.
		return StringUtils.splitByWholeSeparator(value.toString(), Constants.SplitStringToArrayFunctionSeparator);
	}
}
