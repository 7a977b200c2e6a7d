/*
 * Prunes a SWQL expression tree so that it keeps only property references whose parent entity
 * alias is in the target set (include) or not in it (exclude). The static filter overloads build a
 * HashSet of aliases, then start the visitor at the root. Each visit returns the original node, a
 * rebuilt node, or null to drop it, and parent nodes rebuild themselves from their children's
 * results. DateTime constants are rewritten as ISO offset strings, and ToUtc calls are unwrapped.
 */
package com.telletix.data.query.optimizer;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.ValueType;
import com.telletix.data.swql.ast.BinaryExpression;
import com.telletix.data.swql.ast.ConstantExpression;
import com.telletix.data.swql.ast.DefaultSwqlExpressionVisitorOfT;
import com.telletix.data.swql.ast.EntityExpression;
import com.telletix.data.swql.ast.FunctionCallExpression;
import com.telletix.data.swql.ast.SelectStatement;
import com.telletix.data.swql.ast.SwqlExpression;
import com.telletix.data.swql.ast.UnaryExpression;
import com.telletix.data.util.DateTimeHelper;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import org.apache.commons.lang.StringUtils;

/**
 * Filters an expression given inclusion criteria. If include is true, filters all expressions except those that are in targetRefs. If include is false, filters all
 * expressions that are in targetRefs.
 */
class ExpressionFilter extends DefaultSwqlExpressionVisitorOfT<SwqlExpression> {

	private final HashSet<String> _targetRefs;

	private final boolean _include;

	protected ExpressionFilter(HashSet<String> targetRefs, boolean include) {
		_targetRefs = targetRefs;
		_include = include;
	}

	public static <T> T filter(SwqlExpression expression, boolean include, Collection<String> targetRefs) {
		if (targetRefs == null)
			throw new ArgumentNullException("targetRefs");

		// The null check comes first because copying a null collection into a HashSet would
		// otherwise throw a bare NullPointerException.
		return filter(expression, include, new HashSet<String>(targetRefs));
	}

	public static <T> T filter(SwqlExpression expression, boolean include, String... targetRefs) {
		return filter(expression, include, Arrays.asList(targetRefs));
	}

	public static <T> T filter(SwqlExpression expression, boolean include, HashSet<String> targetRefs) {
		if (expression == null)
			throw new ArgumentNullException("expression");
		if (targetRefs == null)
			throw new ArgumentNullException("targetRefs");

		ExpressionFilter filter = new ExpressionFilter(targetRefs, include);
		SwqlExpression result = expression.accept(filter);
		// The cast is unchecked, so the caller picks T. The result is null when the whole
		// expression was dropped.
		return (T) result;
	}

	@Override
	public SwqlExpression visit(EntityExpression entityExpression) {
		// An entity expression without a property reference is dropped in both modes.
		boolean propertyRefSet = entityExpression.getPropertyRef() != null;

		if (propertyRefSet
				&& ((_include && _targetRefs.contains(entityExpression.getPropertyRef().getParentEntityRef().getAlias()))
						|| (!_include && !_targetRefs.contains(entityExpression.getPropertyRef().getParentEntityRef()
								.getAlias()))))
			return entityExpression;

		return null;
	}

	@Override
	public SwqlExpression visit(SelectStatement statement) {
		// A nested select is kept whole and never descended into.
		return statement;
	}

	@Override
	public SwqlExpression visit(BinaryExpression binaryExpression) {
		SwqlExpression lhs = binaryExpression.getLeft().accept(this);
		SwqlExpression rhs = binaryExpression.getRight().accept(this);

		if (lhs == null && rhs == null)
			return null;

		// Only And tolerates a missing side. For a=1 And b=2 with b dropped, the left comparison
		// alone is returned. Any other kind, such as Or or a comparison, is dropped entirely if
		// either side is gone.
		if (binaryExpression.getExpressionKind() != ExpressionKind.And && (lhs == null || rhs == null)) {
			return null;
		}

		if (lhs == null)
			return rhs;

		if (rhs == null)
			return lhs;

		// Identity checks reuse the untouched node instead of allocating a copy.
		if (lhs == binaryExpression.getLeft() && rhs == binaryExpression.getRight())
			return binaryExpression;

		return new BinaryExpression(binaryExpression.getExpressionKind(), lhs, rhs, binaryExpression.getNegate());
	}

	@Override
	public SwqlExpression visit(ConstantExpression literal) {
		if (ValueType.DateTime == literal.getType()) {
			// Constants are never dropped, so a comparison against a kept property survives. Here
			// a DateTime constant becomes a String-typed constant in ISO offset format.
			String newDate = DateTimeHelper.toIsoOffsetFormat(DateTimeHelper.parse(literal.getValue()));
			return new ConstantExpression(ValueType.String, newDate);
		}

		return literal;
	}

	@Override
	public SwqlExpression visit(UnaryExpression unary) {
		SwqlExpression swqlExpression = unary.getExpression().accept(this);
		if (swqlExpression == null)
			return null;

		if (swqlExpression == unary.getExpression())
			return unary;

		return new UnaryExpression(unary.getOperator(), swqlExpression, unary.getResultType());
	}

	@Override
	public SwqlExpression visit(FunctionCallExpression function) {
		// A ToUtc call is replaced by the filtered form of its first argument
		if (StringUtils.equalsIgnoreCase("ToUtc", function.getFunctionName())) {
			// The function name is matched ignoring case. Only the first argument is visited, and
			// any further arguments are discarded.
			return function.getParametersList().get(0).accept(this);
		} else
			return super.visit(function);
	}
}
