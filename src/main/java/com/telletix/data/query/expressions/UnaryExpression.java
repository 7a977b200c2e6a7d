/*
 * Evaluates one-operand operators per tuple. The null tests and logical NOT always give a boolean,
 * while negation and bitwise NOT propagate null as DBNull and convert their result to the
 * expression's declared type.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.InvalidOperationException;
import com.telletix.data.query.DBNull;
import com.telletix.data.query.IToople;
import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.util.Convert;
import com.telletix.data.util.TypeInformation;

/**
 * Unary expression: negation, bitwise not, logical not, IS NULL and IS NOT NULL.
 */
public class UnaryExpression extends Expression implements IUnaryExpression {
	private final UnaryOperator op;
	private final Expression operand;

	public UnaryExpression(UnaryOperator op, Expression operand, TypeInformation type) {
		super(type, ExpressionType.Unary);
		ArgumentCheck.notNull(operand, "operand");
		this.op = op;
		this.operand = operand;
	}

	@Override
	public UnaryOperator getOperator() {
		return op;
	}

	@Override
	public IExpression getOperand() {
		return operand;
	}

	@Override
	public Object evaluate(IToople tuple) {
		Object value = operand.evaluate(tuple);
		// Java null and DBNull count alike as null.
		boolean isNull = value == null || value == DBNull.Value;

		// These operators are handled before the null check, so IS NULL and IS NOT NULL give true
		// or false for a null operand. NOT passes even a null operand to Convert.toBoolean.
		switch (op) {
		case IsNull:
			return isNull;
		case IsNotNull:
			return !isNull;
		case Not:
			return !Convert.toBoolean(value);
		default:
			break;
		}

		// Only Negate and BitwizeNot reach here, and both yield DBNull for a null operand.
		if (isNull) {
			return DBNull.Value;
		}

		switch (op) {
		case Negate:
			// Negation is done on a decimal and converted back, so 5 as an integer type gives -5
			// of that type.
			return Convert.changeType(Convert.toDecimal(value).negate(), getType().getClrType());
		case BitwizeNot:
			// The complement is taken on 64 bits and then converted, so ~5 gives -6.
			return Convert.changeType(~Convert.toInt64(value), getType().getClrType());
		default:
			// Any operator not listed in either switch ends here.
			throw new InvalidOperationException("unsupported expression");
		}
	}

	@Override
	public String toString() {
		switch (op) {
		case Negate:
			return "-" + operand;
		case BitwizeNot:
			return "~" + operand;
		case Not:
			return "NOT " + operand;
		case IsNull:
			return operand + " IS NULL";
		// Every operator not matched above prints as IS NOT NULL.
		default:
			return operand + " IS NOT NULL";
		}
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
