/*
 * Projects the child operator's rows into grouped output rows, optionally ordered by sort keys.
 * The unsorted iterator walks child rows in order and evaluates the group-by keys for each one.
 * Consecutive rows with equal keys form a group; when the key changes, it emits the selector
 * values evaluated on the group's last row, with sort-key values appended, and clears the
 * aggregate expressions gathered in the constructor. The sorted iterator drains the unsorted one
 * into copies, sorts them on the appended fields and copies only the projected fields into its own
 * output tuple. Empty input with no group-by keys yields one row built from cleared aggregates.
 */
package com.telletix.data.query.physicalqueryplan;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.query.DBNull;
import com.telletix.data.query.FieldMetadata;
import com.telletix.data.query.IToople;
import com.telletix.data.query.ToopleFactory;
import com.telletix.data.query.expressions.AggregateExpression;
import com.telletix.data.query.expressions.AggregateExpressionFinder;
import com.telletix.data.query.expressions.AggregateExpressionState;
import com.telletix.data.query.expressions.AggregateExpressionStateManager;
import com.telletix.data.query.expressions.ColumnExpression;
import com.telletix.data.query.expressions.Expression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

class CollatingProjectOp extends ProjectOp {
    /**
     * Aggregates found inside non-column selectors and inside sort keys; the iterators clear them
     * at each group boundary.
     */
    private final List<AggregateExpression> aggregateExpressions;
    /**
     * Selector metadata followed by one "SortBy" field per sort key: with 3 selectors and 2 sort
     * keys it has 5 entries, and the sort values sit at ordinals 3 and 4.
     */
    private final FieldMetadata[] metadataWithSortKeys;
    public List<Expression> groupByKeys;
    public List<SortKey> sortKeys;

    CollatingProjectOp(OpBase op, List<Selector> selectors, List<Expression> groupByKeys,
                              List<SortKey> sortKeys) {
        super(op, selectors);
        // groupByKeys may be empty but not null. A null sortKeys becomes an empty list, which
        // sends iterator() down the unsorted path.
        if (groupByKeys == null)
            throw new ArgumentNullException("groupByKeys");

        this.groupByKeys = groupByKeys;
        this.sortKeys = sortKeys != null ? sortKeys : new ArrayList<SortKey>();

        metadataWithSortKeys = new FieldMetadata[selectors.size() + this.sortKeys.size()];
        // The projected fields' metadata fills the leading slots, and the loop below appends one
        // entry per sort key after them.
        getFieldMetadata().copyTo(metadataWithSortKeys, 0);
        for (int i = 0; i < this.sortKeys.size(); i++) {
            metadataWithSortKeys[selectors.size() + i] = new FieldMetadata(selectors.size() + i, "SortBy" + i,
                    this.sortKeys.get(i).getExpression().getType());
        }

        // Collect up any aggregate expressions desired

        // find "naked" aggregate expressions in selectors (or even sort keys)
        List<Expression> expressions = new ArrayList<Expression>();
        for (Selector selector : selectors) {
            // Bare column selectors are left out of the aggregate search; every other selector
            // expression and every sort key expression is searched.
            if (!(selector.getExpression() instanceof ColumnExpression)) {
                expressions.add(selector.getExpression());
            }
        }
        for (SortKey sortKey : getSortKeys()) {
            expressions.add(sortKey.getExpression());
        }

        // find aggregate expressions in those naked expressions.
        aggregateExpressions = new ArrayList<AggregateExpression>();
        for (Expression expression : expressions) {
            aggregateExpressions.addAll(AggregateExpressionFinder.find(expression));
        }
    }

    public List<Expression> getGroupByKeys() {
        return groupByKeys;
    }

    public List<SortKey> getSortKeys() {
        return sortKeys;
    }

    /**
     * Only replaces the list; metadataWithSortKeys and aggregateExpressions keep what was derived
     * from the constructor's sort keys.
     */
    public void setSortKeys(List<SortKey> value) {
        sortKeys = value;
    }

    @Override
    public Iterator<IToople> iterator() {
        // Without sort keys, groups stream straight from the child; with them, every output row is
        // buffered and sorted before the first one is returned.
        if (getSortKeys().isEmpty()) {
            return getUnsortedEnumerator();
        } else {
            return getSortedEnumerator();
        }
    }

    private Iterator<IToople> getSortedEnumerator() {
        return new OpIterator() {
            private List<IToople> tuples;
            private Iterator<IToople> tuplesIterator;

            @Override
            protected void init() {
                // output tuple holds only the projected fields; the collected tuples carry the sort-by values appended
                tuple = ToopleFactory.makeToople(fieldMetadata);
                tuples = new ArrayList<IToople>();

                Iterator<IToople> enumerator = getUnsortedEnumerator();
                while (enumerator.hasNext()) {
                    IToople current = enumerator.next();
                    // The unsorted iterator hands back the same tupleWithSortValues object for
                    // every row, so each row must be copied before it is buffered.
                    tuples.add(current.copy());
                }

                Collections.sort(tuples, new Comparator<IToople>() {
                    public int compare(IToople x, IToople y) {
                        for (int i = 0; i < sortKeys.size(); i++) {
                            SortKey currentSortKey = sortKeys.get(i);

                            int rc;
                            // This is selectors.size() + i: with 3 selectors and 2 sort keys the
                            // length is 5, so key 1 reads field 5 - 2 + 1 = 4.
                            Object xval = x.get(metadataWithSortKeys.length - sortKeys.size() + i);
                            Object yval = y.get(metadataWithSortKeys.length - sortKeys.size() + i);
                            // DBNull ranks below every value, so nulls come first when ascending
                            // and last when descending.
                            if (xval == DBNull.Value && yval == DBNull.Value) {
                                rc = 0;
                            } else if (xval == DBNull.Value) {
                                rc = currentSortKey.isAscending() ? -1 : 1;
                            } else if (yval == DBNull.Value) {
                                rc = currentSortKey.isAscending() ? 1 : -1;
                            } else {
                                // Non-null values must be Comparable with each other. Descending
                                // keys flip the sign, a nonzero result ends the comparison, and
                                // ties fall through to the next key.
                                rc = ((Comparable<Object>) xval).compareTo(yval) * (currentSortKey.isAscending() ? 1 : -1);
                            }

                            if (rc != 0) {
                                return rc;
                            }
                        }

                        return 0;
                    }
                });

                tuplesIterator = tuples.iterator();
            }

            @Override
            protected void calcNext() {
                // copy tuples to make sure that tuple doesn't change out from under consumer
                if (tuplesIterator.hasNext()) {
                    IToople withSortValuesAppended = tuplesIterator.next();
                    // Only the projected fields are copied into the reused output tuple; the
                    // trailing sort values are dropped.
                    for (int i = 0; i < tuple.getFieldCount(); i++) {
                        tuple.set(i, withSortValuesAppended.get(i));
                    }
                } else {
                    // A null tuple is how each calcNext here reports that no rows remain.
                    tuple = null;
                }
            }
        };
    }

    /**
     * Builds the single row returned for empty input without group-by keys. Each aggregate's
     * shared state is first marked to skip input evaluation. The selectors are then evaluated once
     * against a child-shaped row whose values are reset, and the aggregates are cleared
     * afterwards. Only the selector slots of the result are set.
     */
    protected IToople makeEmptyGroupsToople() {
        // Get toople with clear aggregate state
        IToople toople = ToopleFactory.makeToople(getOp().getFieldMetadata());
        toople.resetValues();

        IToople result = ToopleFactory.makeToople(metadataWithSortKeys);

        for (AggregateExpression aggregate : aggregateExpressions) {
            AggregateExpressionState state = AggregateExpressionStateManager.getInstance().GetState(aggregate);
            state.setSkipInputEvaluation(true);
        }
        int index = 0;
        // note select list doesn't get sort keys
        for (Selector selector : selectors) {
            result.set(index, selector.getExpression().evaluate(toople));
            index++;
        }
        for (AggregateExpression aggregate : aggregateExpressions) {
            aggregate.clear();
        }

        return result;
    }

    private Iterator<IToople> getUnsortedEnumerator() {
        return new OpIterator() {
            private Iterator<IToople> childIterator;
            private FieldMetadata[] groupByMetadata;
            private IToople currentChildTuple;
            private IToople currentGroupByValues;
            private IToople groupingValues;
            private IToople tupleWithSortValues; // values plus sort-by values as new fields appended
            private boolean done;
            private boolean isDefaultAggregateValues;

            @Override
            protected void init() {
                childIterator = getOp().iterator();

                // Three cases: input present, empty input with no group-by keys (one default row),
                // and empty input with group-by keys (no rows).
                if (childIterator.hasNext()) {
                    // Reset state of aggregates
                    for (AggregateExpression expr : aggregateExpressions) {
                        expr.clear();
                    }

                    // make sure we have at least one input
                    currentChildTuple = childIterator.next();

                    // The first child row has already been read, so calcNext starts with a pending
                    // row, and that row's key becomes the first group's key.
                    groupByMetadata = new FieldMetadata[groupByKeys.size()];
                    for (int i = 0; i < groupByKeys.size(); i++) {
                        groupByMetadata[i] = new FieldMetadata(i, "GroupBy" + i, groupByKeys.get(i).getType());
                    }
                    currentGroupByValues = ToopleFactory.makeToople(groupByMetadata);
                    currentGroupByValues = getGroupByValues(currentChildTuple, currentGroupByValues);
                    // A separate copy, so the per-row key computed in calcNext is written into
                    // groupingValues and compared against the current group's key without
                    // overwriting it.
                    groupingValues = currentGroupByValues.copy();
                    tupleWithSortValues = ToopleFactory.makeToople(metadataWithSortKeys);
                } else if (groupByKeys.size() == 0) {
                    // Special handling -- SELECT COUNT (*) FROM [x] WHERE 0 = 1  -- need to produce a result of 0; without this we produce no result
                    currentChildTuple = makeEmptyGroupsToople();
                    // calcNext returns this row once and then reports the end.
                    isDefaultAggregateValues = true;
                } else {
                    // There are no input tuples and there is a non-empty group by so we do not produce an output
                    done = true;
                }
            }

            // Evaluates each group-by key on t into groupByValues in place and returns that same
            // object. With no keys nothing is written, so every row falls into one group.
            private IToople getGroupByValues(IToople t, IToople groupByValues) {
                // this is used to both accumulate the current group by values and fill in the incoming
                // grouping values
                    for (int i = 0, length = groupByValues.getFieldCount(); i < length; i++) {
                        groupByValues.set(i, groupByKeys.get(i).evaluate(t));
                    }

                return groupByValues;
            }

            @Override
            protected void calcNext() {
                if (done) {
                    tuple = null;
                    return;
                }

                if (isDefaultAggregateValues) {
                    tuple = currentChildTuple;
                    done = true;
                    return;
                }

                while (true) {  // assuming non-empty childIterator to start
                    groupingValues = getGroupByValues(currentChildTuple, groupingValues);
                    // A changed key closes the group. Rows merge only while adjacent, so keys A,
                    // A, B, A produce three output rows.
                    if (!groupingValues.equals(currentGroupByValues)) {
                        // produce next output row -- return accumulated values
                        tuple = tupleWithSortValues;
                        // currentChildTuple is not advanced here, so the next call re-reads the
                        // same row, which now matches the new key, and starts the new group with
                        // it. Trace for keys A, A, B: the first call evaluates rows 1 and 2, sees
                        // B and emits group A. The second call evaluates row 3, finds no more
                        // input and emits group B. The third call returns null.
                        currentGroupByValues.copyValuesFrom(groupingValues);

                        for (AggregateExpression expr : aggregateExpressions) {
                            // clear out aggregate values
                            expr.clear();
                        }
                        return;
                    }

                    // add to the running total aggregate values
                    tupleWithSortValues.resetValues();
                    // Each row overwrites the whole output, so non-aggregate selectors end up
                    // holding values from the group's last row.
                    for (int i = 0; i < selectors.size(); i++) {
                        tupleWithSortValues.set(i, selectors.get(i).getExpression().evaluate(currentChildTuple));
                    }

                    for (int i = 0; i < sortKeys.size(); i++) {
                        tupleWithSortValues.set(selectors.size() + i, sortKeys.get(i).getExpression().evaluate(currentChildTuple));
                    }

                    // The last child row closes the final group directly, and done makes the next
                    // call return null.
                    if (!childIterator.hasNext()) {
                        tuple = tupleWithSortValues;
                        done = true;
                        return;
                    } else {
                        currentChildTuple = childIterator.next();
                    }
                }
            }
        };
    }
}
