/*
 * Presents a subquery as an entity reference. It keeps the subquery's root entity and answers most
 * schema, table and column questions by delegating to that root. Its own property refs are only
 * the properties the subquery selected. When the root is non-storage, the root's computed property
 * refs are copied at construction so expressions over the subquery can still use them. Building
 * new column or table refs is refused with InvalidOperationException, so callers must build those
 * on the inner root entity instead.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.InvalidOperationException;
import com.telletix.data.entity.schemamodel.EntityType;
import com.telletix.data.entity.schemamodel.IProperty;
import com.telletix.data.entity.schemamodel.IStorageElement;
import com.telletix.data.entity.schemamodel.Property;

import java.util.HashMap;
import java.util.Map;

public class SubqueryEntityRef extends EntityRef
{
    /**
     * The wrapped entity that every delegating override reads; a null value makes the constructor
     * throw NullPointerException at the isStorage check.
     */
    private final EntityRef subqueryRootEntity;

    /**
     * Properties the subquery projects, keyed by name; the caller's map is stored as passed, so
     * later changes to it show through getPropertyRefs.
     */
    private final Map<String, PropertyRef> selectedProperties;

    /**
     * Own computed-property map, created in the constructor for every instance, so it stays empty
     * when the root is a storage entity.
     */
    private final Map<String, PropertyRef> selectedComputedProperties;

    /**
     * Creates new instance of {@link SubqueryEntityRef} class
     * 
     * @param alias alias of entity reference
     * @param subqueryRootEntity {@link #subqueryRootEntity}
     * @param selectedProperties {@link #selectedProperties}
     */
    public SubqueryEntityRef(String alias, EntityRef subqueryRootEntity, Map<String, PropertyRef> selectedProperties)
    {
        this.subqueryRootEntity = subqueryRootEntity;

        this.selectedProperties = selectedProperties;

        super.setAlias(alias);

        this.selectedComputedProperties = new HashMap<String, PropertyRef>();

        //a non-storage root entity may carry computed properties which can be used in expressions
        if (!this.subqueryRootEntity.isStorage())
        {
            // Copies the root's entries at this moment; computed refs added to the root later do
            // not appear here.
            this.selectedComputedProperties.putAll(this.subqueryRootEntity.getComputedPropertyRefs());
        }
    }

    @Override
    boolean isStorage()
    {
        return subqueryRootEntity.isStorage();
    }

    @Override
    public String getFullName()
    {
        return subqueryRootEntity.getFullName();
    }

    @Override
    public EntityType getEntityType()
    {
        return subqueryRootEntity.getEntityType();
    }

    @Override
    public Iterable<EntityRef> getTables()
    {
        return subqueryRootEntity.getTables();
    }

    @Override
    public PropertyRef makeColumnRef(PropertyRef property, IProperty column, String fullName, String alias)
    {
        // Refused because column refs must be made by the concrete inner entity, not by this
        // wrapper.
        throw new InvalidOperationException("MakeColumnRef instanceof supposed to be called directly on the inner entity referenced by this instance");
    }

    @Override
    public EntityRef makeTableEntityRef(IStorageElement table, String alias)
    {
        throw new InvalidOperationException("MakeTableEntityRef instanceof supposed to be called directly on the inner entity referenced by this instance");
    }

    @Override
    public Map<String, PropertyRef> getPropertyRefs()
    {
        // Only selected properties are visible through this reference, while getColumns and
        // getColumnRef still answer from the root.
        return selectedProperties;
    }

    @Override
    public Map<String, PropertyRef> getComputedPropertyRefs()
    {
        // Because the constructor always assigns selectedComputedProperties, this returns that
        // map, which is empty for a storage root.
        return (selectedComputedProperties != null) ? selectedComputedProperties : subqueryRootEntity
            .getComputedPropertyRefs();
    }

    @Override
    public Iterable<PropertyRef> getColumns()
    {
        return subqueryRootEntity.getColumns();
    }

    @Override
    public IStorageElement getTable()
    {
        return subqueryRootEntity.getTable();
    }

    @Override
    public Map<String, NavigationPropertyRef> getNavigationPropertyRefs()
    {
        return subqueryRootEntity.getNavigationPropertyRefs();
    }

    @Override
    public PropertyRef getColumnRef(String alias)
    {
        return subqueryRootEntity.getColumnRef(alias);
    }

    @Override
    public EntityRef tryGetTableEntityRef(String alias)
    {
        return subqueryRootEntity.tryGetTableEntityRef(alias);
    }

    @Override
    public PropertyRef tryGetReferencedProperty(Property property)
    {
        return subqueryRootEntity.tryGetReferencedProperty(property);
    }
}
