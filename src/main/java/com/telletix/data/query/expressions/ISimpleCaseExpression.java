/*
 * Searched-case form that additionally carries an input expression.
 */
package com.telletix.data.query.expressions;

public interface ISimpleCaseExpression extends ISearchedCaseExpression {
    IExpression getInputExpression();
}
