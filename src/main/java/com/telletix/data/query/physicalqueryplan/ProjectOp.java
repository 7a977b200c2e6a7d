/*
 * Computes one output row per input row by evaluating each selector's expression against the input
 * row. The output schema has one column per selector, with the selector's position as its ordinal,
 * the expression's type as its type, and the selector's name and XML path. One row object, created
 * from that schema, is reused and returned for every output row.
 */
package com.telletix.data.query.physicalqueryplan;

import com.telletix.data.query.FieldMetadata;
import com.telletix.data.query.IToople;
import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.util.ReadOnlyCollection;

import java.util.Iterator;
import java.util.List;

class ProjectOp extends SingleInputOp
{
    protected final FieldMetadata[] fieldMetadata;
    protected final List<Selector> selectors;

    ProjectOp(OpBase input, List<Selector> selectors)
    {
        super(input);
        ArgumentCheck.notNull(input, "input");
        ArgumentCheck.notNull(selectors, "selectors");
        this.selectors = selectors;
        // There is one column per selector, so an empty selector list yields rows with no columns.
        fieldMetadata = new FieldMetadata[selectors.size()];
        for (int i = 0; i < selectors.size(); i++)
        {
            Selector selector = selectors.get(i);
            fieldMetadata[i] = new FieldMetadata(i, selector.getName(), selector.getExpression().getType(),
                    selector.getXmlPath());
        }
    }

    public ReadOnlyCollection<FieldMetadata> getFieldMetadata()
    {
        return new ReadOnlyCollection<FieldMetadata>(fieldMetadata);
    }

    Iterable<Selector> getSelectors()
    {
        return selectors;
    }

    public Iterator<IToople> iterator()
    {
        // Passing the schema makes OpIterator build the reusable output row through ToopleFactory
        // before init runs.
        return new OpIterator(fieldMetadata)
        {

            private Iterator<IToople> childIterator;

            @Override
            protected void init()
            {
                // The child iterator is opened in init, so the input is started as soon as
                // iterator() is called.
                childIterator = getOp().iterator();
            }

            protected void calcNext()
            {
                if (childIterator.hasNext())
                {
                    IToople inputTuple = childIterator.next();
                    // Values from the previous row are cleared before the new ones are written
                    // into the same object.
                    tuple.resetValues();
                    for (int i = 0; i < selectors.size(); i++)
                    {
                        // Column i takes the value of selector i. For example, selectors a+1 and b
                        // over the input row (a=2, b=5) give (3, 5).
                        tuple.set(i, selectors.get(i).getExpression().evaluate(inputTuple));
                    }
                }
                else
                    tuple = null;
            }
        };
    }
}
