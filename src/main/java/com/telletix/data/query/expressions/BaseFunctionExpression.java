/*
 * Common base for function-call expressions: it keeps the function kind and an ordered list of
 * argument expressions, and gives subclasses checks that throw ArgumentException when the argument
 * count or types differ from what the function expects. Subclasses supply the name and the
 * evaluation, while visitors are dispatched back to this type. Arguments arrive either as an array
 * with an explicit kind, or as an Iterable that is copied into an array and marked Custom.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.ArgumentException;
import com.telletix.data.ArgumentNullException;
import com.telletix.data.util.IterableUtils;
import com.telletix.data.util.TypeInformation;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public abstract class BaseFunctionExpression extends Expression implements IFunctionExpression {
	private final FunctionExpressionType _functionType;

	/**
	 * Filled once by the constructor in the given order; subclasses read arguments from it by
	 * zero-based position.
	 */
	protected final List<IExpression> _argumentExpressions = new ArrayList<>();

	protected BaseFunctionExpression(FunctionExpressionType functionType, TypeInformation targetType,
			IExpression... arguments) {
		super(targetType, ExpressionType.FunctionCall);
		if (arguments == null) {
			throw new ArgumentNullException("inputExpression");
		}
		CollectionUtils.addAll(_argumentExpressions, arguments);
		_functionType = functionType;
	}

	protected BaseFunctionExpression(final Iterable<Expression> argumentExpressions, TypeInformation targetType) {
		this(FunctionExpressionType.Custom, targetType, getArray(argumentExpressions));
	}

	private static Expression[] getArray(final Iterable<Expression> argumentExpressions) {
		if (argumentExpressions == null)
			throw new ArgumentNullException("argumentExpressions");

		return IterableUtils.toArray(argumentExpressions, Expression.class);
	}

	/**
	 * Gets function type
	 * 
	 * @return The type of the function
	 */
	@Override
	public FunctionExpressionType getFunctionType() {
		return _functionType;
	}

	@Override
	public abstract String getName();

	@Override
	public Iterable<IExpression> getArgumentExpressions() {
		return _argumentExpressions;
	}

	/**
	 * For a function named F expecting 1 with 2 present, the message reads "F requires 1 argument,
	 * but 2 were provided."
	 */
	protected void checkArgumentCount(final int expectedCount) {
		final int count = _argumentExpressions.size();
		if (count != expectedCount) {
			throw new ArgumentException(String.format("%s requires %d %s, but %d %s provided.", this.getName(),
					expectedCount, expectedCount == 1 ? "argument" : "arguments", count, count == 1 ? "was" : "were"));
		}
	}

	/**
	 * The position must be within the list, so the count has to be checked first;
	 * checkArgumentTypes does that.
	 */
	protected void checkArgumentType(final int position, final TypeInformation expectedType) {
		final TypeInformation actualType = _argumentExpressions.get(position).getType();

		if (actualType != expectedType) {
			throw new ArgumentException(
					String.format("Argument %d to %s must be %s, but an expression of type %s was provided", position,
							this.getName(), expectedType, actualType));
		}
	}

	protected void checkArgumentTypes(final TypeInformation... expectedTypes) {
		// The count is checked first so that the per-position lookups below stay within the list.
		checkArgumentCount(expectedTypes.length);

		for (int i = 0; i < expectedTypes.length; i++) {
			checkArgumentType(i, expectedTypes[i]);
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
