/*
 * Refers to a property by entity type name and property name. resolve binds it to an actual
 * Property. Under a storage element it looks in that element's properties. Otherwise it looks in
 * the named entity, inherited properties included. A lookup that fails is reported to the
 * ResolveContext, and getProperty then returns null.
 */
package com.telletix.data.entity.schemamodel;

import com.telletix.data.entity.ErrorCode;
import com.telletix.data.entity.SchemaErrorSeverity;

/**
 * A reference, by name, to a property of an entity or of a storage element.
 */
public class PropertyReference extends SchemaElement implements IPropertyReference
{
    /**
     * Null until resolve runs; it stays null when the lookup fails.
     */
    private Property _property;

    public PropertyReference(SchemaElement parent, Internal internalElement)
    {
        super(parent, internalElement);
    }

    @Override
    public String getEntityType()
    {
        return getInternalPropertyReference().getEntityType();
    }

    @Override
    public Property getProperty()
    {
        return _property;
    }

    Internal getInternalPropertyReference()
    {
        return (Internal)getInternalElement();
    }

    /**
     * Finds the referenced property: on the storage element for storage keys, otherwise on the entity (inherited included).
     */
    @Override
    public void resolve(ResolveContext context)
    {
        // When the grandparent is a StorageElement, the name is looked up in that element's own
        // properties and the entity type is ignored.
        if (getParent() != null && getParent().getParent() instanceof StorageElement)
        {
            _property = ((StorageElement)getParent().getParent()).getProperties().get(getName());
        }
        else
        {
            EntityType entity = context.getSchema().getEntity(getEntityType());
            // true includes inherited properties. An unknown entity type leaves the result null.
            _property = entity != null ? (Property)entity.getProperty(getName(), true) : null;
        }

        // The failure is added to the context instead of thrown, so resolving goes on. The message
        // names the property as "EntityType.PropertyName".
        if (_property == null)
        {
            context.AddError(ErrorCode.UnknownProperty, SchemaErrorSeverity.Error, Errors.UnknownProperty(getEntityType() + "." + getName()));
        }
    }

    @Override
    public <TResult> TResult accept(SchemaElementVisitor<TResult> visitor)
    {
        return visitor.Visit(this);
    }

    public static class Internal extends SchemaElement.Internal<PropertyReference>
    {
        private final String _entityType;

        Internal(String entityType, String propertyName)
        {
            super(propertyName);
            _entityType = entityType;
        }

        public String getEntityType()
        {
            return _entityType;
        }

        @Override
        public PropertyReference getOuterSchemaElement(SchemaElement parent)
        {
            return new PropertyReference(parent, this);
        }
    }
}
