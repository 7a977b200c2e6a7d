/*
 * Iterates the cross product of two operators, with child0 as the outer loop. child1 is restarted
 * by calling its iterator() again for each new child0 row. Every call returns the same ToopleJoin
 * with its two slots overwritten, so consumers must copy any rows they keep.
 */
package com.telletix.data.query.physicalqueryplan;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.InvalidOperationException;
import com.telletix.data.query.FieldMetadata;
import com.telletix.data.query.IToople;

import java.util.Iterator;
import java.util.NoSuchElementException;

class CrossProductIterator implements Iterator<IToople> {
    private final OpBase child1;
    private final Iterator<IToople> child0Iterator;
    private Iterator<IToople> child1Iterator;
    /**
     * Null until the first next(); hasNext uses it to tell the start apart from later rows.
     */
    private IToople child0Tuple = null;

    private ToopleJoin tuple;

    public CrossProductIterator(FieldMetadata[] metadata,
                                OpBase child0, OpBase child1) {
        if (metadata == null)
            throw new ArgumentNullException("metadata");
        if (child0 == null)
            throw new ArgumentNullException("child0");
        if (child1 == null)
            throw new ArgumentNullException("child1");

        this.child1 = child1;
        child0Iterator = child0.iterator();
        child1Iterator = child1.iterator();
        tuple = new ToopleJoin(metadata);
    }

    @Override
    public boolean hasNext() {
        // before the first row both sides must have rows; after it child1 is known not to be empty
        return child0Tuple == null ? child0Iterator.hasNext() && child1Iterator.hasNext() : child1Iterator.hasNext() || child0Iterator.hasNext();
    }

    @Override
    public IToople next() {
        if (child0Tuple == null) {
            if (!child0Iterator.hasNext())
                throw new NoSuchElementException();
            child0Tuple = child0Iterator.next();
        }

        IToople child1Tuple;
        if (child1Iterator.hasNext()) {
            child1Tuple = child1Iterator.next();
        } else if (child0Iterator.hasNext()) {
            child0Tuple = child0Iterator.next();
            // Reopening child1 requires it to be iterable again from the start. next() is called
            // without a check because the first row proved child1 non-empty. For child0 {a, b} and
            // child1 {x, y} the order is (a,x), (a,y), (b,x), (b,y).
            child1Iterator = child1.iterator();
            child1Tuple = child1Iterator.next();
        } else {
            throw new NoSuchElementException();
        }

        tuple.getTooples()[0] = child0Tuple;
        tuple.getTooples()[1] = child1Tuple;
        return tuple;
    }

    @Override
    public void remove() {
        throw new InvalidOperationException("remove is not supported");
    }
}
