package com.telletix.data.query.expressions;

import java.util.HashSet;
import java.util.Set;

/**
 * Generic state used midway through calculating an aggregate, used by
 * AggregateExpression objects.
 * 
 */
public class AggregateExpressionState {
    private double accumulator;
    private int count;
    private boolean skipInputEvaluation;
    private final Set<Object> values = new HashSet<>();

    public double getAccumulator() {
        return this.accumulator;
    }

    public void setAccumulator(double value) {
        this.accumulator = value;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int value) {
        this.count = value;
    }

    /**
     * Increment the <see cref="Count"/> by one.
     */
    public void incrementCount() {
        count++;
    }

    /**
     * Add a value to the <see cref="Accumulator"/>.
     */
    public void accumlate(double value) {
        accumulator += value;
    }

    /**
     * Values counted so far, for an aggregate over DISTINCT values.
     */
    public Set<Object> getValues() {
        return values;
    }

    public boolean getSkipInputEvaluation() {
        return skipInputEvaluation;
    }

    /**
     * Sets a value indicating whether or not {@link AggregateExpression#evaluate} should
     * skip actual input evaluation.
     * 
     * The default value is false, meaning that calling <see
     * cref="AggregateExpression.Evaluate"/> will evaluate expressions
     * normally.
     */
    public void setSkipInputEvaluation(boolean value) {
        this.skipInputEvaluation = value;
    }
}
