/*
 * Void visitor with one abstract method per node type. Because each node's accept selects the
 * overload for its own type, adding a node type means adding a matching overload here, in
 * ExpressionVisitorOfT and in DefaultExpressionVisitor.
 */
package com.telletix.data.subscriptionswql.ast;

public abstract class ExpressionVisitor {
    public abstract void visit(EventSubscriptionQuery eventSubscriptionQuery);

    public abstract void visit(ChangeSubscriptionQuery changeSubscriptionQuery);

    public abstract void visit(WithinClause withinClause);

    public abstract void visit(BinaryExpression binaryExpression);

    public abstract void visit(ChangesExpression changesExpression);

    public abstract void visit(ConstantExpression constantExpression);

    public abstract void visit(NullConstantExpression nullConstantExpression);

    public abstract void visit(PropertyExpression propertyExpression);
}
