/*
 * Presents two tooples as a single joined row without copying their values. Ordinals below the
 * first toople's field count go to the first toople, and higher ones are shifted down into the
 * second. Both slots of the array from getTooples must be filled before get, set or copy is
 * called.
 */
package com.telletix.data.query.physicalqueryplan;

import com.telletix.data.IndexOutOfRangeException;
import com.telletix.data.query.FieldMetadata;
import com.telletix.data.query.IToople;
import com.telletix.data.query.Toople;
import com.telletix.data.query.ToopleFactory;

class ToopleJoin extends Toople {
    /**
     * getTooples returns this live array, so callers fill or replace slots 0 and 1 directly.
     */
    private final IToople[] _tooples = new IToople[2];
    
    public ToopleJoin(Iterable<FieldMetadata> metadata) {
        super(metadata);
    }
    public ToopleJoin(FieldMetadata[] metadata) {
        super(metadata);
    }

    public IToople[] getTooples() {
        return _tooples;
    }
    
    /**
     * For example, if the first toople has 3 fields, ordinal 4 reads field 1 of the second.
     */
    @Override
    public Object get(int i) {
        int tuple0Count = _tooples[0].getFieldCount();
        if (i < tuple0Count) {
            return _tooples[0].get(i);
        }
        if (i < tuple0Count + _tooples[1].getFieldCount()) {
            return _tooples[1].get(i - tuple0Count);
        }
        throw new IndexOutOfRangeException();
    }
    
    @Override
    public void set(int i, Object value) {
        int tuple0Count = _tooples[0].getFieldCount();
        if (i < tuple0Count) {
            _tooples[0].set(i, value);
            return;
        }
        if (i < tuple0Count + _tooples[1].getFieldCount()) {
            _tooples[1].set(i - tuple0Count, value);
            return;
        }
        throw new IndexOutOfRangeException();
    }
    
    /**
     * Flattens the join into an independent toople built from this row's metadata, reading each
     * ordinal through get.
     */
    @Override
    public IToople copy() {
        IToople copy = ToopleFactory.makeToople(this.metadata);
        for (int i = 0; i < this.getFieldCount(); i++)
        {
            copy.set(i, get(i));
        }
        return copy;
    }
}
