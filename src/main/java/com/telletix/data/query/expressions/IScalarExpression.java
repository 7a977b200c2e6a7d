package com.telletix.data.query.expressions;

/**
 * Represents scalar (constant) expression usually produced by literals
 *
 * @param <T> type of constant
 */
public interface IScalarExpression<T> extends IExpression {
    T getValue();

    Object getRawValue();
}
