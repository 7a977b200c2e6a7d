/*
 * Turns a subclass's calcNext, which either sets tuple to the next row or sets it to null at the
 * end, into a standard Iterator. The answer is cached in hasNext until next() consumes it. Every
 * constructor calls init, so subclass fields set there must not carry initializers, because those
 * would run afterwards and overwrite them.
 */
package com.telletix.data.query.physicalqueryplan;

import com.telletix.data.query.FieldMetadata;
import com.telletix.data.query.IToople;
import com.telletix.data.query.ToopleFactory;

import java.util.Iterator;

public abstract class OpIterator implements Iterator<IToople>
{

    protected IToople tuple;
    protected IToople returnedTuple;
    /**
     * A null value means the next row has not been computed yet; otherwise it holds whether one
     * exists.
     */
    private Boolean hasNext = null;

    public OpIterator(IToople tuple)
    {
        // The tuple is assigned before init so that init and calcNext can work on it.
        this.tuple = tuple; 
        init();    
    }

    public OpIterator()
    {
        init();
    }

    public OpIterator(FieldMetadata[] fieldMetadata)
    {
        this(ToopleFactory.makeToople(fieldMetadata));
    }

    public OpIterator(Iterable<FieldMetadata> fieldMetadata)
    {
        this(ToopleFactory.makeToople(fieldMetadata));
    }

    protected void init()
    {
    }

    protected abstract void calcNext();

    public boolean hasNext()
    {
        if (hasNext == null) {
            this.calcNext();
            hasNext = (tuple != null);
        }
        return hasNext;
    }

    public IToople next()
    {
        // a caller may call next() without hasNext(): compute the row first
        hasNext();
        // Clearing the cache makes the following hasNext call compute a fresh row. After the end,
        // next() returns null rather than throwing.
        hasNext = null;
        return tuple;
    }

    public void remove()
    {
        throw new UnsupportedOperationException();
    }

}
