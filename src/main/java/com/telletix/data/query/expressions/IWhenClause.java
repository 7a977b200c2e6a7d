/*
 * One WHEN branch: a when expression paired with its result expression.
 */
package com.telletix.data.query.expressions;

public interface IWhenClause extends IExpression {

    IExpression getWhenExpression();

    IExpression getResultExpression();

}
