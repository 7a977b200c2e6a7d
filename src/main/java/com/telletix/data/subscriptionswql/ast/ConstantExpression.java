/*
 * Literal node holding an Integer, Double or String as a Comparable, which ConditionEvaluator
 * returns unchanged as an operand value.
 */
package com.telletix.data.subscriptionswql.ast;

import com.telletix.data.ArgumentNullException;

public class ConstantExpression extends Expression {
    private Comparable<?> value;

    /**
     * Leaves the value null; NullConstantExpression relies on this.
     */
    protected ConstantExpression() {
    }

    public ConstantExpression(int val) {
        // Boxed to Integer, so under EqualTo it does not equal a Double with the same numeric
        // value.
        value = val;
    }

    public ConstantExpression(double val) {
        value = val;
    }

    public ConstantExpression(String val) {
        if (val == null) {
            throw new ArgumentNullException("value");
        }
        value = val;
    }

    public Comparable<?> getValue() {
        return value;
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    @Override
    public <T> T accept(ExpressionVisitorOfT<T> expressionVisitor) {
        return expressionVisitor.visit(this);
    }
}
