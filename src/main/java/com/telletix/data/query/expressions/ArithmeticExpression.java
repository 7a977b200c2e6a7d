/*
 * Evaluates one binary arithmetic operator over two sub-expressions for a tuple and yields DBNull
 * if either operand is DBNull. Add joins the operands as strings when both declared types are
 * String. Every other case converts both values to BigDecimal, applies the operator, and converts
 * the result to this expression's declared type. toString renders the expression in infix form.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.InvalidOperationException;
import com.telletix.data.query.DBNull;
import com.telletix.data.query.IToople;
import com.telletix.data.util.Convert;
import com.telletix.data.util.TypeInformation;

import java.math.MathContext;

/**
 * Arithmetic expression.
 * 
 */
public class ArithmeticExpression extends BinaryExpression implements IArithmeticExpression {
	private final Operator op;
	
	/**
	 * toString picks a symbol by op.getValue(), so each operator's value must equal its index in
	 * this array.
	 */
	private static final char[] operatorsSymbols = new char[] { '+', '-', '*', '/', '%'};

	public ArithmeticExpression(Operator op, Expression lhs, Expression rhs, TypeInformation type) {
		super(ExpressionType.Arithmetic, lhs, rhs, type);
		this.op = op;
	}

	@Override
	public Object evaluate(IToople tuple) {
		if (tuple == null) {
			throw new ArgumentNullException("tuple");
		}

		Object lhsValue = this.lhs.evaluate(tuple);
		Object rhsValue = this.rhs.evaluate(tuple);

		if ((lhsValue == DBNull.Value) || (rhsValue == DBNull.Value)) {
			return DBNull.Value;
		}

		switch (this.op) {
		case Add:
			// Concatenation needs both declared types to be String; a String mixed with a number
			// goes through decimal conversion instead.
			if (this.lhs.getType() == TypeInformation.String && this.rhs.getType() == TypeInformation.String) {
				return ((String)lhsValue).concat((String)rhsValue);
			} else {
				return Convert.changeType(Convert.toDecimal(lhsValue).add(Convert.toDecimal(rhsValue)), super.getType().getClrType());
			}
		case Sub:
			return Convert.changeType(Convert.toDecimal(lhsValue).subtract(Convert.toDecimal(rhsValue)), super.getType().getClrType());
		case Mult:
			return Convert.changeType(Convert.toDecimal(lhsValue).multiply(Convert.toDecimal(rhsValue)), super.getType().getClrType());
		// A zero divisor makes BigDecimal.divide throw an ArithmeticException rather than return a
		// value.
		case Div:
			// bounded precision so non-terminating quotients (e.g. 1/3) do not throw
			return Convert.changeType(Convert.toDecimal(lhsValue).divide(Convert.toDecimal(rhsValue), MathContext.DECIMAL128), super.getType().getClrType());
		// BigDecimal.remainder keeps the dividend's sign, so -7 % 3 gives -1.
		case Mod:
			return Convert.changeType(Convert.toDecimal(lhsValue).remainder(Convert.toDecimal(rhsValue)), super.getType().getClrType());
		default:
			throw new InvalidOperationException("unsupported expression");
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

	@Override
	public Operator getOperator() {
		return op;
	}

	@Override
	public String toString() {
		return String.format("%s %c %s", lhs.toString(), operatorsSymbols[op.getValue()], rhs.toString());
	}
}
