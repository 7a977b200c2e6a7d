/*
 * Void visitor that walks the whole tree depth-first and does nothing at the leaves. A subclass
 * can override only the nodes it needs, and should call the inherited method where it wants the
 * walk to continue below that node.
 */
package com.telletix.data.subscriptionswql.ast;

public class DefaultExpressionVisitor extends ExpressionVisitor {
    @Override
    public void visit(EventSubscriptionQuery eventSubscriptionQuery) {
        // Conditions are optional, hence the null check before descending.
        if (eventSubscriptionQuery.getCondition() != null) {
            eventSubscriptionQuery.getCondition().accept(this);
        }
    }

    @Override
    public void visit(ChangeSubscriptionQuery changeSubscriptionQuery) {
        // The condition is visited before the within clause.
        if (changeSubscriptionQuery.getCondition() != null) {
            changeSubscriptionQuery.getCondition().accept(this);
        }
        if (changeSubscriptionQuery.getWithinClause() != null) {
            changeSubscriptionQuery.getWithinClause().accept(this);
        }
    }

    /**
     * A within clause has no child expressions, so the walk ends here.
     */
    @Override
    public void visit(WithinClause withinClause) {
    }

    @Override
    public void visit(BinaryExpression binaryExpression) {
        // Left is visited before right, so subclasses see operands in source order.
        binaryExpression.getLeftOperand().accept(this);
        binaryExpression.getRightOperand().accept(this);
    }

    @Override
    public void visit(ChangesExpression changesExpression) {
    }

    @Override
    public void visit(ConstantExpression constantExpression) {
    }

    @Override
    public void visit(NullConstantExpression nullConstantExpression) {
    }

    @Override
    public void visit(PropertyExpression propertyExpression) {
    }
}
