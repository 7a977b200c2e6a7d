/*
 * Scans an entity through a data provider and hands the stored filter expression to the provider,
 * so the provider builds the filtered relation itself.
 */
package com.telletix.data.query.physicalqueryplan;

import com.telletix.data.entity.schemamodel.IProperty;
import com.telletix.data.query.IDataProvider;
import com.telletix.data.query.IToople;
import com.telletix.data.query.expressions.Expression;
import com.telletix.data.swql.ast.EntityRef;

import java.util.List;

class FilteredProviderScanOp extends ProviderScanOp {
    private final Expression filter;

    FilteredProviderScanOp(EntityRef entityReference, Expression filter, IDataProvider dataProvider) {
        super(entityReference, dataProvider);
        this.filter = filter;

    }

    /**
     * Passes the entity reference, the requested properties and the filter, stored as given
     * including null, to createFilteredRelation.
     */
    protected Iterable<IToople> createRelation(IDataProvider provider, List<IProperty> properties) {
        return provider.createFilteredRelation(getEntityRef(), properties, filter);
    }
}
