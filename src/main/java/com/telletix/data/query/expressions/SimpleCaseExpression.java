/*
 * Evaluates CASE input WHEN value by reusing the searched-case loop and fallback. Only the clause
 * test is replaced: each WHEN value is compared for equality with the input expression. For
 * example, CASE x WHEN 1 THEN 'a' picks 'a' when x equals 1.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.query.IToople;
import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.util.TypeInformation;

/**
 * CASE input WHEN value THEN result ... [ELSE result] END
 */
public class SimpleCaseExpression extends SearchedCaseExpression implements ISimpleCaseExpression {
	private final Expression inputExpression;

	public SimpleCaseExpression(Expression inputExpression, Iterable<WhenClause> whenClauses, Expression elseExpression, TypeInformation type) {
		// The base constructor copies the clauses first. The input is checked only afterwards,
		// because the super call has to come first.
		super(whenClauses, elseExpression, type);
		ArgumentCheck.notNull(inputExpression, "inputExpression");
		this.inputExpression = inputExpression;
	}

	@Override
	public IExpression getInputExpression() {
		return inputExpression;
	}

	@Override
	protected boolean matches(WhenClause whenClause, IToople tuple) {
		// A new equality comparison is built for each clause tested, so the input is evaluated
		// again for every clause tried on a tuple. The WHEN expression is cast to Expression, so
		// it has to be one.
		return (Boolean) new ComparisonExpression(ComparisonKind.Equal, inputExpression, (Expression) whenClause.getWhenExpression()).evaluate(tuple);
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
