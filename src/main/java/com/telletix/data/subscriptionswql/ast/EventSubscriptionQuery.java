/*
 * Immutable syntax tree node for a SUBSCRIBE query on an indication type with an optional WHERE
 * condition. The constructor rejects a null type and any condition that contains a CHANGES
 * expression anywhere in its tree, which it detects with the nested finder visitor.
 */
package com.telletix.data.subscriptionswql.ast;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.ParserException;

public class EventSubscriptionQuery extends SubscriptionQuery {
    private final String indicationType;
    private final Expression condition;

    public EventSubscriptionQuery(String indicationType, Expression conditionExpression) {
        if (indicationType == null) {
            throw new ArgumentNullException("indicationType");
        }
        // A null condition is allowed and passes this check; a ParserException is thrown only when
        // a CHANGES node is found.
        if (new ChangesExpressionFinder().containsChangesExpression(conditionExpression)) {
            throw new ParserException("Can't use CHANGES expression in WHERE clause.");
        }

        this.indicationType = indicationType;
        condition = conditionExpression;
    }

    public String getIndicationType() {
        return indicationType;
    }

    public Expression getCondition() {
        return condition;
    }

    static class ChangesExpressionFinder extends DefaultExpressionVisitor {
        private boolean containsChangesExpression;

        @Override
        public void visit(ChangesExpression changesExpression) {
            containsChangesExpression = true;
        }

        /**
         * Uses a fresh finder for each call, so its flag starts false; the inherited visits reach
         * nested nodes, and only the CHANGES case sets the flag.
         */
        public boolean containsChangesExpression(Expression condition) {
            if (condition == null) {
                return false;
            }

            ChangesExpressionFinder finder = new ChangesExpressionFinder();
            condition.accept(finder);
            return finder.containsChangesExpression;
        }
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
