/*
 * Base for operations that walk the schema model and compute a result of type TResult per element.
 * Subclasses override the typed Visit overloads for the element kinds they handle. Every other
 * kind falls through to VisitDefault, which returns null unless overridden. Visit(SchemaElement)
 * is the general entry point and hands the element to its own accept method. VisitElements runs a
 * visitor over a collection of children without keeping their results.
 */
package com.telletix.data.entity.schemamodel;

import com.telletix.data.entity.mapping.ArgumentMapping;
import com.telletix.data.entity.mapping.EntityMappingPartition;
import com.telletix.data.entity.mapping.EntityTypeConditionElement;
import com.telletix.data.entity.mapping.EntityTypeMapping;
import com.telletix.data.entity.mapping.MappingFragment;
import com.telletix.data.entity.mapping.PropertyMapping;
import com.telletix.data.entity.mapping.RelatedStorageElement;
import com.telletix.data.entity.mapping.RelationshipMapping;
import com.telletix.data.entity.mapping.RelationshipMappingFragment;
import com.telletix.data.entity.mapping.RelationshipPartition;
import com.telletix.data.entity.mapping.TransformElement;

/**
 * Subclasses can change the fallback once by overriding VisitDefault, instead of overriding each
 * overload.
 */
public abstract class SchemaElementVisitor<TResult>
{
    // For all derived visitors. Can be overridden if special handling is required.
    protected TResult VisitDefault(SchemaElement element)
    {
        // With this default, a visitor that overrides only Visit(Property) returns null for an
        // EntityType, a Relationship or any other kind.
        return null;
    }

    public TResult Visit(SchemaElement element)
    {
        // A null element yields null rather than failing when accept is called.
        if (element == null) { return null; }
        // Java picks overloads by the declared type at compile time, so a caller holding only a
        // SchemaElement reference relies on accept to reach the handling for the element's runtime
        // type.
        return element.accept(this);
    }

    /**
     * Each typed overload below just forwards to VisitDefault, so their results agree until a
     * subclass overrides one.
     */
    public TResult Visit(Schema element)
    {
        return VisitDefault(element);
    }

    public TResult Visit(EntityType element)
    {
        return VisitDefault(element);
    }

    public TResult Visit(ProviderElement element)
    {
        return VisitDefault(element);
    }

    public TResult Visit(SettingElement element)
    {
        return VisitDefault(element);
    }

    public TResult Visit(FunctionElement element)
    {
        return VisitDefault(element);
    }

    public TResult Visit(NavigationProperty element)
    {
        return VisitDefault(element);
    }

    public TResult Visit(Property element)
    {
        return VisitDefault(element);
    }

    public TResult Visit(PropertyReference element)
    {
        return VisitDefault(element);
    }

    public TResult Visit(EntityVerb element)
    {
        return VisitDefault(element);
    }

    public TResult Visit(StorageElement element)
    {
        return VisitDefault(element);
    }

    public TResult Visit(EntityTypeKeys element)
    {
        return VisitDefault(element);
    }

    public TResult Visit(EntityArguments element)
    {
        return VisitDefault(element);
    }

    public TResult Visit(EntityArgument element)
    {
        return VisitDefault(element);
    }

    public TResult Visit(EntityTypeMapping element)
    {
        return VisitDefault(element);
    }

    public TResult Visit(MappingFragment element)
    {
        return VisitDefault(element);
    }

    public TResult Visit(PropertyMapping element)
    {
        return VisitDefault(element);
    }

    public TResult Visit(ArgumentMapping element)
    {
        return VisitDefault(element);
    }

    public TResult Visit(EntityTypeConditionElement element)
    {
        return VisitDefault(element);
    }

    public TResult Visit(TransformElement element)
    {
        return VisitDefault(element);
    }

    public TResult Visit(EntityMappingPartition element)
    {
        return VisitDefault(element);
    }

    public TResult Visit(RelationshipPartition element)
    {
        return VisitDefault(element);
    }

    public TResult Visit(RelationshipMappingFragment element)
    {
        return VisitDefault(element);
    }

    public TResult Visit(RelationshipMapping element)
    {
        return VisitDefault(element);
    }

    public TResult Visit(RelatedStorageElement element)
    {
        return VisitDefault(element);
    }

    public TResult Visit(AccessControl element)
    {
        return VisitDefault(element);
    }

    public TResult Visit(AccessControlRule element)
    {
        return VisitDefault(element);
    }

    public TResult Visit(Relationship element)
    {
        return VisitDefault(element);
    }

    public TResult Visit(RelationshipEnd element)
    {
        return VisitDefault(element);
    }

    public TResult Visit(PrimaryKeyMappingElement element)
    {
        return VisitDefault(element);
    }

    /**
     * Each item is cast to SchemaElement before accept is called, so every item passed in must be
     * a SchemaElement. Return values are discarded, so visitors using this collect their findings
     * in their own fields.
     */
    protected void VisitElements(Iterable<? extends ISchemaElement> elements)
    {
        for (ISchemaElement element : elements)
        {
            ((SchemaElement)element).accept(this);
        }
    }

    public TResult Visit(MetadataInfo nameValue)
    {
        return VisitDefault(nameValue); // Does not descend into MetadataInfos
    }
}
