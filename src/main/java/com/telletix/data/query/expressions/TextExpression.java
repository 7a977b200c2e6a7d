/*
 * Evaluates LIKE and NOT LIKE by turning the SQL pattern into a case-insensitive regular
 * expression that must match the whole string. The compiled pattern is cached on the instance and
 * rebuilt only when the pattern text changes between evaluations. This makes the expression
 * stateful across calls.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.query.DBNull;
import com.telletix.data.query.IToople;
import com.telletix.data.util.TypeInformation;

import java.util.regex.Pattern;

/**
 * Text search expression (LIKE, NOT LIKE) with the SQL wildcards %, _ and [...].
 */
public class TextExpression extends BinaryExpression implements ITextExpression {
	private final TextOperator op;
	/**
	 * The pattern text the cached regex was built from. It is compared on each evaluation to skip
	 * compiling again.
	 */
	private String lastPattern;
	private Pattern lastRegex;

	public TextExpression(TextOperator op, Expression lhs, Expression rhs) {
		super(ExpressionType.Text, lhs, rhs, TypeInformation.Boolean);
		this.op = op;
	}

	@Override
	public TextOperator getOperator() {
		return op;
	}

	@Override
	public Object evaluate(IToople tuple) {
		Object lhsValue = lhs.evaluate(tuple);
		Object rhsValue = rhs.evaluate(tuple);

		// A null or DBNull on either side gives false for both LIKE and NOT LIKE, so NOT LIKE does
		// not match nulls either.
		if (lhsValue == null || rhsValue == null || lhsValue == DBNull.Value || rhsValue == DBNull.Value) {
			return false;
		}

		String pattern = rhsValue.toString();
		// Recompiling only on change keeps a constant pattern to one compile for all rows.
		if (!pattern.equals(lastPattern)) {
			lastRegex = toRegex(pattern);
			lastPattern = pattern;
		}

		boolean matches = lastRegex.matcher(lhsValue.toString()).matches();
		return op == TextOperator.Like ? matches : !matches;
	}

	private static Pattern toRegex(String pattern) {
		StringBuilder regex = new StringBuilder();
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			// The index of the ']' that closes a '[' here, or -1.
			int close = c == '[' ? pattern.indexOf(']', i + 1) : -1;
			if (c == '%') {
				regex.append(".*");
			} else if (c == '_') {
				regex.append('.');
			} else if (close > i + 1) {
				// Backslash and '[' are escaped to stay literal inside the set. Other characters
				// pass through, so [a-c] and [^a] keep their regex meaning.
				String set = pattern.substring(i + 1, close).replace("\\", "\\\\").replace("[", "\\[");
				regex.append('[').append(set).append(']');
				i = close;
			} else {
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		// DOTALL lets % and _ match line breaks. For example, 'a_c%' becomes a . c .* and matches
		// "ABCdef".
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL);
	}

	@Override
	public String toString() {
		return String.format("%s %s %s", lhs.toString(), op == TextOperator.Like ? "LIKE" : "NOT LIKE", rhs.toString());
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
