/*
 * Null literal whose value is the null left by ConstantExpression's protected constructor. It
 * overrides accept so visitors reach their NullConstantExpression overload rather than the
 * ConstantExpression one.
 */
package com.telletix.data.subscriptionswql.ast;

public class NullConstantExpression extends ConstantExpression {
    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    @Override
    public <T> T accept(ExpressionVisitorOfT<T> expressionVisitor) {
        return expressionVisitor.visit(this);
    }
}
