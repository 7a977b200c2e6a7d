/*
 * Restricts the rows coming from a single child operator to a 1-based window whose start and end
 * row numbers are expressions, evaluated each time iteration starts. Output rows keep the child's
 * field metadata unchanged. When the total-rows flag is set, the whole input is read eagerly, the
 * windowed rows are buffered as copies, and the full row count is published to the current query
 * execution context. Otherwise the window is applied lazily by skipping and taking from the
 * child's iterator.
 */
package com.telletix.data.query.physicalqueryplan;

import com.telletix.data.ArgumentException;
import com.telletix.data.query.FieldMetadata;
import com.telletix.data.query.IToople;
import com.telletix.data.query.QueryExecutionContext;
import com.telletix.data.query.ToopleFactory;
import com.telletix.data.query.expressions.Expression;
import com.telletix.data.util.Convert;
import com.telletix.data.util.IterableUtils;
import com.telletix.data.util.ReadOnlyCollection;

import java.util.ArrayList;
import java.util.Iterator;

class RowWindowOp extends SingleInputOp
{
    private final Expression fromRowNumber;
    private final Expression toRowNumber;
    private final boolean withTotalRows;

    RowWindowOp(final OpBase input, final Expression fromRowNumber, final Expression toRowNumber, boolean withTotalRows) {
        super(input);
        this.fromRowNumber = fromRowNumber;
        this.toRowNumber = toRowNumber;
        this.withTotalRows = withTotalRows;
    }

    @Override
    public ReadOnlyCollection<FieldMetadata> getFieldMetadata() {
        return super.getChildren().get(0).getFieldMetadata();
    }

    @Override
    public Iterator<IToople> iterator() {
        // The bounds are evaluated against a tuple with no fields, so they can only be constants
        // or other expressions that read no columns.
        final IToople tuple = ToopleFactory.makeToople(new ArrayList<FieldMetadata>());
        final int fromValue = Convert.toInt32(fromRowNumber.evaluate(tuple));
        final int toValue = Convert.toInt32(toRowNumber.evaluate(tuple));

        // Zero passes this check; only negative starts are rejected.
        if (fromValue < 0) {
            throw new ArgumentException("Starting row number must be positive");
        }

        // A window of 1 to 0 yields no rows, though the child's iterator is still created before
        // the empty result is returned.
        if (fromValue == 1 && toValue == 0) {
            getChildren().get(0).iterator();
            return IterableUtils.<IToople> empty().iterator();
        }

        if (toValue < fromValue) {
            throw new ArgumentException("Ending row number must not be less than starting row number");
        }

        // Counting needs the whole input, so every child row is read even after the window ends.
        // For example, with a window of 3 to 5 over 10 rows, rows 3, 4 and 5 are kept and 10 is
        // stored. Kept rows are copies, so the buffer holds its own row objects rather than the
        // ones the child hands out.
        if (withTotalRows) {
            long count = 0L;
            ArrayList<IToople> toReturn = new ArrayList<IToople>();
            for (IToople toople : getChildren().get(0)) {
                count++;
                if (count < fromValue) {
                    continue;
                }
                if (count <= toValue) {
                    toReturn.add(toople.copy());
                }
            }
            QueryExecutionContext.getCurrent().getItems().put("TotalRows", new Long(count));
            return toReturn.iterator();
        }

        // For a window of 3 to 5, this skips 2 rows and then takes at most 3, reading the child
        // only as far as needed.
        return IterableUtils.take(
                IterableUtils.skip(getChildren().get(0), fromValue - 1), 
                toValue - fromValue + 1).iterator();
    }

    public Expression getFromRowNumber()
    {
        return fromRowNumber;
    }

    public Expression getToRowNumber()
    {
        return toRowNumber;
    }

    public boolean withTotalRows()
    {
        return withTotalRows;
    }
}
