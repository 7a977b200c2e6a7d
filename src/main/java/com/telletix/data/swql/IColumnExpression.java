package com.telletix.data.swql;

/** SWQL column expression (column item in the SELECT clause) */
public interface IColumnExpression extends IAliasedExpression
	{
	/** Expression text value reference - a pair of the entity alias and property name (not resolved yet).
	 * Not null if the expression is property reference, otherwise null.
	 *  */
	IPropertyReference getPropertyRef();
	}
