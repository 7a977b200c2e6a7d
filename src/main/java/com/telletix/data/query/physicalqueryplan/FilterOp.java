/*
 * Yields only the rows whose expression evaluates to true and keeps their field metadata
 * unchanged. The iterator reads rows lazily from the iterator returned by getOp(), skipping
 * rejected rows until one passes.
 */
package com.telletix.data.query.physicalqueryplan;

import com.telletix.data.ArgumentException;
import com.telletix.data.query.FieldMetadata;
import com.telletix.data.query.IToople;
import com.telletix.data.query.expressions.Expression;
import com.telletix.data.util.ReadOnlyCollection;

import java.util.Iterator;

class FilterOp extends SingleInputOp {
    private final Expression expression;

    FilterOp(OpBase input, Expression expression) {
        super(input);
        // A null expression is rejected here, so calcNext can evaluate it without a check.
        if (expression == null)
            throw new ArgumentException("expression");

        this.expression = expression;
    }

    @Override
    public ReadOnlyCollection<FieldMetadata> getFieldMetadata() {
        return super.getChildren().get(0).getFieldMetadata();
    }

    @Override
    public Iterator<IToople> iterator() {
        return new OpIterator() {
            private Iterator<IToople> childIterator;

            @Override
            protected void init() {
                this.childIterator = getOp().iterator();
            }

            @Override
            protected void calcNext() {
                boolean hasNextItem = false;
                // Cleared first so that when the source runs out, for example after three rejected
                // rows, tuple stays null.
                this.tuple = null;
                while (!hasNextItem && childIterator.hasNext()) {
                    IToople childTuple = childIterator.next();
                    // The result is cast and unboxed, so a non-Boolean result throws
                    // ClassCastException and a null result throws NullPointerException.
                    if ((Boolean) expression.evaluate(childTuple)) {
                        this.tuple = childTuple;
                        hasNextItem = true;
                    }
                }
            }
        };
    }
}
