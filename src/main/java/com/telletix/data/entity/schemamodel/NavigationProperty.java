/*
 * Represents a property injected into an entity type to navigate a relationship, which
 * InternalNavProperty stores by relationship type name. resolve looks that name up in the schema
 * being resolved and keeps the Relationship it finds. getTargetEntityType then returns whichever
 * end is not the owning entity type. resolve has to run first: until it finds the relationship,
 * getRelationship returns null and getTargetEntityType throws.
 */
package com.telletix.data.entity.schemamodel;

import com.telletix.data.InvalidOperationException;
import com.telletix.data.entity.ErrorCode;
import com.telletix.data.entity.SchemaErrorSeverity;

import java.util.EnumSet;

public class NavigationProperty extends Property implements INavigationProperty
{
    /**
     * Null until resolve finds the relationship named by getRelationshipType.
     */
    private Relationship _relationship;

    public NavigationProperty(EntityType parent, InternalNavProperty internalElement) 
    {
        super(parent, internalElement);
    }

    /* (non-Javadoc)
     * @see com.telletix.data.entity.schemamodel.INavigationProperty#getTargetEntityType()
     */
    @Override
    public EntityType getTargetEntityType()
    {
        if (_relationship == null)
        {
            throw new InvalidOperationException(String.format("Unable to resolve type for navigation property %s", getName())); 
        }

        // Ends are compared to the parent entity type by reference. With a relationship from
        // Customer to Order, a property on Customer yields Order and one on Order yields Customer.
        // When both ends are the parent type, the source test wins and the target end's type is
        // returned.
        if (_relationship.getSource().getEntityType() == getParent())
        {
            return _relationship.getTarget().getEntityType();
        }
        else if (_relationship.getTarget().getEntityType() == getParent())
        {
            return _relationship.getSource().getEntityType();
        }
        else
        {
            // Reached when the parent is neither end of the relationship found by resolve.
            throw new InvalidOperationException(String.format("Navigation property %s not found instanceof source ? (source)found : null or target of relationship %s", getName(), _relationship.getName()));
        }
    }

    /* (non-Javadoc)
     * @see com.telletix.data.entity.schemamodel.INavigationProperty#getRelationship()
     */
    @Override
    public Relationship getRelationship()
    {
        return _relationship;
    }

    public String getRelationshipType()
    {
        return getInternalNavigationProperty().getRelationTypeName();
    }

    /* 
     * (non-Javadoc)
     * @see com.telletix.data.entity.schemamodel.ISchemaElement#resolve(com.telletix.data.entity.schemamodel.ResolveContext)
     */
    @Override
    public void resolve(ResolveContext context)
    {
        // An unknown name adds an UnknownRelation error and returns without touching
        // _relationship.
        if (!context.getSchema().getRelationships().containsKey(getRelationshipType()))
        {
            context.AddError(ErrorCode.UnknownRelation, SchemaErrorSeverity.Error, Errors.UnknownRelationship(getRelationshipType()));
            return;
        }

        _relationship = (Relationship)context.getSchema().getRelationships().get(getRelationshipType());
    }

    InternalNavProperty getInternalNavigationProperty()
    {
        return (InternalNavProperty)getInternalElement();
    }
    
    public <TResult> TResult accept(SchemaElementVisitor<TResult> visitor) {
        return visitor.Visit(this);
    }

    public static class InternalNavProperty extends Property.Internal
    {
        private final String _relationTypeName;

        public InternalNavProperty(String relationTypeName, String propertyName, String targetEntityTypeName)
        {
            // Shorthand with an empty display name, no GroupBy or Filter flag, and null metadata.
            this(relationTypeName, propertyName, targetEntityTypeName, "", false, false, null);
        }

        InternalNavProperty(String relationTypeName, 
            String propertyName, 
            String targetEntityTypeName,
            String displayName,
            boolean groupBy,
            boolean filterBy,
            MetadataCollection metadata) 
        {
            // Description, format strings, maintainedBy and measurement unit are all empty, and
            // the multiplier is null. Access control comes from
            // SchemaElementInternalFactory.AccessControl().
            super(propertyName, 
                targetEntityTypeName, 
                GetAttributes(groupBy, filterBy), 
                SchemaElementInternalFactory.AccessControl(), 
                displayName,       // displayName
                "",                // description
                "",                // dataDisplayFormatString
                "",                // filterDisplayFormatString
                "",                // maintainedBy
                "",                // measurementUnit
                null,               // multiplier
                metadata);
            _relationTypeName = relationTypeName;
        }

        private static EnumSet<PropertyAttributes> GetAttributes(boolean groupBy, boolean filterBy) 
        {
            // Injected is always set. For example, groupBy true with filterBy false gives
            // {Injected, GroupBy}. A new EnumSet is built on each call, so adding to it touches no
            // shared set.
            EnumSet<PropertyAttributes> attributes = EnumSet.<PropertyAttributes>of(PropertyAttributes.Injected);
            if (groupBy) { attributes.add(PropertyAttributes.GroupBy); }
            if (filterBy) { attributes.add(PropertyAttributes.Filter); }
            return attributes;
        }

        public String getRelationTypeName()
        {
            return _relationTypeName;
        }

        @Override
        public Property getOuterSchemaElement(SchemaElement parent)
        {
            // The parent must be an EntityType; otherwise the cast throws ClassCastException.
            return new NavigationProperty((EntityType)parent, this);
        }
    }
}
