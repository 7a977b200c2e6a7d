/*
 * Rounds a single numeric argument up toward positive infinity and returns it in the declared
 * result type. The argument is evaluated against the row and DBNull passes through unchanged.
 * Other values are converted to a decimal, then to a double, before Math.ceil is applied.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.query.DBNull;
import com.telletix.data.query.IToople;
import com.telletix.data.util.Convert;
import com.telletix.data.util.TypeInformation;

import java.math.BigDecimal;

/**
 * Returns the rounded-up value for the given number
 */
public class CeilingFunctionExpression extends BaseFunctionExpression {
	public CeilingFunctionExpression(IExpression inputExpression, TypeInformation resultType) {
		super(FunctionExpressionType.Ceiling, resultType, inputExpression);
		if (inputExpression == null) {
			throw new ArgumentNullException("inputExpression");
		}
	}

	@Override
	public String getName() {
		return "Ceiling";
	}

	@Override
	public Object evaluate(IToople row) {
		Object input = _argumentExpressions.get(0).evaluate(row);
		if (input == DBNull.Value) {
			return DBNull.Value;
		}
		BigDecimal convertedValue = Convert.toDecimal(input);
		// For example, 2.1 becomes 3.0 and -2.1 becomes -2.0, before conversion to the result
		// type's runtime class.
		return Convert.changeType(Math.ceil(convertedValue.doubleValue()), getType().getClrType());
	}

	@Override
	public <T> T accept(IQueryExpressionVisitorOfT<T> visitor) {
		return visitor.visit(this);
	}

	@Override
	public void accept(IQueryExpressionVisitor visitor) {
		visitor.visit(this);
	}
}
