/*
 * Expression node for a named query parameter, exposing that name.
 */
package com.telletix.data.query.expressions;

public interface IParameterExpression extends IExpression {
    String getName();
}
