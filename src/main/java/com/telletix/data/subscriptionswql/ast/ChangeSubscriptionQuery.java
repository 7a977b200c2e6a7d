/*
 * Root query node for a change subscription on an entity type. It carries an optional list of
 * properties to include, an optional condition, a retroactive flag and an optional within clause.
 * DefaultExpressionVisitor reaches the condition and then the within clause through it.
 */
package com.telletix.data.subscriptionswql.ast;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.util.ReadOnlyCollection;

public class ChangeSubscriptionQuery extends SubscriptionQuery {
    private final Expression condition;
    private final WithinClause withinClause;
    private final boolean retroactive;
    /**
     * Not final because it is assigned only when a property list is supplied; otherwise it stays
     * null.
     */
    private Iterable<String> includeProperties;
    private final String entityType;

    public ChangeSubscriptionQuery(
            String entity,
            Iterable<String> properties,
            Expression conditionExpression,
            boolean retroactiveBoolean,
            WithinClause withinClauseObj) {
        // Only the entity type is required; properties, condition and within clause may each be
        // null.
        if (entity == null) {
            throw new ArgumentNullException("entity");
        }

        entityType = entity;
        if (properties != null) {
            // Callers receive the list through a ReadOnlyCollection rather than the iterable that
            // was passed in.
            includeProperties = new ReadOnlyCollection<>(properties);
        }
        condition = conditionExpression;
        retroactive = retroactiveBoolean;
        withinClause = withinClauseObj;
    }

    public Expression getCondition() {
        return condition;
    }

    public WithinClause getWithinClause() {
        return withinClause;
    }

    public boolean isRetroactive() {
        return retroactive;
    }

    /**
     * Null when the query named no properties.
     */
    public Iterable<String> getIncludeProperties() {
        return includeProperties;
    }

    public String getEntityType() {
        return entityType;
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
