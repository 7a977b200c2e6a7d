/*
 * Performs a left outer join on one key column per side by indexing the right input in a hash map
 * and then streaming the left input. init reads every right row, converts its key to a type
 * compatible with both key types and files a copy under that key. calcNext then looks up each left
 * row's converted key and emits one joined row per match, or a single row with an all-DBNull right
 * side when nothing matches. Output columns are child 0's followed by child 1's, and one
 * ToopleJoin is reused for every row.
 */
package com.telletix.data.query.physicalqueryplan;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.query.DBNull;
import com.telletix.data.query.FieldMetadata;
import com.telletix.data.query.IToople;
import com.telletix.data.query.ToopleFactory;
import com.telletix.data.util.ReadOnlyCollection;
import com.telletix.data.util.TypeHelper;
import com.telletix.data.util.TypeInformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class IndexedLeftOuterJoinOp extends OpBase {
    /**
     * Not final because the constructor swaps leftKey and rightKey when leftKey names a right-side
     * column, so the keys may be given in either order.
     */
    private String leftKey;
    private String rightKey;
    private final FieldMetadata[] fieldMetadata;
    private TypeInformation leftKeyType;
    private TypeInformation rightKeyType;
    private TypeInformation compatibleType;

    IndexedLeftOuterJoinOp(List<OpBase> inputs, String leftKey, String rightKey) {
        if (inputs == null)
            throw new ArgumentNullException("inputs");
        if (leftKey == null)
            throw new ArgumentNullException("leftKey");
        if (rightKey == null)
            throw new ArgumentNullException("rightKey");

        for (OpBase input : inputs) {
            super.getChildren().add(input);
        }

        this.leftKey = leftKey;
        this.rightKey = rightKey;

        // Output width is the column count of child 0 plus that of child 1.
        int columns = super.getChildren().get(0).getFieldMetadata().size() + super.getChildren().get(1).getFieldMetadata().size();
        fieldMetadata = new FieldMetadata[columns];
        // copy children[0] FieldMetadata & the elements
        super.getChildren().get(0).getFieldMetadata().copyTo(fieldMetadata, 0);
        int offset = super.getChildren().get(0).getFieldMetadata().size();
        // copy children[1] FieldMetadata & the elements
        for (int i = 0; i < super.getChildren().get(1).getFieldMetadata().size(); i++) {
            // Right-side metadata is rebuilt with ordinals shifted past the left columns: with 3
            // left and 2 right columns, the right ones get ordinals 3 and 4.
            fieldMetadata[offset + i] = new FieldMetadata(offset + i,
                    super.getChildren().get(1).getFieldMetadata().get(i).getName(),
                    super.getChildren().get(1).getFieldMetadata().get(i).getFieldType());
            if (fieldMetadata[offset + i].getName().equals(this.leftKey)) {
                String temp = this.rightKey;
                this.rightKey = this.leftKey;
                this.leftKey = temp;
            }
        }

        // Key types are found by name over the combined metadata; a later matching column
        // overwrites an earlier one.
        for (int i = 0; i < fieldMetadata.length; i++) {
            if (this.leftKey.equals(fieldMetadata[i].getName())) {
                leftKeyType = fieldMetadata[i].getFieldType();
            } else if (this.rightKey.equals(fieldMetadata[i].getName())) {
                rightKeyType = fieldMetadata[i].getFieldType();
            }
        }
    }

    @Override
    public ReadOnlyCollection<FieldMetadata> getFieldMetadata() {
        return new ReadOnlyCollection<FieldMetadata>(fieldMetadata);
    }

    @Override
    public Iterator<IToople> iterator() {
        return new OpIterator() {
            private Map<Object, List<IToople>> index;
            private int leftKeyOrdinal;
            private int rightKeyOrdinal;
            private Iterator<IToople> leftIterator;
            private Iterator<IToople> rightIterator;
            private IToople currentLeftTuple;
            private IToople nullTuple;
            private ToopleJoin joinTuple;
            @Override
            protected void init() {
                index = new HashMap<Object, List<IToople>>();
                leftKeyOrdinal = -1;
                rightKeyOrdinal = -1;

                OpBase leftChild = getChildren().get(0);
                OpBase rightChild = getChildren().get(1);

                // Both sides' keys are converted to this compatible type, so keys of different
                // declared types are compared as one type in the map.
                TypeInformation typeInformation = TypeHelper.getCompatibleType(leftKeyType, rightKeyType);

                for (IToople t : rightChild) {
                    // The key ordinal is resolved by name from the first right row and reused for
                    // all the rest.
                    if (rightKeyOrdinal == -1) {
                        rightKeyOrdinal = t.getOrdinal(rightKey);
                    }

                    Object key = t.get(rightKeyOrdinal);
                    key = TypeHelper.changeType(key, typeInformation.getClrType());

                    List<IToople> values = index.get(key);
                    if (values == null) {
                        index.put(key, values = new ArrayList<IToople>());
                    }
                    // The index keeps rows after the right child's iteration has moved on, so it
                    // stores copies. Each list gets at least one entry, so no indexed list is
                    // empty.
                    values.add(t.copy()); // store a copy of the right-hand tuple
                }

                compatibleType = typeInformation;
                leftIterator = leftChild.iterator();
                // tuple and joinTuple are one object: slot 0 holds the left row, and slot 1 holds
                // the matching right row or nullTuple.
                tuple = joinTuple = new ToopleJoin(fieldMetadata);

                // set up a null tuple for right portion
                nullTuple = ToopleFactory.makeToople(rightChild.getFieldMetadata(), DBNull.Value);
            }

            @Override
            protected void calcNext() {
                // A null currentLeftTuple means the previous left row is finished, so the next one
                // must be fetched and looked up.
                if (currentLeftTuple == null) {
                    // move to the next tuple
                    if (!leftIterator.hasNext()) {
                        tuple = null;
                        return;
                    }
                    currentLeftTuple = leftIterator.next();
                    joinTuple.getTooples()[0] = currentLeftTuple;

                    if (leftKeyOrdinal == -1) {
                        leftKeyOrdinal = currentLeftTuple.getOrdinal(leftKey);
                    }

                    // look up the matching right-hand tuples in the index
                    Object key = currentLeftTuple.get(leftKeyOrdinal);
                    key = TypeHelper.changeType(key, compatibleType);

                    List<IToople> rightTuples = index.get(key);
                    // No match: the left row is emitted once with the DBNull right side, and
                    // clearing currentLeftTuple sends the next call to a new left row.
                    if (rightTuples == null) {
                        // no right-hand side, return a nullTuple
                        joinTuple.getTooples()[1] = nullTuple;
                        currentLeftTuple = null;
                        return;
                    }

                    rightIterator = rightTuples.iterator();
                }

                if (rightIterator.hasNext()) {
                    IToople currentRightTuple = rightIterator.next();
                    joinTuple.getTooples()[1] = currentRightTuple;
                } else {
                    // right-hand matches exhausted; move on to the next
                    // tuple from the left
                    joinTuple.getTooples()[1] = nullTuple;
                    // The recursion goes only one level deep, because the next left row either
                    // ends the iteration, emits a null-padded row, or has a non-empty match list.
                    // Left keys 1, 2 against right keys 1, 1 give (1,r1), (1,r2), then (2,nulls),
                    // then the end.
                    currentLeftTuple = null;
                    calcNext();
                }
            }
        };
    }
}
