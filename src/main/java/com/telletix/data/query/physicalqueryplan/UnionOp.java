/*
 * Concatenates the rows of several input operators under one declared set of field metadata,
 * without removing duplicates. The constructor adds each input as a child and checks that every
 * later child matches child 0 in field count and in field type, position by position. The iterator
 * walks the children in order, draining each child's iterator before opening the next.
 */
package com.telletix.data.query.physicalqueryplan;

import com.telletix.data.query.FieldMetadata;
import com.telletix.data.query.IToople;
import com.telletix.data.query.ToopleFactory;
import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.util.IterableUtils;
import com.telletix.data.util.ReadOnlyCollection;

import java.util.Iterator;
import java.util.List;

/**
 * Represents a union of multiple inputs.
 */
class UnionOp extends OpBase {
	private final ReadOnlyCollection<FieldMetadata> fieldMetadata;

	UnionOp(Iterable<OpBase> inputs, final List<FieldMetadata> fieldMetadata) {
		ArgumentCheck.notNull(inputs, "inputs");
		ArgumentCheck.notNull(fieldMetadata, "fieldMetadata");

		List<OpBase> children = getChildren();
		for (OpBase input : inputs) {
			children.add(input);
		}

		this.fieldMetadata = new ReadOnlyCollection<FieldMetadata>(fieldMetadata);

		// Child 0 is the reference for the checks, so at least one input is required.
		final ReadOnlyCollection<FieldMetadata> child0Metadata = children.get(0).getFieldMetadata();
		for (OpBase input : IterableUtils.skip(children, 1)) {
			ReadOnlyCollection<FieldMetadata> inputMetadata = input.getFieldMetadata();

			if (inputMetadata.size() != child0Metadata.size()) {
				throw new UnsupportedOperationException(
						"All queries combined using a UNION operator " +
						"must have an equal number of expressions in their target lists.");
			}

			for (int i = 0; i < child0Metadata.size(); i++) {
				if (child0Metadata.get(i).getFieldType() != inputMetadata.get(i).getFieldType()) {
					throw new UnsupportedOperationException(String.format(
							"Output type for column %s does not match across the union. "
									+ "%s instanceof not the same as %s.", i, child0Metadata.get(i).getFieldType(),
							inputMetadata.get(i).getFieldType()));
				}
			}
		}
	}

	@Override
	public ReadOnlyCollection<FieldMetadata> getFieldMetadata() {
		return this.fieldMetadata;
	}

	@Override
	public Iterator<IToople> iterator() {
		return new OpIterator() {
			private Iterator<OpBase> opIterator;
			private Iterator<IToople> childIterator;

			@Override
			protected void init() {
				this.opIterator = getChildren().iterator();
			}

			@Override
			protected void calcNext() {
				if (childIterator == null) {
					if (!opIterator.hasNext()) {
						tuple = null;
						return;
					}
					// A null childIterator means the next child must be opened.
					childIterator = opIterator.next().iterator();
				}

				if (childIterator.hasNext()) {
					// the union's rows carry its own field names, whichever input they come from
					tuple = ToopleFactory.makeToople(fieldMetadata);
					tuple.copyValuesFrom(childIterator.next());
				} else {
					childIterator = null;
					// An exhausted child is dropped and the next one is tried. Inputs with 2, 0
					// and 1 rows yield the 2 rows, skip the empty one, then give the last row,
					// then null.
					calcNext();
				}
			}

		};
	}
}
