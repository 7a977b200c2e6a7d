/*
 * Binds one storage entity, named by the XML "storage" attribute, to a set of property mappings,
 * argument mappings and entity type conditions. The nested Internal class holds the parsed data.
 * Read builds it from an XML element, and getOuterSchemaElement wraps it in a MappingFragment
 * attached to a parent. The outer object builds its child wrappers from the Internal lists on
 * first access and caches them. resolve must look up the storage entity before resolving the
 * children, because PropertyMapping.resolve reads it through getStorageEntityType. It then reports
 * any storage argument that no argument mapping targets.
 */
package com.telletix.data.entity.mapping;

import com.telletix.data.entity.ErrorCode;
import com.telletix.data.entity.SchemaErrorSeverity;
import com.telletix.data.entity.schemamodel.EntityArgument;
import com.telletix.data.entity.schemamodel.ISchemaElementLookup;
import com.telletix.data.entity.schemamodel.ParserContext;
import com.telletix.data.entity.schemamodel.ResolveContext;
import com.telletix.data.entity.schemamodel.SchemaElement;
import com.telletix.data.entity.schemamodel.SchemaElementDictionary;
import com.telletix.data.entity.schemamodel.SchemaElementList;
import com.telletix.data.entity.schemamodel.SchemaElementListInternal;
import com.telletix.data.entity.schemamodel.SchemaElementVisitor;
import com.telletix.data.entity.schemamodel.StorageElement;
import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.util.XmlUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;

public class MappingFragment
    extends SchemaElement
    implements IMappingFragment, Iterable<PropertyMapping>
{
    /**
     * Cache of property mapping wrappers, built by the first getMappings call and null until then.
     */
    private SchemaElementDictionary<PropertyMapping> _mappings;
    private SchemaElementDictionary<ArgumentMapping> _arguments;
    private SchemaElementList<EntityTypeConditionElement> _entityTypeConditions;
    /**
     * Set only by resolve. It stays null before resolve runs, or when the schema has no storage
     * entity with this fragment's storage name.
     */
    private StorageElement _storageEntity;

    public MappingFragment(SchemaElement parent, Internal internalElement)
    {
        super(parent, internalElement);
    }

    public StorageElement getStorageEntityType()
    {
        return _storageEntity;
    }

    public String getStorageEntityName()
    {
        // The storage name is the identity handed to the Internal super constructor, so it is null
        // when the XML lacked a "storage" attribute.
        return getInternalMappingFragment().getIdentity();
    }

    public SchemaElementList<EntityTypeConditionElement> getEntityTypeConditions()
    {
        // Built once per fragment instance; each condition is wrapped with this fragment as its
        // parent.
        if (_entityTypeConditions == null)
        {
        	List<EntityTypeConditionElement> conditions = new ArrayList<EntityTypeConditionElement>();
            for (EntityTypeConditionElement.Internal c : getInternalMappingFragment().getConditions())
            	conditions.add(c.getOuterSchemaElement(this));
        	
        	_entityTypeConditions = new SchemaElementList<EntityTypeConditionElement>(conditions);
        }
        return _entityTypeConditions;
    }

    public ISchemaElementLookup<PropertyMapping> getMappings()
    {
        if (_mappings == null)
        {
        	// Each wrapper gets this fragment as its parent, which PropertyMapping.resolve
        	// requires; it throws if its parent is not a MappingFragment.
        	_mappings = new SchemaElementDictionary<PropertyMapping>();
            for (PropertyMapping.Internal m : getInternalMappingFragment().getPropertyMappings())
            	_mappings.add(m.getOuterSchemaElement(this));
        }
        return _mappings;
    }

    public ISchemaElementLookup<ArgumentMapping> getArgumentMappings()
    {
        if (_arguments == null)
        {
        	_arguments = new SchemaElementDictionary<ArgumentMapping>();
            for (ArgumentMapping.Internal m : getInternalMappingFragment().getArgumentMappings())
            	_arguments.add(m.getOuterSchemaElement(this));
        }
        return _arguments;
    }

    public void resolve(ResolveContext context)
    {
        // This must run before the children resolve, since PropertyMapping.resolve checks its
        // column against this storage entity.
        _storageEntity = context.getSchema().getStorageEntity(getStorageEntityName());
        if (_storageEntity == null)
        {
            String msg = String.format("Storage entity '%s' not found", getStorageEntityName());
            context.AddError(ErrorCode.UnknownType, SchemaErrorSeverity.Error, msg);
            // On an unknown storage entity nothing else is resolved: property mappings, argument
            // mappings and the unmapped-argument check are all skipped.
            return;
        }
        for (PropertyMapping item : getMappings())
            item.resolve(context);

        for (ArgumentMapping item : getArgumentMappings())
            item.resolve(context);

        // Each storage argument is matched by name against the destinations of the argument
        // mappings. For example, storage arguments a and b with one mapping whose destination is a
        // leave [b], reported as "Storage entity X's arguments are not mapped: b".
        if (_storageEntity != null && _storageEntity.getArguments().count() > 0)
        {
        	List<String> missedArgMappings = new ArrayList<String>();
            for (EntityArgument entityArg : _storageEntity.getArguments().getArguments())
            {
            	// The comparison is case-sensitive String.equals, and the first matching mapping
            	// ends the inner search.
            	boolean isArgumentMapped = false;
                for (ArgumentMapping mappedArg : getArgumentMappings())
                    if (entityArg.getName().equals(mappedArg.getDestination()))
                    {
                        isArgumentMapped = true;
                        break;
                    }
                if (!isArgumentMapped)
                    missedArgMappings.add(entityArg.getName());
            }

            if (missedArgMappings.size() > 0)
            {
                // Names are joined in storage argument order with ", ", so missed a and c give "a,
                // c".
                String list = StringUtils.join(missedArgMappings.iterator(), ", ");                        
                String msg = String.format("Storage entity %s's arguments are not mapped: %s",
                    getStorageEntityName(),
                    list);
                // A single error lists every unmapped argument, rather than one error per
                // argument.
                context.AddError(ErrorCode.UnknownType, SchemaErrorSeverity.Error, msg);
            }
        }
    }

    public <TResult> TResult accept(SchemaElementVisitor<TResult> visitor)
    {
        return visitor.Visit(this);
    }

    public Internal getInternalMappingFragment()
    {
        return (Internal) getInternalElement();
    }
    
	/**
	 * Parsed fragment data. The three lists are final and are replaced only by building a new
	 * Internal, as Update does.
	 */
	public static class Internal extends SchemaElement.Internal<MappingFragment>
	{
	    private final SchemaElementListInternal<EntityTypeConditionElement.Internal> _conditions;
	    private final SchemaElementListInternal<PropertyMapping.Internal> _propertyMappings;
	    private final SchemaElementListInternal<ArgumentMapping.Internal> _argumentMappings;

	    public Internal(
	        String storageName,
	        Iterable<PropertyMapping.Internal> propertyMappings,
	        Iterable<ArgumentMapping.Internal> argumentMappings,
	        Iterable<EntityTypeConditionElement.Internal> conditions)
	    {
	        super(storageName);
	        _propertyMappings = new SchemaElementListInternal<PropertyMapping.Internal>(propertyMappings);
	        _argumentMappings = new SchemaElementListInternal<ArgumentMapping.Internal>(argumentMappings);
	        _conditions = new SchemaElementListInternal<EntityTypeConditionElement.Internal>(conditions);
	    }

	    public SchemaElementListInternal<EntityTypeConditionElement.Internal> getConditions()
	    {
	        return _conditions;
	    }

	    public SchemaElementListInternal<PropertyMapping.Internal> getPropertyMappings()
	    {
	        return _propertyMappings;
	    }

	    public SchemaElementListInternal<ArgumentMapping.Internal> getArgumentMappings()
	    {
	        return _argumentMappings;
	    }

	    public MappingFragment getOuterSchemaElement(SchemaElement parent)
	    {
	        return new MappingFragment(parent, this);
	    }

	    /**
	     * A missing "storage" attribute is reported through the context, but parsing goes on with
	     * a null storage name. Children are read as propertyMapping, then entityTypeCondition,
	     * then argumentMapping elements. PropertyMapping.Internal.Read returns null when source or
	     * destination is missing, and that null is added to the list as returned.
	     */
	    public static Internal Read(ParserContext context, Element element)
	    {
	        ArgumentCheck.notNull(context, "context");
	        ArgumentCheck.notNull(element, "element");

	        String storageName = explicitAttribute(element, "storage", null);
	        if (storageName == null)
	            context.MissingAttribute(element, "storage");

	        List<PropertyMapping.Internal> mappings = new ArrayList<PropertyMapping.Internal>();
	        
            for (Element p : XmlUtils.getElements(element, "propertyMapping"))
	        {
	            mappings.add(PropertyMapping.Internal.Read(context, p));
	        }

	        List<EntityTypeConditionElement.Internal> conditions = new ArrayList<EntityTypeConditionElement.Internal>();
            for (Element p : XmlUtils.getElements(element, "entityTypeCondition"))
	        {
	            conditions.add(EntityTypeConditionElement.Internal.read(context, p));
	        }

	        List<ArgumentMapping.Internal> argumentMappings = new ArrayList<ArgumentMapping.Internal>();
            for (Element p : XmlUtils.getElements(element, "argumentMapping"))
	        {
	            argumentMappings.add(ArgumentMapping.Internal.Read(context, p));
	        }

	        return new Internal(storageName, mappings, argumentMappings, conditions);
	    }

	    /**
	     * Returns a new Internal with the same storage name, argument mappings and conditions but
	     * the given property mappings. The receiver is left unchanged.
	     */
	    public Internal Update(Iterable<PropertyMapping.Internal> newMappings)
	    {
	        return new Internal(getIdentity(), newMappings, _argumentMappings, _conditions);
	    }
	}

	/**
	 * Iterating a fragment yields only its property mappings, built lazily through getMappings.
	 */
	@Override
	public Iterator<PropertyMapping> iterator() 
	{
		return getMappings().iterator();
	}
}
