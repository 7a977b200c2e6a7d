/*
 * Joins expressions into one comma-separated string by rendering each item passed to invoke
 * through a string-producing visitor; callers invoke it once per item and then read toString.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.util.Action;

public class ExpressionStringAppenderAction<T extends IExpression> implements Action<T> {
	boolean	first = true;
	StringBuilder builder = new StringBuilder();
	IQueryExpressionVisitorOfT<String> visitor;

	ExpressionStringAppenderAction(IQueryExpressionVisitorOfT<String> visitor) {
		this.visitor = visitor;
	}

	@Override
	public void invoke(IExpression item) {
		// The separator goes before every item except the first, so three items render as "a, b,
		// c".
		if (!first) {
			builder.append(", ");
		}
		builder.append(item.accept(visitor));
		first = false;
	}

	@Override
	public String toString() {
		return builder.toString();
	}
}
