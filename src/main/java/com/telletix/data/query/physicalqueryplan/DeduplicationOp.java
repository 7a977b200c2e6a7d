/*
 * Passes through the child's rows, skipping any row equal to one already returned. Equality is
 * decided by a HashSet, so it rests on IToople's equals and hashCode. A copy of every distinct row
 * stays in memory for the life of the iterator.
 */
package com.telletix.data.query.physicalqueryplan;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.query.FieldMetadata;
import com.telletix.data.query.IToople;
import com.telletix.data.util.ReadOnlyCollection;

import java.util.HashSet;
import java.util.Iterator;

class DeduplicationOp extends SingleInputOp {
    DeduplicationOp(OpBase op) {
        super(op);
        if (op == null)
            throw new ArgumentNullException("op");
    }

    @Override
    public ReadOnlyCollection<FieldMetadata> getFieldMetadata() {
        return getOp().getFieldMetadata();
    }

    @Override
    public Iterator<IToople> iterator() {
        return new OpIterator() {
            private HashSet<IToople> uniqueTuples;
            private Iterator<IToople> childIterator;

            @Override
            protected void init() {
                childIterator = getOp().iterator();
                uniqueTuples = new HashSet<IToople>();
            }

            @Override
            protected void calcNext() {
                // Left null if the child runs out, which ends the iteration.
                tuple = null;

                while (childIterator.hasNext()) {
                    IToople childTuple = childIterator.next();
                    // Add copy of original tuple to avoid a consumer changing values before original relation op is ready.
                    if (uniqueTuples.add(childTuple.copy())) {
                        // Reached only when add accepted the copy as new; a repeat keeps the loop
                        // reading. The child's own tuple is returned, while the copy stays in the
                        // set.
                        tuple = childTuple;
                        break;
                    }
                }
            }
        };
    }
}
