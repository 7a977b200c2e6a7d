package com.telletix.data.query.expressions;

import com.telletix.data.query.IToople;
import com.telletix.data.util.TypeInformation;

/**
 * Expression of the SQL query.
 * 
 */
public interface IExpression {
	/**
	 * Type of the result which is produced when expression is evaluated.
	 */
	TypeInformation getType();

	/**
	 * Type of this expression
	 * 
	 * @return The expression type.
	 */
	ExpressionType getExpressionType();

	/**
	 * Evaluates the expression.
	 * 
	 * @param tuple The tuple to evaluate against.
	 * @return Result of the evaluation.
	 */
	Object evaluate(IToople tuple);
	
    /**
     * Calls specific method of expression visitors which expression is compatible with.
     * @param visitor The visitor. 
     */
    <T> T accept(IQueryExpressionVisitorOfT<T> visitor);

    void accept(IQueryExpressionVisitor visitor);

    <T> T evaluate(IToople tuple, Class<?> clazz);
}
