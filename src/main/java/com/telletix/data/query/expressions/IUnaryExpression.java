/*
 * Expression node applying one unary operator to a single operand.
 */
package com.telletix.data.query.expressions;

public interface IUnaryExpression extends IExpression {
    UnaryOperator getOperator();

    IExpression getOperand();
}
