/*
 * Performs a nested-loop left outer join. It emits every left and right pair whose condition is
 * true, and for a left row with no match it emits that row once, padded with an all-DBNull right
 * row. The schema is built as in the inner join: left columns first, then right columns with
 * shifted ordinals. Unlike the inner join, the right input is read fully into a list as soon as
 * iterator() is called. The anyMatch flag, together with currentLeftTuple, records where the scan
 * of each left row stands between calls. The returned row is always the same ToopleJoin object
 * with its slots overwritten.
 */
package com.telletix.data.query.physicalqueryplan;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.query.DBNull;
import com.telletix.data.query.FieldMetadata;
import com.telletix.data.query.IToople;
import com.telletix.data.query.ToopleFactory;
import com.telletix.data.query.expressions.Expression;
import com.telletix.data.util.ReadOnlyCollection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class NestedLoopLeftOuterJoinOp extends OpBase
{
    private FieldMetadata[] fieldMetadata;
    private Expression condition;

    NestedLoopLeftOuterJoinOp(List<OpBase> inputs, Expression condition)
    {
        if (inputs == null)
            throw new ArgumentNullException("inputs");
        if (condition == null)
            throw new ArgumentNullException("condition");

        for (OpBase input : inputs)
            getChildren().add(input);
        this.condition = condition;

        int columns = getChildren().get(0).getFieldMetadata().size() + getChildren().get(1).getFieldMetadata().size();
        fieldMetadata = new FieldMetadata[columns];
        getChildren().get(0).getFieldMetadata().copyTo(fieldMetadata, 0);
        int offset = getChildren().get(0).getFieldMetadata().size();
        for (int i = 0; i < getChildren().get(1).getFieldMetadata().size(); i++)
        {
            fieldMetadata[offset + i] = new FieldMetadata(offset + i, getChildren().get(1).getFieldMetadata().get(i).getName(), getChildren().get(1).getFieldMetadata().get(i).getFieldType());
        }
    }

    @Override
    public ReadOnlyCollection<FieldMetadata> getFieldMetadata()
    {
        return new ReadOnlyCollection<FieldMetadata>(fieldMetadata);
    }

    @Override
    public Iterator<IToople> iterator()
    {
        return new OpIterator()
        {
            private Iterator<IToople> leftIterator;
            private Iterator<IToople> rightIterator;
            private List<IToople> rightTuples;
            private IToople currentLeftTuple;
            private IToople nullTuple;
            private ToopleJoin joinTuple;
            private boolean anyMatch;
           
            @Override
            protected void init()
            {
                OpBase leftChild = getChildren().get(0);
                OpBase rightChild = getChildren().get(1);
                tuple = joinTuple = new ToopleJoin(fieldMetadata);
                // The null row is built from the right schema, so its width matches the right slot
                // it replaces.
                nullTuple = ToopleFactory.makeToople(rightChild.getFieldMetadata(), DBNull.Value);
                rightTuples = new ArrayList<IToople>();
                // This runs in init, which the OpIterator constructor calls, so the whole right
                // input is read and copied before the first row is requested. The copy guards
                // against children that reuse one row object.
                for (IToople t : rightChild) {
                    rightTuples.add(t.copy());
                }
                leftIterator = leftChild.iterator();
            }

            @Override
            protected void calcNext()
            {
               if (currentLeftTuple == null) {
                   if (!leftIterator.hasNext()) {
                        tuple = null;
                        return;
                   }
                   currentLeftTuple = leftIterator.next();
                   anyMatch = false;
                   // A new iterator over the stored list restarts the right scan for each left
                   // row.
                   rightIterator = rightTuples.iterator();
                   
                   joinTuple.getTooples()[0] = currentLeftTuple;
                   // The right slot is preset to the null row before scanning; it is overwritten
                   // by each candidate below.
                   joinTuple.getTooples()[1] = nullTuple;
               }
               while (rightIterator.hasNext())
               {
                   IToople currentRightTuple = rightIterator.next();

                   joinTuple.getTooples()[1] = currentRightTuple;

                   // On a match, currentLeftTuple stays set, so the next call continues the right
                   // scan for the same left row instead of fetching a new one.
                   if ((Boolean) condition.evaluate(tuple)) 
                   {
                       anyMatch = true;
                       return;
                   } 
               }        
               // a left row without any match is emitted once, padded with nulls
               if (!anyMatch) {
                   // The row returned now is the left row plus nulls. Clearing currentLeftTuple
                   // makes the next call move to the next left row.
                   joinTuple.getTooples()[1] = nullTuple;
                   currentLeftTuple = null;
               }
               else {
                   currentLeftTuple = null;
                   // The nested call starts a new left row, which ends in a match, a null-padded
                   // row or the end of input. For example, with left {a, b}, right {x} and only a
                   // matching x, the output is (a, x) then (b, nulls).
                   this.calcNext();
               }
            }
        };
    }
}
