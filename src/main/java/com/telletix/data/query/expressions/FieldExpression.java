/*
 * Reads one named field from a tuple and converts the value to the expression's declared type when
 * the tuple stores that field as a different type. The field's ordinal and whether conversion is
 * needed are worked out from the first tuple evaluated and then cached, so every later tuple must
 * have the same field layout.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.query.DBNull;
import com.telletix.data.query.IToople;
import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.util.Convert;
import com.telletix.data.util.TypeInformation;

/**
 * Represents access to the field of tuple
 * 
 */
public class FieldExpression extends Expression implements IFieldExpression {
	private final String	fieldName;
	/**
	 * -1 means the ordinal is not yet resolved; the first call to evaluate sets it.
	 */
	private int				ordinal = -1;
	private boolean 		needTypeConversion;

	public FieldExpression(String fieldName, TypeInformation typeInformation) {
		super(typeInformation, ExpressionType.Field);
		ArgumentCheck.notNullOrEmpty(fieldName, "fieldName");
		this.fieldName = fieldName;
	}

	/*
	 * (non-Javadoc)
	 * @see com.telletix.data.query.expressions.IFieldExpression#getFieldName()
	 */
	@Override
	public String getFieldName() {
		return fieldName;
	}

	@Override
	public Object evaluate(IToople tuple) {
		if (this.ordinal == -1) {
			this.ordinal = tuple.getOrdinal(fieldName);
			// The types are compared by reference, and the result is cached, so conversion is
			// decided once per expression rather than once per value.
			this.needTypeConversion = (tuple.getTypeInformation(this.ordinal) != this.getType());
		}

		Object value = tuple.get(ordinal);
		// A DBNull value is returned as it is and never converted.
		if (DBNull.Value.equals(value)) {
			return DBNull.Value;
		}
		
		if (this.needTypeConversion) {
			value =  Convert.changeType(value, getType().getClrType()); 
		}
	
		return value;
	}

	@Override
	public String toString () {
		return "[" + fieldName + "]";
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
