/*
 * Evaluates the SQL Floor function on its single argument. The argument is read as a BigDecimal,
 * rounded toward negative infinity to scale zero, and then converted to the declared result type.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.query.DBNull;
import com.telletix.data.query.IToople;
import com.telletix.data.util.Convert;
import com.telletix.data.util.TypeInformation;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Represents call of the Floor SQL function.
 * 
 */
public class FloorFunctionExpression extends BaseFunctionExpression {
	/**
	 * @param inputExpression
	 *            Argument for type of function call.
	 * @param resultType
	 *            Type of the result.
	 */
	public FloorFunctionExpression(IExpression inputExpression, TypeInformation resultType) {
		super(FunctionExpressionType.Floor, resultType, inputExpression);
		if (inputExpression == null) {
			throw new ArgumentNullException("inputExpression");
		}
	}

	@Override
	public String getName() {
		return "Floor";
	}

	@Override
	public Object evaluate(IToople tuple) {
		Object input = _argumentExpressions.get(0).evaluate(tuple, BigDecimal.class);
		// A DBNull argument yields DBNull before the cast to BigDecimal is reached.
		if (input == DBNull.Value) {
			return DBNull.Value;
		}
		BigDecimal value = (BigDecimal)input;
		// FLOOR rounds toward negative infinity, so -2.5 becomes -3 and 2.7 becomes 2 before the
		// type conversion.
		return Convert.changeType(value.setScale(0, RoundingMode.FLOOR), super.getType().getClrType());
	}
}
