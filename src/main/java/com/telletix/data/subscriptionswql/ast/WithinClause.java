/*
 * Holds a subscription's maximum latency as a Duration, stored as given with no null check.
 * DefaultExpressionVisitor visits it after the condition and treats it as a leaf.
 */
package com.telletix.data.subscriptionswql.ast;

import java.time.Duration;

public class WithinClause extends Expression {
    private Duration maxLatency;
    public Duration getMaxLatency() {
        return maxLatency;
    }

    public WithinClause(Duration duration) {
        maxLatency = duration;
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
