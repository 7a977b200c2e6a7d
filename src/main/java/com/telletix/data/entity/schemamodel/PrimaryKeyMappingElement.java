/*
 * Pairs a primary key property with a foreign key property for one end of a relationship. The
 * immutable Internal holds the two names, read from the primaryKeyName and foreignKeyName XML
 * attributes. The outer element turns those names into PropertyReference objects during resolve.
 * That step needs the element to sit under a RelationshipEnd, which in turn sits under a
 * Relationship. It uses the relationship's ends to choose the entity type that owns the foreign
 * key.
 */
package com.telletix.data.entity.schemamodel;

import com.telletix.data.InvalidOperationException;
import com.telletix.data.util.ArgumentCheck;

import org.w3c.dom.Element;

public class PrimaryKeyMappingElement extends SchemaElement implements IPrimaryKeyMappingElement
{

    /**
     * Both references stay null until resolve builds them.
     */
    private PropertyReference primaryKey;
    private PropertyReference foreignKey;

    public PrimaryKeyMappingElement(SchemaElement parent, Internal internalElement)
    {
        super(parent, internalElement);
    }

    public String getPrimaryKeyName()
    {
        return getInternalPrimaryKeyMappingElement().getPrimaryKeyName();
    }

    /* (non-Javadoc)
     * @see com.telletix.data.entity.schemamodel.IPrimaryKeyMappingElement#getPrimaryKey()
     */
    @Override
    public PropertyReference getPrimaryKey()
    {
        return primaryKey;
    }

    public String getForeignKeyName()
    {
        return getInternalPrimaryKeyMappingElement().getForeignKeyName();
    }

    /* (non-Javadoc)
     * @see com.telletix.data.entity.schemamodel.IPrimaryKeyMappingElement#getForeignKey()
     */
    @Override
    public PropertyReference getForeignKey()
    {
        return foreignKey;
    }

    /* 
     * (non-Javadoc)
     * @see com.telletix.data.entity.schemamodel.ISchemaElement#resolve(com.telletix.data.entity.schemamodel.ResolveContext)
     */
    @Override
    public void resolve(ResolveContext context)
    {
        Relationship relationship;
        // The parent chain must run PrimaryKeyMappingElement, then RelationshipEnd, then
        // Relationship. If either link is wrong, InvalidOperationException is thrown before any
        // reference is built.
        RelationshipEnd relationshipEnd = (getParent() instanceof RelationshipEnd) ? (RelationshipEnd)getParent() : null;
        if (relationshipEnd == null)
        {
            throw new InvalidOperationException("Parent for PrimaryKeyMappingElement is not valid");
        }

        relationship = (relationshipEnd.getParent() instanceof Relationship) ? (Relationship)relationshipEnd.getParent() : null;
        if (relationship == null)
        {
            throw new InvalidOperationException("Parent for RelationshipEnd is not valid");
        }

        // The null checks keep a repeated resolve call from rebuilding a reference that already
        // exists.
        if (foreignKey == null)
        {
            String targetEntityType;
            // If the target end has any key mappings, the foreign key is looked up under the
            // relationship's identity. Otherwise a source end uses the target end's entity type,
            // and a target end uses its own. For example, with source Customer, target Order and
            // no target mappings, a mapping on the source end resolves its foreign key on Order.
            if (relationship.getTarget().getPrimaryKeyMappings().count() > 0)
            {
                targetEntityType = relationship.getIdentity();
            }
            else
            {
                targetEntityType = (relationshipEnd.getEndType() == EndType.Source) ? relationship.getTarget().getEntityTypeName() 
                                                                                    : relationshipEnd.getEntityTypeName();
            }

            foreignKey = new PropertyReference(this, new PropertyReference.Internal(targetEntityType, getForeignKeyName()));
            foreignKey.resolve(context);
        }

        if (primaryKey == null)
        {
            // The primary key always belongs to this end's own entity type.
            String entityTypeName = relationshipEnd.getEntityTypeName();
            primaryKey = new PropertyReference(this, new PropertyReference.Internal(entityTypeName, getPrimaryKeyName()));
            primaryKey.resolve(context);
        }
    }

    Internal getInternalPrimaryKeyMappingElement()
    {
        return (Internal)getInternalElement();
    }
    
    public <TResult> TResult accept(SchemaElementVisitor<TResult> visitor) {
        return visitor.Visit(this);
    }

    static class Internal extends SchemaElement.Internal<PrimaryKeyMappingElement>
    {
        private final String _primaryKeyName;
        private final String _foreignKeyName;

        Internal(String primaryKeyName, String foreignKeyName)
        {
            ArgumentCheck.notNullOrEmpty(primaryKeyName, "primaryKeyName");
            ArgumentCheck.notNullOrEmpty(foreignKeyName, "foreignKeyName");

            _primaryKeyName = primaryKeyName;
            _foreignKeyName = foreignKeyName;
        }

        /**
         * Identity is the primary key name alone, so two mappings with the same primary key name
         * but different foreign keys share an identity.
         */
        @Override
        public String getIdentity()
        {
            return getPrimaryKeyName();
        }

        public String getPrimaryKeyName()
        {
            return _primaryKeyName;
        }

        public String getForeignKeyName()
        {
            return _foreignKeyName;
        }

        @Override
        public PrimaryKeyMappingElement getOuterSchemaElement(SchemaElement parent)
        {
            return new PrimaryKeyMappingElement(parent, this);
        }

        /**
         * Both attributes are checked before returning, so MissingAttribute is called once for
         * each absent one. If either is absent, the result is null.
         */
        static Internal Read(ParserContext context, Element element)
        {
            String primaryKeyName = explicitAttribute(element, "primaryKeyName", null);
            if (primaryKeyName == null)
            {
                context.MissingAttribute(element, "primaryKeyName");
            }
            String foreignKeyName = explicitAttribute(element, "foreignKeyName", null);
            if (foreignKeyName == null)
            {
                context.MissingAttribute(element, "foreignKeyName");
            }

            if ((primaryKeyName != null) && (foreignKeyName != null))
            {
                return new Internal(primaryKeyName, foreignKeyName);
            }

            return null;
        }
    }
}
