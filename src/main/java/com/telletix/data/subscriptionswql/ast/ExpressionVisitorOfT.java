/*
 * Value-returning counterpart of ExpressionVisitor. ConditionEvaluator uses it with Comparable
 * results: Booleans from binary and changes nodes, and raw values from property and constant
 * nodes.
 */
package com.telletix.data.subscriptionswql.ast;

public abstract class ExpressionVisitorOfT<T> {
    public abstract T visit(EventSubscriptionQuery eventSubscriptionQuery);

    public abstract T visit(ChangeSubscriptionQuery changeSubscriptionQuery);

    public abstract T visit(WithinClause withinClause);

    public abstract T visit(BinaryExpression binaryExpression);

    public abstract T visit(ChangesExpression changesExpression);

    public abstract T visit(ConstantExpression constantExpression);

    public abstract T visit(NullConstantExpression nullConstantExpression);

    public abstract T visit(PropertyExpression propertyExpression);
}
