/*
 * Base for leaf operators that read a fixed list of property references. The field metadata is
 * built from those references once, in the constructor, and each call to getFieldMetadata wraps
 * that same array.
 */
package com.telletix.data.query.physicalqueryplan;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.query.FieldMetadata;
import com.telletix.data.query.FieldMetadataFactory;
import com.telletix.data.swql.IPropertyReference;
import com.telletix.data.swql.ast.PropertyRef;
import com.telletix.data.util.IterableUtils;
import com.telletix.data.util.ReadOnlyCollection;

abstract class ScanOp extends OpBase
{
    protected final PropertyRef[] referencedProperties;
    protected final FieldMetadata[] fieldMetadata;

    protected ScanOp(final PropertyRef[] referencedProperties)
    {
        if (referencedProperties == null) {
            throw new ArgumentNullException("referencedProperties");
        }
        this.referencedProperties = referencedProperties;

        // The metadata follows the order of the references.
        this.fieldMetadata = FieldMetadataFactory.createFromPropertyRefs((IPropertyReference[]) this.referencedProperties);
    }

    protected ScanOp(final Iterable<PropertyRef> referencedProperties) {
        // The iterable is copied into an array and passed to the array constructor, which does the
        // null check.
        this(IterableUtils.toArray(referencedProperties, PropertyRef.class));
    }

    @Override
    public ReadOnlyCollection<FieldMetadata> getFieldMetadata() {
        return new ReadOnlyCollection<FieldMetadata>(fieldMetadata);
    }
}
