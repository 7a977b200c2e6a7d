/*
 * Scans by handing a whole SelectStatement to a data provider and returning the iterator of the
 * relation that the provider creates, with no OpIterator wrapper in between. The column schema
 * passed to the provider comes from the ScanOp base and its referenced properties.
 */
package com.telletix.data.query.physicalqueryplan;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.query.IDataProvider;
import com.telletix.data.query.IToople;
import com.telletix.data.swql.ast.PropertyRef;
import com.telletix.data.swql.ast.SelectStatement;

import java.util.Iterator;

class ProviderPassThroughScanOp extends ScanOp
{
    private SelectStatement selectStatement;
    private IDataProvider provider;

    ProviderPassThroughScanOp(SelectStatement selectStatement, IDataProvider provider, PropertyRef[] referencedProperties)
    {
        super(referencedProperties);

        if (selectStatement == null)
            throw new ArgumentNullException("selectStatement");
        if (provider == null)
            throw new ArgumentNullException("provider");

        this.selectStatement = selectStatement;
        this.provider = provider;
    }

    @Override
    public Iterator<IToople> iterator()
    {
        // Each call asks the provider for a new relation, so the statement is sent to the provider
        // again on every iteration.
        return provider.createRelation(selectStatement, getFieldMetadata()).iterator();
    }
}
