package com.telletix.data.query.expressions;

import com.telletix.data.swql.IPropertyReference;

/**
 * Expression which represents a table column.
 * 
 */
public interface IColumnExpression extends IExpression {
	/**
	 * Reference to the column.
	 * 
	 * @return The reference to the column.
	 */
	IPropertyReference getPropertyRef();
}
