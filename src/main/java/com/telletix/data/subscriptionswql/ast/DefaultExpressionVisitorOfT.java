/*
 * Base generic visitor that walks a whole subscription tree and returns null from every node.
 * Subclasses override only the node types they care about and inherit the traversal for the rest.
 * Children are visited before the parent's own result is produced, and the children's results are
 * discarded.
 */
package com.telletix.data.subscriptionswql.ast;

public class DefaultExpressionVisitorOfT<T> extends ExpressionVisitorOfT<T> {
    @Override
    public T visit(EventSubscriptionQuery eventSubscriptionQuery) {
        if (eventSubscriptionQuery.getCondition() != null) {
            eventSubscriptionQuery.getCondition().accept(this);
        }

        return visitDefault(eventSubscriptionQuery);
    }

    @Override
    public T visit(ChangeSubscriptionQuery changeSubscriptionQuery) {
        // A change query's condition is walked before its WITHIN clause; its INCLUDE property
        // names are plain strings and are not visited.
        if (changeSubscriptionQuery.getCondition() != null) {
            changeSubscriptionQuery.getCondition().accept(this);
        }
        if (changeSubscriptionQuery.getWithinClause() != null) {
            changeSubscriptionQuery.getWithinClause().accept(this);
        }

        return visitDefault(changeSubscriptionQuery);
    }

    @Override
    public T visit(WithinClause withinClause) {
        return visitDefault(withinClause);
    }

    @Override
    public T visit(BinaryExpression binaryExpression) {
        // The left operand is visited before the right; neither is null-checked here, so both must
        // be set.
        binaryExpression.getLeftOperand().accept(this);
        binaryExpression.getRightOperand().accept(this);

        return visitDefault(binaryExpression);
    }

    @Override
    public T visit(ChangesExpression changesExpression) {
        return visitDefault(changesExpression);
    }

    @Override
    public T visit(ConstantExpression constantExpression) {
        return visitDefault(constantExpression);
    }

    @Override
    public T visit(NullConstantExpression nullConstantExpression) {
        return visitDefault(nullConstantExpression);
    }

    @Override
    public T visit(PropertyExpression propertyExpression) {
        return visitDefault(propertyExpression);
    }

    /**
     * Both overloads return null, typed as whatever T the caller expects.
     */
    private static <T> T visitDefault(Expression expression) {
        return null;
    }

    private static <T> T visitDefault(SubscriptionQuery subscriptionQuery) {
        return null;
    }
}
