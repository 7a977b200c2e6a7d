/*
 * Root of the AST. Each node implements both accept overloads by calling the visitor overload for
 * its own type.
 */
package com.telletix.data.subscriptionswql.ast;

public abstract class Expression {
    public abstract void accept(ExpressionVisitor expressionVisitor);

    public abstract <T> T accept(ExpressionVisitorOfT<T> expressionVisitor);
}
