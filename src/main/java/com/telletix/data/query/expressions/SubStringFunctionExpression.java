/*
 * Takes part of a string given a 1-based start and a length, all three computed per row. It
 * returns DBNull if any argument is DBNull, and clamps the bounds so that out-of-range values give
 * a shorter or empty string instead of an error.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.query.DBNull;
import com.telletix.data.query.IToople;
import com.telletix.data.util.Convert;
import com.telletix.data.util.TypeInformation;

/**
 * SubString(input, start, length): the part of input of the given length from the 1-based start index.
 */
public class SubStringFunctionExpression extends BaseFunctionExpression {
	public SubStringFunctionExpression(IExpression inputExpression, IExpression startExpression, IExpression lengthExpression) {
		super(FunctionExpressionType.SubString, TypeInformation.String, inputExpression, startExpression, lengthExpression);
		if (inputExpression == null) {
			throw new ArgumentNullException("inputExpression");
		}
		if (startExpression == null) {
			throw new ArgumentNullException("startExpression");
		}
		if (lengthExpression == null) {
			throw new ArgumentNullException("lengthExpression");
		}
	}

	@Override
	public String getName() {
		return "SubString";
	}

	@Override
	public Object evaluate(IToople row) {
		Object value = _argumentExpressions.get(0).evaluate(row);
		Object start = _argumentExpressions.get(1).evaluate(row);
		Object length = _argumentExpressions.get(2).evaluate(row);
		if (value == DBNull.Value || start == DBNull.Value || length == DBNull.Value) {
			return DBNull.Value;
		}
		String text = value.toString();
		// Converts the 1-based start to a 0-based index.
		int first = Convert.toInt32(start) - 1;
		// Clamps begin to [0, length of text].
		int begin = Math.min(Math.max(first, 0), text.length());
		// Clamps end to [begin, length of text], so a negative length gives an empty string. For
		// "hello": start 2 and length 3 give "ell"; start 0 and length 3 give begin 0 and end 2,
		// so "he"; start 10 gives "".
		int end = Math.min(Math.max(first + Convert.toInt32(length), begin), text.length());
		return text.substring(begin, end);
	}
}
