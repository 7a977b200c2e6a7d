/*
 * Represents a SWQL HAVING clause as a node that wraps one binary condition, which may be absent.
 * When the condition is null, isDefined reports false, writeTo emits nothing and referencesEntity
 * falls back to the base check. Equality compares the base state and the wrapped condition, and
 * two null conditions count as equal. Visitors are dispatched through the two accept overloads.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.IBinaryExpression;
import com.telletix.data.swql.IHavingExpression;
import com.telletix.data.swql.ISwqlExpressionVisitor;
import com.telletix.data.swql.ISwqlExpressionVisitorOfT;

import java.io.IOException;
import java.io.Writer;

public class HavingExpression extends SwqlExpression implements
		IHavingExpression {
	
	/**
	 * Null when the query has no HAVING clause, so every member below checks for null before using
	 * it.
	 */
	private final BinaryExpression _expression;

	@Override
	public boolean isDefined() {
		return _expression != null;
	}

	/**
	 * Package-level constructor that builds an empty clause, for which isDefined returns false.
	 */
	HavingExpression() {
		this(null);
	}

	@Override
	public IBinaryExpression getExpression() {
		return _expression;
	}

	public HavingExpression(BinaryExpression expr) {
		super(ExpressionKind.Having);
		_expression = expr;
	}

	@Override
	public boolean referencesEntity(String path) {
		if (_expression != null) {
			if (_expression.referencesEntity(path)) {
				return true;
			}
		}

		return super.referencesEntity(path);
	}

	@Override
	public void writeTo(Writer writer) throws IOException {
		// An empty clause writes nothing at all, not even the keyword, so callers can write it
		// without checking isDefined first.
		if (_expression != null) {
			writer.write("HAVING ");
			_expression.writeTo(writer);
		}
	}
	

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;

		HavingExpression expr = obj instanceof HavingExpression ? (HavingExpression) obj
				: null;
		if (expr == null)
			return false;

		return super.equals(expr)
				&& (_expression != null ? _expression.equals(expr._expression)
						: expr._expression == null);
	}

	@Override
	public int hashCode() {
		return (_expression != null ? _expression.hashCode() : 0);
	}
	
	@Override
	public void accept(ISwqlExpressionVisitor visitor) {
	    if (visitor == null) {
	        throw new ArgumentNullException("visitor");
	    }

	    visitor.visit(this);
	}
	
	@Override
	public <T> T accept(ISwqlExpressionVisitorOfT<T> visitor) {
	    if (visitor == null) {
	        throw new ArgumentNullException("visitor");
	    }

	    return visitor.visit(this);
	}
}
