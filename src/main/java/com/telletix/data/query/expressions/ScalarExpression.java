/*
 * A constant that evaluates to the same stored value for every tuple. getValue, getRawValue and
 * evaluate all return that value, and both accept methods send the visitor to the visit overload
 * for scalars.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.query.IToople;
import com.telletix.data.util.TypeInformation;

/**
 * Constant value.
 */
public class ScalarExpression<T> extends Expression implements IScalarExpression<T> {
	private final T value;

	public ScalarExpression(T value, TypeInformation type) {
		super(type, ExpressionType.Scalar);
		this.value = value;
	}

	@Override
	public T getValue() {
		return value;
	}

	@Override
	public Object getRawValue() {
		return value;
	}

	@Override
	public Object evaluate(IToople tuple) {
		return value;
	}

	@Override
	public String toString() {
		// String.valueOf prints "null" for a null constant, so printing never throws.
		return String.valueOf(value);
	}

	@Override
	public <TResult> TResult accept(IQueryExpressionVisitorOfT<TResult> visitor) {
		return visitor.visit(this);
	}

	@Override
	public void accept(IQueryExpressionVisitor visitor) {
		visitor.visit(this);
	}
}
