/*
 * Rewrites a SWQL expression tree by walking it with a ParseTreeDuplicator subclass that overrides
 * only the entity-expression visit, handing each such node to a caller-supplied function. Other
 * node kinds go through the inherited visits.
 */
package com.telletix.data.query.optimizer;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.query.swql.ParseTreeDuplicator;
import com.telletix.data.swql.ast.EntityExpression;
import com.telletix.data.swql.ast.SwqlExpression;
import com.telletix.data.util.Func;

class EntityExpressionRewriter extends ParseTreeDuplicator {

	private final Func<EntityExpression, EntityExpression> replacementFunc;

	/**
	 * The constructor is private, so callers must go through rewriteExpression, which rejects null
	 * arguments first.
	 */
	private EntityExpressionRewriter(Func<EntityExpression, EntityExpression> replacementFunc) {
		this.replacementFunc = replacementFunc;
	}

	@Override
	public SwqlExpression visit(EntityExpression entityExpression) {
		// Whatever the function returns stands in place of the visited entity expression.
		// Returning the argument leaves it unchanged.
		return replacementFunc.process(entityExpression);
	}

	public static SwqlExpression rewriteExpression(SwqlExpression expression,
			Func<EntityExpression, EntityExpression> replacementFunc) {
		if (expression == null)
			throw new ArgumentNullException("expression");
		if (replacementFunc == null)
			throw new ArgumentNullException("replacementFunc");

		EntityExpressionRewriter rewriter = new EntityExpressionRewriter(replacementFunc);
		return expression.accept(rewriter);
	}
}
