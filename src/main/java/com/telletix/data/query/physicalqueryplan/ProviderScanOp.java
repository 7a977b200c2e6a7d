/*
 * Reads the rows of one entity from a data provider. Each provider row is placed inside a
 * ToopleMapper built from the referenced properties, so every row is exposed through the same
 * mapper object. The provider is asked only for the mapper's property set, and the createRelation
 * hook lets a subclass change how the relation is obtained.
 */
package com.telletix.data.query.physicalqueryplan;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.entity.schemamodel.IProperty;
import com.telletix.data.query.IDataProvider;
import com.telletix.data.query.IToople;
import com.telletix.data.swql.ast.EntityRef;

import java.util.Iterator;
import java.util.List;

class ProviderScanOp extends ScanOp
{
    private final EntityRef entityReference;
    private final IDataProvider provider;

    ProviderScanOp(EntityRef entityReference, IDataProvider provider)
    {
        // The scan's referenced columns come from the entity reference's columns.
        super(entityReference.getColumns());
        if (provider == null)
            throw new ArgumentNullException("provider");

        this.entityReference = entityReference;
        this.provider = provider;
    }

    EntityRef getEntityRef()
    {
        return entityReference;
    }

    public Iterator<IToople> iterator()
    {
        return new OpIterator()
        {
            private Iterator<IToople> childIterator;
            private ToopleMapper tupleWrapper;

            protected void init()
            {
                // The mapper is built from the inherited referenced properties, and its property
                // set is exactly what the provider is asked to return.
                tupleWrapper = new ToopleMapper(referencedProperties);
                childIterator = createRelation(provider, tupleWrapper.getPropertySet()).iterator();                
                // The returned row is always the mapper; calcNext only swaps the row it wraps, so
                // a consumer that keeps a row sees it change.
                tuple = tupleWrapper;
            }

            protected void calcNext()
            {
                if (childIterator.hasNext())
                {
                    IToople inputTuple = childIterator.next();
                    tupleWrapper.setWrappedToople(inputTuple);
                }
                else
                    tuple = null;
            }
        };
    }

    /**
     * The hook is protected, so a subclass can override it and supply rows from somewhere other
     * than the provider's entity relation.
     */
    protected Iterable<IToople> createRelation(IDataProvider dataProvider, List<IProperty> properties)
    {
        return dataProvider.createRelation(entityReference, properties);
    }
}
