/*
 * Base of the physical operators: each is an iterable of rows with an abstract schema and a
 * mutable, package-visible list of child operators that subclasses fill in their constructors.
 */
package com.telletix.data.query.physicalqueryplan;

import com.telletix.data.query.FieldMetadata;
import com.telletix.data.query.IToople;
import com.telletix.data.util.ReadOnlyCollection;

import java.util.ArrayList;
import java.util.List;

public abstract class OpBase implements Iterable<IToople>
{
    /**
     * The join operators read index 0 as the left input and index 1 as the right.
     */
    private List<OpBase> children = new ArrayList<OpBase>();

    List<OpBase> getChildren()
    {
        return children;
    }

    public abstract ReadOnlyCollection<FieldMetadata> getFieldMetadata();
}
