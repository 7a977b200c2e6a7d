/*
 * Joins the string forms of two or more argument expressions, each evaluated in order against the
 * same row, into a single string result.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.query.DBNull;
import com.telletix.data.query.IToople;
import com.telletix.data.swql.SWQLSyntaxException;
import com.telletix.data.util.TypeInformation;

/**
 * Concatenates the string representations of the passed arguments
 */
public class ConcatFunctionExpression extends BaseFunctionExpression {
	public ConcatFunctionExpression(IExpression[] inputExpression) {
		super(FunctionExpressionType.Concat, TypeInformation.String, inputExpression);
		// Fewer than two arguments is a syntax error; with two or more, any null entry is
		// rejected.
		if (inputExpression.length > 1) {
			for (IExpression expr : inputExpression) {
				if (expr == null) {
					throw new ArgumentNullException("inputExpression");
				}
			}
		} else {
			throw new SWQLSyntaxException("Concat requires at least two arguments.");
		}
	}

	@Override
	public String getName() {
		return "Concat";
	}

	@Override
	public Object evaluate(IToople row) {
		StringBuilder builder = new StringBuilder();
		for (IExpression expr : this._argumentExpressions) {
			Object singleValue = expr.evaluate(row);

			// DBNull values are skipped rather than printed, so "a", DBNull, "b" yields "ab", and
			// input that is all DBNull yields an empty string.
			if (singleValue != DBNull.Value) {
				builder.append(singleValue.toString());
			}
		}
		return builder.toString();
	}
}
