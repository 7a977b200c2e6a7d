/*
 * Serves rows from an in-memory two-dimensional array as if they came from a source. The
 * constructor derives one FieldMetadata per variable reference. Each call to iterator builds a
 * fresh list of tuples from the array, mapping each row's value at index i to field i.
 */
package com.telletix.data.query.physicalqueryplan;

import com.telletix.data.XmlPath;
import com.telletix.data.XmlPathEntity;
import com.telletix.data.XmlPathProperty;
import com.telletix.data.XmlPathSegment;
import com.telletix.data.query.DBNull;
import com.telletix.data.query.FieldMetadata;
import com.telletix.data.query.IToople;
import com.telletix.data.query.ToopleFactory;
import com.telletix.data.query.logicalqueryplan.VarRef;
import com.telletix.data.util.ReadOnlyCollection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StaticDataOp extends OpBase
{
    private final ReadOnlyCollection<FieldMetadata> fieldMetadata;
    private Object[][] data;

    public StaticDataOp(List<VarRef> properties, Object[][] data)
    {
        int ordinal = 0;
        ArrayList<FieldMetadata> list = new ArrayList<FieldMetadata>();
        for (VarRef varRef : properties)
        {
            List<XmlPathSegment> segments = new ArrayList<XmlPathSegment>();
            // The path is the parent's alias paired with "static", followed by the property's
            // alias.
            segments.add(new XmlPathEntity(varRef.getPropertyRef().getParent().getAlias(), "static"));
            segments.add(new XmlPathProperty(varRef.getPropertyRef().getAlias()));
            // Ordinals run 0, 1, 2 and so on, in the order of the properties list.
            FieldMetadata fieldMetaData = new FieldMetadata(
                    ordinal++,
                    varRef.getPropertyRef().getAlias(),
                    varRef.getPropertyRef().getType(),
                    new XmlPath(segments));
            list.add(fieldMetaData);
        }
        this.fieldMetadata = new ReadOnlyCollection<FieldMetadata>(list);
        // The array is kept by reference, so later changes to it show up in the next iteration.
        this.data = data;
    }

    @Override
    public Iterator<IToople> iterator()
    {
        List<IToople> toopleList = new ArrayList<IToople>();
        for (Object[] row : data)
        {
            IToople toople = ToopleFactory.makeToople(this.fieldMetadata);
            for (int index = 0; index < row.length; index++)
            {
                if (row[index] == null)
                {
                    // Nulls become DBNull.Value: with properties A and B, the row {5, null} yields
                    // A = 5 and B = DBNull.Value.
                    toople.set(index, DBNull.Value);
                }
                else
                {
                    toople.set(index, row[index]);
                }
            }
            toopleList.add(toople);
        }
        return toopleList.iterator();
    }
    
    @Override
    public ReadOnlyCollection<FieldMetadata> getFieldMetadata()
    {
        return new ReadOnlyCollection<FieldMetadata>(this.fieldMetadata);
    }
}
