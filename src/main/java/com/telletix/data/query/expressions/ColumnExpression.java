package com.telletix.data.query.expressions;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.query.DBNull;
import com.telletix.data.query.IToople;
import com.telletix.data.swql.IPropertyReference;
import com.telletix.data.util.Convert;
import com.telletix.data.util.DateTimeHelper;
import com.telletix.data.util.TypeInformation;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;

/**
 * Referencing by property name
 */
public class ColumnExpression extends Expression implements IColumnExpression {
	private final IPropertyReference	propertyRef;
	private int							ordinal				= -1;
	private boolean						needTypeConversion	= false;

	public ColumnExpression(IPropertyReference propertyRef, TypeInformation type) {
		super(type, ExpressionType.Column);
		if (propertyRef == null) {
			throw new ArgumentNullException("propertyRef");
		}

		this.propertyRef = propertyRef;
	}

	@Override
	public IPropertyReference getPropertyRef() {
		return propertyRef;
	}

	@Override
	public Object evaluate(IToople row) {
		if (ordinal == -1) {
			ordinal = row.getOrdinal(propertyRef.getIdentity());
			// Check if result needs type conversion, based on 'row' result
			// type information.
			needTypeConversion = row.getTypeInformation(ordinal) != super.getType();
		}

		// get value from the results row
		final Object value = row.get(ordinal);
		if (DBNull.Value.equals(value)) {
			return DBNull.Value;
		}

		// If type conversion is needed
		// or the result data is not of the expected type
		// cast it here.
		final Object result = (needTypeConversion || value.getClass() != super.getType().getClrType()) ? Convert.changeType(value, super.getType().getClrType()) : value;
		if (super.getType().getClrType() == ZonedDateTime.class) {
			final ZonedDateTime date = ((ZonedDateTime) result);
			if (!date.getZone().equals(ZoneOffset.UTC.normalized())) {
				// Date values are always returned in UTC
				return DateTimeHelper.toUtc(date);
			}
		}

		return result;
	}

	@Override
	public String toString() {
		return getPropertyRef().getFullName();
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
