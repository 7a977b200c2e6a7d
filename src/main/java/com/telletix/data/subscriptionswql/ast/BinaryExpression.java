/*
 * Immutable AST node pairing an operator with two operand expressions. Both accept overloads call
 * the visitor's BinaryExpression overload, which is how DefaultExpressionVisitor walks into the
 * operands and how ConditionEvaluator computes a result.
 */
package com.telletix.data.subscriptionswql.ast;

import com.telletix.data.ArgumentNullException;

public class BinaryExpression extends Expression {
    private final Operator operator;
    private final Expression leftOperand;
    private final Expression rightOperand;

    /**
     * Both operands must be non-null, or an ArgumentNullException naming the argument is thrown;
     * the operator is stored as given.
     */
    public BinaryExpression(Operator operation, Expression left, Expression right) {
        if (left == null) {
            throw new ArgumentNullException("left");
        }
        if (right == null) {
            throw new ArgumentNullException("right");
        }
        operator = operation;
        leftOperand = left;
        rightOperand = right;
    }

    public Operator getOperator() {
        return operator;
    }

    public Expression getLeftOperand() {
        return leftOperand;
    }

    public Expression getRightOperand() {
        return rightOperand;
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
