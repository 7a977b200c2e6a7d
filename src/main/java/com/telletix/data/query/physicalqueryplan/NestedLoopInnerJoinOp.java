/*
 * Joins two child operators with a nested loop and emits one combined row for each left and right
 * pair whose condition evaluates true. The constructor treats the first input as the left side and
 * the second as the right side, and builds a schema of the left columns followed by the right
 * columns with their ordinals shifted. The iterator pulls left rows lazily. The first time a left
 * row arrives, it copies the whole right input into a list and then rescans that list for each
 * left row. Every emitted row is the same ToopleJoin object with its two slots overwritten, so a
 * consumer that keeps a row sees it change on the next call.
 */
package com.telletix.data.query.physicalqueryplan;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.query.FieldMetadata;
import com.telletix.data.query.IToople;
import com.telletix.data.query.expressions.Expression;
import com.telletix.data.util.ReadOnlyCollection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class NestedLoopInnerJoinOp extends OpBase
{
    private final FieldMetadata[] fieldMetadata;
    private final Expression condition;

    NestedLoopInnerJoinOp(List<OpBase> inputs, Expression condition)
    {
        if (inputs == null)
            throw new ArgumentNullException("inputs");
        if (condition == null)
            throw new ArgumentNullException("condition");

        // All inputs are stored as children, but only indexes 0 and 1 are read, so fewer than two
        // inputs fail with an IndexOutOfBoundsException at the next line.
        for (OpBase input : inputs)
            getChildren().add(input);
        this.condition = condition;

        // For example, a left side of 3 columns and a right side of 2 gives 5 slots, and the right
        // columns get ordinals 3 and 4.
        int columns = getChildren().get(0).getFieldMetadata().size() + getChildren().get(1).getFieldMetadata().size();
        fieldMetadata = new FieldMetadata[columns];
        getChildren().get(0).getFieldMetadata().copyTo(fieldMetadata, 0);
        int offset = getChildren().get(0).getFieldMetadata().size();
        for (int i = 0; i < getChildren().get(1).getFieldMetadata().size(); i++)
        {
            // Right columns are rebuilt rather than copied so their ordinal matches their position
            // in the combined row, while name and type are kept.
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
            private ToopleJoin joinTuple;
            private IToople currentLeftTuple;
           
            @Override
            protected void init()
            {
                OpBase leftChild = getChildren().get(0);
                leftIterator = leftChild.iterator();
                // The tuple and joinTuple fields point at one object, so the condition below is
                // evaluated against the combined left and right row.
                tuple = joinTuple = new ToopleJoin(fieldMetadata);
            }

            @Override
            protected void calcNext()
            {
               // The loop runs until a matching pair is found or the left side is exhausted; left
               // rows with no match are skipped without output.
               while(true) {
                   if (currentLeftTuple == null) {
                       if (!leftIterator.hasNext()) {
                            tuple = null;
                            return;
                       }
                       currentLeftTuple = leftIterator.next();
                       
                       joinTuple.getTooples()[0] = currentLeftTuple;
                       // the right side is materialized once, on the first left row
                       if (rightTuples == null) {
                            rightTuples = new ArrayList<IToople>();
                            for (IToople t : getChildren().get(1)) {
                                // Each right row is copied because an operator such as ProjectOp
                                // returns the same row object every time, so storing bare
                                // references would leave every entry holding the last row.
                                rightTuples.add(t.copy());
                            }
                            // If the right input is empty, the inner loop never matches and every
                            // left row is consumed until tuple becomes null.
                            rightIterator = rightTuples.iterator();
                       }   
                   }
                   
                   while (rightIterator.hasNext())
                   {
                       IToople currentRightTuple = rightIterator.next();

                       joinTuple.getTooples()[1] = currentRightTuple;

                       // The condition must yield a Boolean. Returning here leaves rightIterator
                       // just past the match, so the next call resumes with the next right row for
                       // the same left row.
                       if ((Boolean) condition.evaluate(tuple))
                           return;
                   }
                   // Resetting the right scan and clearing the left row makes the next pass fetch
                   // the next left row.
                   rightIterator = rightTuples.iterator();
                   currentLeftTuple = null;
               }
            }
        };
    }
}
