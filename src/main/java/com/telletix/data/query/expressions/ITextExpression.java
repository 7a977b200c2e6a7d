/*
 * Binary expression node whose operands are joined by a text operator.
 */
package com.telletix.data.query.expressions;

public interface ITextExpression extends IBinaryExpression {

    TextOperator getOperator();
}
