/*
 * Evaluates a binary comparison of two expressions against a row and returns a Boolean. Both sides
 * are converted to a compatible type chosen by TypeHelper, and that type's comparer produces a
 * sign that the final switch on ComparisonKind maps to true or false. IN and NOT IN instead search
 * the values of an expression list or parameter for an equal item, encoding found as 0 and not
 * found as 1 so the same switch applies.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.ArgumentException;
import com.telletix.data.InvalidOperationException;
import com.telletix.data.query.DBNull;
import com.telletix.data.query.IToople;
import com.telletix.data.query.QueryExecutionException;
import com.telletix.data.util.CastUtils;
import com.telletix.data.util.DateTimeHelper;
import com.telletix.data.util.IterableUtils;
import com.telletix.data.util.Predicate;
import com.telletix.data.util.TypeHelper;
import com.telletix.data.util.TypeInformation;

import java.lang.reflect.Array;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ComparisonExpression extends BinaryExpression implements IComparisonExpression {
	private final ComparisonKind comparison;
	/**
	 * Indexed by ComparisonKind.getValue(), so the order must follow the enum values 0 to 9; In
	 * has value 8, giving " IN ".
	 */
	private static final String[] symbols = new String[] { "<", "!<", "<=", "=", "!=", ">=", ">", "!>", " IN ", " NOT IN " };

	public ComparisonExpression(final ComparisonKind comparison, final Expression lhs, final Expression rhs) {
		super(ExpressionType.Comparison, lhs, rhs, TypeInformation.Boolean);
		// Rejecting any other right-hand side here lets evaluate assume an expression list or a
		// parameter for (NOT) IN.
		if ((comparison == ComparisonKind.In || comparison == ComparisonKind.NotIn) && (!(rhs instanceof ExpressionListExpression)) && (!(rhs instanceof ParameterExpression)))
			throw new ArgumentException("Expression for (NOT) IN comparison must be expression list (...,...,...) or parameter");
		this.comparison = comparison;
	}

	@Override
	public ComparisonKind getOperator() {
		return comparison;
	}

	@Override
	public Object evaluate(final IToople row) {
		Object lhsValue = lhs.evaluate(row);
		Object rhsValue = rhs.evaluate(row);

		//return false if one of the sides is reported as null from DB

		if (lhsValue == DBNull.Value || rhsValue == DBNull.Value) {
			// A DBNull on either side makes every operator false, including NotEqual and NotIn.
			return false;
		}

		TypeInformation rhsType = rhs.getType();
		// For IN with an array-typed right side, the element type rather than the array type
		// decides the compatible type.
		if ((comparison == ComparisonKind.In || comparison == ComparisonKind.NotIn) && rhs.getType().isArray()) {
			rhsType = TypeHelper.getScalarTypeInformation(rhsType);
		}
		final TypeInformation compatibleType = TypeHelper.getCompatibleType(lhs.getType(), rhsType);

		final Comparator<Object> comparer = (Comparator<Object>) TypeHelper.getTypeComparer(compatibleType);

		// The left value is converted only when its declared type is not already the compatible
		// type.
		lhsValue = lhs.getType() == compatibleType ? lhsValue : TypeHelper.changeType(lhsValue, compatibleType);

		int result;
		if (comparison == ComparisonKind.In || comparison == ComparisonKind.NotIn) {
			// Copied into an effectively final local so the anonymous Predicate below can capture
			// it.
			final Object lhsValueFinal = lhsValue;

			final ExpressionListExpression expressionList = (rhs instanceof ExpressionListExpression) ? (ExpressionListExpression) rhs : null;
			final ParameterExpression parameterExpression = (rhs instanceof ParameterExpression) ? (ParameterExpression) rhs : null;

			final Iterable<?> values;

			if (expressionList != null) {
				values = getValues(expressionList, row);
			} else if (parameterExpression != null) {
				values = getValues(parameterExpression, row);
			} else {
				throw new QueryExecutionException("Unexpected right-hand side type for IN expression : " + this.rhs.getType());
			}

			// Each item is converted to the compatible type before comparing; DBNull items never
			// match, so a list holding only DBNull gives no match and NOT IN returns true.
			final boolean anyMatch = IterableUtils.any(values, new Predicate<Object>() {
				@Override
				public boolean evaluate(Object currentItem) {
					if (DBNull.Value == currentItem) {
						return false;
					}

					final Object value = TypeHelper.changeType(currentItem, compatibleType);
					return 0 == comparer.compare(lhsValueFinal, value);
				}
			});
			// Found maps to 0 and not found to 1, so In reuses the Equal case and NotIn reuses the
			// NotEqual case in the switch.
			if (anyMatch) {
				result = 0;
			} else {
				result = 1;
			}

		} else {
			rhsValue = rhs.getType() == compatibleType ? rhsValue : TypeHelper.changeType(rhsValue, compatibleType);

			// Need normalize dates to UTC for proper compare of datetime values
			if (compatibleType.equals(TypeInformation.DateTime)) {
				lhsValue = DateTimeHelper.toUtc((ZonedDateTime) lhsValue);
				rhsValue = DateTimeHelper.toUtc((ZonedDateTime) rhsValue);
			}

			result = comparer.compare(lhsValue, rhsValue);
		}

		// NotLower shares the GreaterOrEqual test and NotGreater shares LowerOrEqual; a result of
		// -1 makes Lower true and GreaterOrEqual false.
		switch (comparison) {
			case Equal:
			case In:
				return result == 0;
			case Greater:
				return result > 0;
			case GreaterOrEqual:
			case NotLower:
				return result >= 0;
			case Lower:
				return result < 0;
			case LowerOrEqual:
			case NotGreater:
				return result <= 0;
			case NotEqual:
			case NotIn:
				return result != 0;
			default:
				throw new InvalidOperationException("unsupported comparison");
		}
	}

	/**
	 * An array value, primitive or not, is copied element by element into a list. Any other value
	 * is used only when CastUtils.as turns it into an Iterable, otherwise a
	 * QueryExecutionException names the parameter.
	 */
	private static <T> Iterable<? extends T> getValues(final IParameterExpression parameterExpression, final IToople row) {
		final Object value = parameterExpression.evaluate(row);

		if (value.getClass().isArray()) {
			final List<T> list = new ArrayList<T>();
			for (int i = 0; i < Array.getLength(value); i++) {
				list.add((T) Array.get(value, i));
			}
			return list;
		}

		final Iterable<? extends Object> values = CastUtils.as(value, Iterable.class);
		if (values == null) {
			throw new QueryExecutionException(String.format("Parameter %s must contain an array to be used with an IN expression", parameterExpression.getName()));
		}

		return (Iterable<? extends T>) values;
	}

	/**
	 * Each list expression is evaluated against the same row in order; DBNull results are kept
	 * here and skipped by the IN predicate.
	 */
	private static <T> Iterable<? extends T> getValues(final ExpressionListExpression expressionList, final IToople row) {
		final List<T> result = new ArrayList<T>();

		for (final IExpression expression : expressionList.getExpressions()) {
			final T value = (T) expression.evaluate(row);
			result.add(value);
		}

		return result;
	}

	@Override
	public String toString() {
		// Renders as "lhs op rhs", taking the operator text from symbols.
		return String.format("%s %s %s", this.lhs.toString(), symbols[this.comparison.getValue()], this.rhs.toString());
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
