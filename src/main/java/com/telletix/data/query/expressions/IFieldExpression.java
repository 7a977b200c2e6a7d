package com.telletix.data.query.expressions;

/**
 * Expressions which represents field of a tuple
 * 
 */
public interface IFieldExpression extends IExpression {

	/**
	 * Name of the field. Should be unique within the tuple.
	 */
	String getFieldName();

}
