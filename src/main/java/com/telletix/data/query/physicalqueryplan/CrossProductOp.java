package com.telletix.data.query.physicalqueryplan;

import com.telletix.data.query.FieldMetadata;
import com.telletix.data.query.IToople;
import com.telletix.data.util.ReadOnlyCollection;

import java.util.Iterator;

/**
 * A physical operator that represents the cartesian product of its two input (children) operators.
 *
 */
public class CrossProductOp extends OpBase {
    private FieldMetadata[] fieldMetadata = null;

    /**
     * Gets the field metadata collection
     * @return The field metadata collection
     */
    public ReadOnlyCollection<FieldMetadata> getFieldMetadata() {
        if (fieldMetadata == null) {
            buildFieldMetadata();
        }
        return new ReadOnlyCollection<FieldMetadata>(fieldMetadata);
    }

    /**
     * Returns an iterator for this crossproduct
     * @return An iterator
     */
    public Iterator<IToople> iterator() {
        if (fieldMetadata == null) {
            buildFieldMetadata();
        }
        return new CrossProductIterator(fieldMetadata, super.getChildren().get(0), super.getChildren().get(1));
    }

    private void buildFieldMetadata() {
        int columns = super.getChildren().get(0).getFieldMetadata().size() + super.getChildren().get(1).getFieldMetadata().size();
        fieldMetadata = new FieldMetadata[columns];
        // copy children[0] FieldMetadata & the elements
        for (int i = 0; i < super.getChildren().get(0).getFieldMetadata().size(); i++) {
            fieldMetadata[i] = super.getChildren().get(0).getFieldMetadata().get(i);
        }
        int offset = super.getChildren().get(0).getFieldMetadata().size();
        // copy children[1] FieldMetadata & the elements
        for (int i = 0; i < super.getChildren().get(1).getFieldMetadata().size(); i++) {
            fieldMetadata[offset + i] = new FieldMetadata(offset + i, super.getChildren().get(1).getFieldMetadata().get(i).getName(), super.getChildren().get(1).getFieldMetadata().get(i).getFieldType());
        }
    }
}
