package com.telletix.data.query.expressions;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.query.DBNull;
import com.telletix.data.query.IToople;
import com.telletix.data.util.Convert;
import com.telletix.data.util.TypeInformation;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;

/**
 * Expression representing an aggregate value.
 * 
 */
public abstract class AggregateExpression extends Expression implements IAggregateExpression {
	// data members
	protected final Expression expression;
	protected final AggregateExpressionStateManager stateManager;
	private final AggregateType aggregateType;

	// constructors
	protected AggregateExpression(AggregateType aggregateType, Expression expression, TypeInformation type,
			AggregateExpressionStateManager stateManager) {
		super(type, ExpressionType.Aggregate);
		if (expression == null) {
			throw new ArgumentNullException("expression");
		}
		if (stateManager == null) {
			throw new ArgumentNullException("stateManager");
		}
		this.expression = expression;
		this.stateManager = stateManager;
		this.aggregateType = aggregateType;
	}

	/**
	 * Gets the aggregate kind.
	 * 
	 * @value Gets a value from the AggregateType Enumeration that identifies
	 *        the kind of aggregate operation this instance represents.
	 */
	@Override
	public AggregateType getAggregateType() {
		return this.aggregateType;
	}

	@Override
	public IExpression getArgument() {
		return expression;
	}

	/**
	 * The current value of an aggregate.
	 * 
	 * @return The value, using DBNull.Value if a value does not yet exist.
	 */
	public Object getValue() {
		AggregateExpressionState state = getState();
		if (isCurrentValueAvailable(state)) {
			double result = getCurrentValue(state);
			return convertChangeType(result, getType().getClrType());
		}
		return DBNull.Value;
	}

	/**
	 * Checks that the aggregate expression has had any values applied to it
	 * already.
	 * 
	 * @param state
	 *            The state data for the aggregate expression.
	 * @return True if a value exists; false otherwise.
	 */
	protected boolean isCurrentValueAvailable(AggregateExpressionState state) {
		if (state.getCount() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Gets a state variable for the aggregate.
	 * 
	 * @return The state of the aggregate.
	 */
	protected AggregateExpressionState getState() {
		return stateManager.GetState(this);
	}

	public void clear() {
		AggregateExpressionState state = getState();
		state.setCount(0);
		state.setAccumulator(getDefaultValue());
	}

	/**
	 * Updates the state of an aggregate given a processed row.
	 * 
	 * @param toople
	 *            The row being processed.
	 * @return The result of the aggregate computation.
	 */
	public Object evaluate(IToople toople) {
		AggregateExpressionState state = getState();

		if (state.getSkipInputEvaluation()) {
			return getValue();
		}

		Object value = this.expression.evaluate(toople);

		if (value != DBNull.Value && value != null) {
			double dValue = convertToDouble(value);
			accumulate(dValue, state);
			state.incrementCount();
		}
		return getValue();
	}

	private double convertToDouble(Object value) {
		double retval;
		if (getCountDateTime() && value instanceof ZonedDateTime) {
			retval = Convert.toDouble(Long.valueOf(((ZonedDateTime) value).toInstant().toEpochMilli()));
		} else {
			retval = Convert.toDouble(value);
		}
		return retval;
	}

	private Object convertChangeType(double result, Class<?> clrType) {
		Object retval;
		if (getCountDateTime() && clrType == ZonedDateTime.class) {
			retval = Instant.ofEpochMilli((long) result).atZone(ZoneId.systemDefault());
		} else {
			retval = Convert.changeType(result, clrType);
		}
		return retval;
	}

	/**
	 * Returns a default value in cases where there are no values to aggregate
	 * over.
	 * 
	 * @return The default value.
	 */
	public Object emptyAggregationValue() {
		return DBNull.Value;
	}

	@Override
	public <T> T accept(IQueryExpressionVisitorOfT<T> visitor) {
		return visitor.visit(this);
	}

	@Override
	public void accept(IQueryExpressionVisitor visitor) {
		visitor.visit(this);
	}

	protected abstract void accumulate(double value, AggregateExpressionState state);

	protected abstract double getDefaultValue();

	protected abstract double getCurrentValue(AggregateExpressionState state);

	protected boolean getCountDateTime() {
		return false;
	}
}
