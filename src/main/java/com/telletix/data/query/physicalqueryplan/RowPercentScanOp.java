/*
 * Returns the first part of its single input's rows, sized as a percentage of the input's row
 * count. The iterator's init reads and copies every input row into a list, evaluates the
 * percentage expression once, and keeps an iterator over the first count rows. calcNext then hands
 * those rows out one by one.
 */
package com.telletix.data.query.physicalqueryplan;

import com.telletix.data.query.FieldMetadata;
import com.telletix.data.query.IToople;
import com.telletix.data.query.ToopleFactory;
import com.telletix.data.query.expressions.Expression;
import com.telletix.data.util.Convert;
import com.telletix.data.util.IterableUtils;
import com.telletix.data.util.ReadOnlyCollection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class RowPercentScanOp extends SingleInputOp
{
    private final Expression percentage;

    RowPercentScanOp(final OpBase input, final Expression percentage)
    {
        super(input);
        this.percentage = percentage;
    }

    public Expression getPercentage()
    {
        return percentage;
    }
    
    @Override
    public ReadOnlyCollection<FieldMetadata> getFieldMetadata()
    {
        return super.getChildren().get(0).getFieldMetadata();
    }

    @Override
    public Iterator<IToople> iterator()
    {
        return new OpIterator()
        {
            private List<IToople> tuples;
            private int count;
            private Iterator<IToople> tuplesIterator;

            @Override
            protected void init()
            {
                this.tuples = new ArrayList<IToople>();

                for (IToople childTuple : getOp())
                {
                    IToople tuple = childTuple.copy();

                    tuples.add(tuple);
                }

                // The percentage is evaluated against a tuple with no fields and converted to an
                // int.
                int percent = Convert.toInt32(getPercentage().evaluate(ToopleFactory.makeToople(new FieldMetadata[0])));

                if(percent <= 0 || percent > 100)
                {
                    throw new IndexOutOfBoundsException("percentage");
                }

                // Integer division rounds down: 7 rows at 50 percent give 7 * 50 / 100 = 3 rows,
                // and 1 row at 40 percent gives 0 rows.
                count = tuples.size() * percent / 100;

                this.tuplesIterator = IterableUtils.take(tuples, count).iterator();
            }

            @Override
            protected void calcNext()
            {
                if (tuplesIterator.hasNext())
                {
                    tuple = tuplesIterator.next();
                }
                else
                {
                    // A null tuple marks the end of the output.
                    tuple = null;
                }
            }

        };
    }
}
