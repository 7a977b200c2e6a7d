/*
 * Rounds a number to a digit count, both computed per row by argument expressions, and converts
 * the result to the expression's declared type. Rounding is half-up on a decimal, so ties go away
 * from zero.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.query.DBNull;
import com.telletix.data.query.IToople;
import com.telletix.data.util.Convert;
import com.telletix.data.util.TypeInformation;

import java.math.RoundingMode;

/**
 * Rounds the given number to the given count of decimal digits.
 */
public class RoundFunctionExpression extends BaseFunctionExpression {
	public RoundFunctionExpression(IExpression inputExpression, IExpression digitsExpression, TypeInformation resultType) {
		super(FunctionExpressionType.Round, resultType, inputExpression, digitsExpression);
		// Java runs the super call first, so these checks happen only after the base has stored
		// the arguments; a null argument still fails construction.
		if (inputExpression == null) {
			throw new ArgumentNullException("inputExpression");
		}
		if (digitsExpression == null) {
			throw new ArgumentNullException("digitsExpression");
		}
	}

	@Override
	public String getName() {
		return "Round";
	}

	@Override
	public Object evaluate(IToople row) {
		Object value = _argumentExpressions.get(0).evaluate(row);
		Object digits = _argumentExpressions.get(1).evaluate(row);
		// A DBNull in either argument gives DBNull, as in SQL.
		if (value == DBNull.Value || digits == DBNull.Value) {
			return DBNull.Value;
		}
		// setScale with HALF_UP turns 2.345 with 2 digits into 2.35 and -2.5 with 0 digits into
		// -3. A negative digit count rounds left of the point, so 1234 with -1 digits becomes
		// 1230.
		return Convert.changeType(Convert.toDecimal(value).setScale(Convert.toInt32(digits), RoundingMode.HALF_UP), getType().getClrType());
	}
}
