/*
 * Evaluates a searched CASE per tuple by testing the WHEN clauses in the order given. It returns
 * the result of the first clause whose condition holds, else the ELSE result, else DBNull. The
 * condition test goes through the overridable matches method, so a subclass can change how a
 * clause is chosen and keep the loop and fallback. WhenClause holds one condition and result pair
 * and evaluates to its result only.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.query.DBNull;
import com.telletix.data.query.IToople;
import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.util.Convert;
import com.telletix.data.util.IterableUtils;
import com.telletix.data.util.TypeInformation;

import java.util.List;

/**
 * CASE WHEN condition THEN result ... [ELSE result] END
 */
public class SearchedCaseExpression extends Expression implements ISearchedCaseExpression {
	private final List<WhenClause> whenClauses;
	private final Expression elseExpression;

	public SearchedCaseExpression(Iterable<WhenClause> whenClauses, Expression elseExpression, TypeInformation type) {
		super(type, ExpressionType.SearchCase);
		ArgumentCheck.notNull(whenClauses, "whenClauses");
		// toList always builds a new list, so the clause order and count are fixed here and later
		// changes to the passed sequence have no effect.
		this.whenClauses = IterableUtils.toList(whenClauses);
		// May be null; evaluate then falls back to DBNull.
		this.elseExpression = elseExpression;
	}

	@Override
	public Iterable<? extends IWhenClause> getWhenClauses() {
		return whenClauses;
	}

	@Override
	public IExpression getElseExpression() {
		return elseExpression;
	}

	/**
	 * Tells whether the WHEN part of the clause holds for the tuple.
	 */
	protected boolean matches(WhenClause whenClause, IToople tuple) {
		Object value = whenClause.getWhenExpression().evaluate(tuple);
		// Java null and DBNull both count as not matching, like an unknown result in SQL. Any
		// other value is converted to a boolean.
		return value != null && value != DBNull.Value && Convert.toBoolean(value);
	}

	@Override
	public Object evaluate(IToople tuple) {
		// The first clause that matches wins, so later clauses with overlapping conditions are
		// never evaluated for that tuple.
		for (WhenClause whenClause : whenClauses) {
			if (matches(whenClause, tuple)) {
				return whenClause.evaluate(tuple);
			}
		}
		// With no match and no ELSE the result is DBNull, as in SQL.
		return elseExpression != null ? elseExpression.evaluate(tuple) : DBNull.Value;
	}

	@Override
	public <T> T accept(IQueryExpressionVisitorOfT<T> visitor) {
		return visitor.visit(this);
	}

	@Override
	public void accept(IQueryExpressionVisitor visitor) {
		visitor.visit(this);
	}

	/**
	 * WHEN expression THEN result. Evaluates to the result.
	 */
	public static class WhenClause extends Expression implements IWhenClause {
		private final Expression whenExpression;
		private final Expression resultExpression;

		public WhenClause(Expression whenExpression, Expression resultExpression) {
			// The clause takes its type from the result expression, so the type of a CASE branch
			// is the type of its THEN part.
			super(resultExpression.getType(), ExpressionType.When);
			ArgumentCheck.notNull(whenExpression, "whenExpression");
			this.whenExpression = whenExpression;
			this.resultExpression = resultExpression;
		}

		@Override
		public IExpression getWhenExpression() {
			return whenExpression;
		}

		@Override
		public IExpression getResultExpression() {
			return resultExpression;
		}

		@Override
		public Object evaluate(IToople tuple) {
			// Only the result is evaluated here. The condition is tested by the enclosing case
			// expression before this is called.
			return resultExpression.evaluate(tuple);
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
}
