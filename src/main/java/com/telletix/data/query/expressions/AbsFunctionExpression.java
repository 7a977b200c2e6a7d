/*
 * Computes the absolute value of its single argument expression for a tuple. The constructor
 * passes the argument to the base class, and evaluate later reads it back as the first argument. A
 * database null is returned unchanged, and accept dispatches to either visitor.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.query.DBNull;
import com.telletix.data.query.IToople;
import com.telletix.data.util.Convert;
import com.telletix.data.util.TypeInformation;

import java.math.BigDecimal;

public class AbsFunctionExpression extends BaseFunctionExpression {

	/**
	 * Creates an instance of the AbsFunctionExpression class.
	 * @param inputValue
	 * @param resultType
	 */
	public AbsFunctionExpression(IExpression inputValue, TypeInformation resultType) {
		super(FunctionExpressionType.Abs, resultType, inputValue);
		if (inputValue == null) {
			throw new ArgumentNullException("inputValue");
		}
	}

	/* (non-Javadoc)
	* @see com.telletix.data.query.expressions.BaseFunctionExpression#getName()
	*/
	@Override
	public String getName() {
		return "Abs";
	}

	@Override
	public Object evaluate(IToople toople) {
		Object input = _argumentExpressions.get(0).evaluate(toople);
		if (input == DBNull.Value) {
			return DBNull.Value;
		}
		BigDecimal value = Convert.toDecimal(input);
		// The absolute value is taken on the double form of the decimal, so -2.5 yields 2.5, which
		// is then converted to the result type's runtime class.
		return Convert.changeType(Math.abs(value.doubleValue()), getType().getClrType());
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
