/*
 * Builds the schema model's public objects, such as properties, access control, functions,
 * providers, entity and storage types, relationships, mappings and whole schemas. Most factory
 * methods unwrap each interface argument into its internal element, build a new internal element
 * through SchemaElementInternalFactory, and wrap the result in a public wrapper whose first
 * constructor argument is null. Other methods hand the whole job to SchemaElementFactory or
 * SchemaReader. Arguments are cast to concrete classes such as Property, AccessControl or
 * MappingFragment, so objects from other implementations fail with ClassCastException. The class
 * has no fields, so calls share no state and can come in any order.
 */
package com.telletix.data.entity.schemamodel;

import com.telletix.data.ArgumentException;
import com.telletix.data.entity.mapping.EntityMappingPartition;
import com.telletix.data.entity.mapping.EntityTypeMapping;
import com.telletix.data.entity.mapping.IEntityMappingPartition;
import com.telletix.data.entity.mapping.IEntityTypeMapping;
import com.telletix.data.entity.mapping.IMappingFragment;
import com.telletix.data.entity.mapping.IPropertyMapping;
import com.telletix.data.entity.mapping.IRelatedStorageElement;
import com.telletix.data.entity.mapping.IRelationshipMapping;
import com.telletix.data.entity.mapping.IRelationshipMappingFragment;
import com.telletix.data.entity.mapping.IRelationshipPartition;
import com.telletix.data.entity.mapping.MappingFragment;
import com.telletix.data.entity.mapping.PropertyMapping;
import com.telletix.data.entity.mapping.RelatedStorageElement;
import com.telletix.data.entity.mapping.RelationshipMapping;
import com.telletix.data.entity.mapping.RelationshipMappingFragment;
import com.telletix.data.entity.mapping.RelationshipPartition;
import com.telletix.data.query.IDataProviderFactory;
import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.util.Convert;
import com.telletix.data.util.Enumerable;
import com.telletix.data.util.Func;
import com.telletix.data.util.IterableUtils;
import com.telletix.data.util.Predicate;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring service; with no fields, one shared instance can serve every caller.
 */
@Service
public final class SchemaFactory implements ISchemaFactory
{
    @Override
    public ISchema readSchemaFile(String schemaPath) throws IOException {
        // Reads and parses the file at schemaPath in one step; any IOException from reading
        // reaches the caller unchanged.
        return SchemaReader.readSchema(schemaPath);
    }

    @Override
    public ISchema readSchema(InputStream inputStream, String xmlPath) {
        // Parses an already open stream; xmlPath goes to the parser with the stream, and this
        // method neither opens nor closes the stream.
        return SchemaReader.parseSchema(inputStream, xmlPath);
    }

    /**
     * Not part of ISchemaFactory, so only callers holding the concrete class can reach it.
     * StringUtils.isBlank rejects null, "" and whitespace-only text, so a name of "  " throws
     * before any element is built.
     */
    public IProperty createProperty( String name, String propertyType, String displayName )
    {
        if (StringUtils.isBlank(name))
        {
            throw new ArgumentException("Invalid name provided for property");
        }
        if (StringUtils.isBlank(propertyType))
        {
            throw new ArgumentException("Invalid propertyType provided for property");
        }
        // Uses the default attribute set and passes "" as the final element argument; the wrapper
        // gets a null first argument like the other factory results.
        return new Property(null, SchemaElementInternalFactory.PropertyElement(name, propertyType, PropertyAttributes.getDefault(), displayName, ""));
    }

    @Override
    public IProperty createProperty(String name, String typeName)
    {
        // Unlike the three-argument overload, this one does no blank checks of its own and leaves
        // validation to SchemaElementFactory.Property.
        return SchemaElementFactory.Property(name, typeName, PropertyAttributes.getDefault());
    }

	@Override
	public IProperty createProperty(Map<PropertyAttribute, Object> attributes)
	{
		// Wraps a fresh default internal access-control element in an AccessControl, because the
		// main overload only accepts that concrete class and unwraps it again.
		return createProperty(attributes, new AccessControl(null, com.telletix.data.entity.schemamodel.SchemaElementInternalFactory.AccessControl()));
	}
	
	/**
	 * Builds a property from a sparse attribute map. Absent keys keep the defaults set up below,
	 * and present keys override them. The access control must be an AccessControl instance,
	 * because its internal element is taken out when the property is built.
	 */
	@Override
	public IProperty createProperty(Map<PropertyAttribute, Object> attributes, IAccessControl accessControl)
	{
		ArgumentCheck.notNull(attributes, "attributes");
		ArgumentCheck.notNull(accessControl, "accessControl");
		
		// Checks presence first and content later. A Name key mapped to null passes here, but
		// GetString then returns null and the isBlank check below rejects it.
		if (!attributes.containsKey(PropertyAttribute.Name))
		{
			throw new ArgumentException("Property Name was not provided");
		}

		if (!attributes.containsKey(PropertyAttribute.TypeName))
		{
			throw new ArgumentException("Property TypeName was not provided");
		}

		// Tests key presence, not values, so IsUtc=false together with IsLocalAuto=true still
		// throws. Callers must leave out the unused key rather than set it to false.
		if (attributes.containsKey(PropertyAttribute.IsUtc) && attributes.containsKey(PropertyAttribute.IsLocalAuto))
		{
			throw new ArgumentException("Can't specify both IsUtc and IsLocalAuto");
		}
		
		// Any non-null value becomes text through toString, so an Integer 42 under Name gives the
		// name "42".
		String name = GetString(attributes, PropertyAttribute.Name);
		String propertyType = GetString(attributes, PropertyAttribute.TypeName);
		
        if (StringUtils.isBlank(name))
        {
            throw new ArgumentException("Invalid name provided for property");
        }
        
        if (StringUtils.isBlank(propertyType))
        {
            throw new ArgumentException("Invalid propertyType provided for property");
        }

		// Boolean flags below are only ever added to this set. A key mapped to false leaves the
		// default attributes unchanged, and nothing here removes a default flag.
		EnumSet<PropertyAttributes> propertyAttributes = PropertyAttributes.getDefault();
		
		// Text fields start as empty strings and values starts as null, so a property built from a
		// map with only Name and TypeName carries "" for these and no value list.
		String units = "";
		String defaultValue = "";
		String minValue = "";
		String maxValue = "";
		String displayName = "";
		String[] values = null;
		String description = "";
		
		// A flag is added only when the key is present and Convert.toBoolean gives true for its
		// value; a missing key, false, or any value converting to false adds nothing.
		if (attributes.containsKey(PropertyAttribute.IsMetric) && GetBoolean(attributes, PropertyAttribute.IsMetric))
		{
			propertyAttributes.add(PropertyAttributes.Metric);
		}

		if (attributes.containsKey(PropertyAttribute.Units))
		{
			// A Units key mapped to null gives null here, not the "" default, because GetString
			// returns null for null values. The same holds for the other text keys read below.
			units = GetString(attributes, PropertyAttribute.Units);
		}

		if (attributes.containsKey(PropertyAttribute.IsKey) && GetBoolean(attributes, PropertyAttribute.IsKey))
		{
			propertyAttributes.add(PropertyAttributes.Key);
		}

		if (attributes.containsKey(PropertyAttribute.GroupBy) && GetBoolean(attributes, PropertyAttribute.GroupBy))
		{
			propertyAttributes.add(PropertyAttributes.GroupBy);
		}

		if (attributes.containsKey(PropertyAttribute.FilterBy) && GetBoolean(attributes, PropertyAttribute.FilterBy))
		{
			// Map keys and flag names differ: FilterBy sets Filter, IsSortable sets Sort, and
			// IsLocalAuto sets AutoTimeZone.
			propertyAttributes.add(PropertyAttributes.Filter);
		}

		if (attributes.containsKey(PropertyAttribute.DefaultValue))
		{
			defaultValue = GetString(attributes, PropertyAttribute.DefaultValue);
		}

		if (attributes.containsKey(PropertyAttribute.MinValue))
		{
			minValue = GetString(attributes, PropertyAttribute.MinValue);
		}

		if (attributes.containsKey(PropertyAttribute.MaxValue))
		{
			maxValue = GetString(attributes, PropertyAttribute.MaxValue);
		}

		if (attributes.containsKey(PropertyAttribute.Values))
		{
			// Conversion to a string array goes through Convert.changeType, and its result is then
			// cast to String[].
			values = GetStringArray(attributes, PropertyAttribute.Values);
		}

		if (attributes.containsKey(PropertyAttribute.IsSortable) && GetBoolean(attributes, PropertyAttribute.IsSortable))
		{
			propertyAttributes.add(PropertyAttributes.Sort);
		}

		if (attributes.containsKey(PropertyAttribute.DisplayName))
		{
			displayName = GetString(attributes, PropertyAttribute.DisplayName);
		}

		if (attributes.containsKey(PropertyAttribute.Description))
		{
			description = GetString(attributes, PropertyAttribute.Description);
		}

		// Utc and AutoTimeZone can never both be added, because the earlier presence check already
		// threw if both keys were given.
		if (attributes.containsKey(PropertyAttribute.IsUtc) && GetBoolean(attributes, PropertyAttribute.IsUtc))
        {
            propertyAttributes.add(PropertyAttributes.Utc);
        }

		if (attributes.containsKey(PropertyAttribute.IsLocalAuto) && GetBoolean(attributes, PropertyAttribute.IsLocalAuto))
        {
            propertyAttributes.add(PropertyAttributes.AutoTimeZone);
        }

        // The cast fails with ClassCastException for access-control objects that are not
        // AccessControl, and each property gets its own new, empty MetadataCollection.
        Property property = new Property(null, SchemaElementInternalFactory.PropertyElement(name, propertyType, propertyAttributes, units, defaultValue, minValue, maxValue, values, displayName, description, ((AccessControl)accessControl).getInternalAccessControlElement(), new MetadataCollection()));

		return property;
	}

    @Override
    public IAccessControl createAccessControl()
    {
        // Gives the default access control built by SchemaElementFactory, with no rules given
        // here.
        return SchemaElementFactory.AccessControl();
    }

    @Override
    public IAccessControl createAccessControl( Iterable<IAccessControlRule> rules )
    {
        ArgumentCheck.notNull(rules, "rules");

        // Each rule is expected to be an AccessControlRule; the iterable is treated as that type
        // before it is handed over.
        return SchemaElementFactory.AccessControl(IterableUtils.<AccessControlRule>cast(rules));
    }

    @Override
    public IAccessControlRule createAccessControlRule( EnumSet<AccessControlOperation> operations, String right )
    {
        // The operations and the right are passed through without checks, so null or empty input
        // goes straight to the internal factory.
        return new AccessControlRule(null, SchemaElementInternalFactory.AccessControlRule(operations, right));
    }

    @Override
    public IFunctionElement createFunction(
        final String name,
        final String typeName,
        final String returnType,
        final boolean supportsPassthrough,
        final String inverseFunction )
    {
        // All five values are forwarded as given, so inverseFunction and the passthrough flag are
        // stored without checks.
        return new FunctionElement(null, SchemaElementInternalFactory.FunctionElement(name, typeName, returnType, supportsPassthrough, inverseFunction));
    }

	/**
	 * Returns null both for a missing key and for a key mapped to null; otherwise the value's
	 * toString text.
	 */
	private static String GetString(Map<PropertyAttribute, Object> attributes, PropertyAttribute key)
	{
		Object value = attributes.get(key);

		if (value == null)
		{
			return null;
		}
		
		return value.toString();
	}
	
	private static boolean GetBoolean(Map<PropertyAttribute, Object> attributes, PropertyAttribute key)
	{
		// Converts whatever object is stored, including null for a missing key, through
		// Convert.toBoolean.
		return Convert.toBoolean(attributes.get(key));
	}
	
	private static String[] GetStringArray(Map<PropertyAttribute, Object> attributes, PropertyAttribute key)
	{
		// The converted object is cast, so a conversion result that is not a String[] throws
		// ClassCastException here.
		return (String[])Convert.changeType(attributes.get(key), String[].class);
	}
	
    @Override
    public IProviderElement createProviderElement(String providerName, String type, Iterable<ISettingElement> settings, Iterable<IFunctionElement> functions)
    {
        // All four arguments are null-checked before any unwrapping, so a bad call fails before
        // any work is done.
        ArgumentCheck.notNull(providerName, "providerName");
        ArgumentCheck.notNull(type, "type");
        ArgumentCheck.notNull(settings, "settings");
        ArgumentCheck.notNull(functions, "functions");

        List<SettingElement.Internal> internalSettings = new ArrayList<SettingElement.Internal>();
        // Settings and functions are unwrapped in iteration order, and each element must be the
        // concrete SettingElement or FunctionElement class.
        for (ISettingElement s : settings)
        {
            internalSettings.add(((SettingElement)s).getInternalSettingElement());
        }
        List<FunctionElement.Internal> internalFunctions = new ArrayList<FunctionElement.Internal>();
        for (IFunctionElement f : functions)
        {
            internalFunctions.add(((FunctionElement)f).getInternalFunctionElement());
        }
        return new ProviderElement(null, SchemaElementInternalFactory.ProviderElement(providerName, type, internalSettings, internalFunctions));
    }

    @Override
    public IEntityType createEntityType(String typeName, String baseTypeName, String providerName, EnumSet<EntityAttributes> attributes,
            Iterable<IProperty> properties)
    {
        // Uses a default access control and an empty display name, then defers to the full
        // overload so both paths build entity types the same way.
        return createEntityType(typeName, baseTypeName, providerName, attributes, properties, SchemaElementFactory.AccessControl(), "");
    }

    @Override
	public IEntityType createEntityType( String typeName, String baseTypeName, String providerName,
                                         EnumSet<EntityAttributes> attributes, Iterable<IProperty> properties, IAccessControl accessControl, String displayName )
	{
        // Supplies an empty verb list, default entity arguments, and empty strings for description
        // and plural display name; accessControl must be an AccessControl.
        return SchemaElementFactory.EntityType(
            typeName, 
            baseTypeName, 
            providerName, 
            attributes, 
            IterableUtils.<Property>cast(properties), 
            Collections.<EntityVerb>emptyList(), 
            displayName, 
            "", 
            SchemaElementFactory.EntityArguments(),
            (AccessControl)accessControl, 
            "");
	}

    @Override
	public IEntityType createEntityType( String typeName, String baseTypeName, String providerName,
                                         EnumSet<EntityAttributes> attributes, Iterable<IProperty> properties,
                                         Iterable<IEntityVerb> verbs, IAccessControl accessControl, IEntityArguments arguments,
                                         String displayName, String description, String displayNamePlural )
    {
		// Passes every value straight through; verbs must be EntityVerb instances, arguments an
		// EntityArguments, and accessControl an AccessControl, or the casts throw.
		return SchemaElementFactory.EntityType(
			typeName, 
			baseTypeName, 
			providerName, 
			attributes, 
			IterableUtils.<Property>cast(properties), 
			IterableUtils.<EntityVerb>cast(verbs), 
			displayName, 
			description, 
			(EntityArguments)arguments,
            (AccessControl)accessControl, 
			displayNamePlural);
	}

    @Override
    public IStorageElement createStorageElement(String typeName, String providerName, String storageType,
            Iterable<IProperty> properties)
    {
        // The properties iterable feeds two separate chains, one unwrapping every property and one
        // picking the key properties, so both chains read it.
        return new StorageElement(
            null, 
            SchemaElementInternalFactory.StorageElement(
                typeName, 
                providerName, 
                storageType, 
                Enumerable
                    .fromIterable(properties)
                    .<Property>cast()
                    .select(new Func<Property, Property.Internal>()
                    {
                        @Override
                        public Property.Internal process(Property item)
                        {
                            return item.getInternalPropertyElement();
                        }
                    }), 
                SchemaElementInternalFactory.EntityTypeKeys(
                    Enumerable.fromIterable(properties)
                    .where(new Predicate<IProperty>()
                    {
                        @Override
                        public boolean evaluate(IProperty p)
                        {
                            return p.isKey();
                        }
                    })
                    .select(new Func<IProperty,PropertyReference.Internal>()
                    {
                        @Override
                        public PropertyReference.Internal process(IProperty p)
                        {
                            return SchemaElementInternalFactory.PropertyReference(typeName,p.getIdentity());
                        }
                    })), 
                SchemaElementInternalFactory.EntityArguments(), 
                "", 
                ""));
    }

    @Override
    public IStorageElement createStorageElement(String typeName, String providerName, String storageType,
            Iterable<IProperty> properties, IEntityArguments args,
            String definingQuery)
    {
        // Same construction as the four-argument overload, but with caller-supplied arguments and
        // a defining query. A null args throws NullPointerException when its internal element is
        // read.
        return new StorageElement(
            null, 
            SchemaElementInternalFactory.StorageElement(
                typeName, 
                providerName, 
                storageType, 
                Enumerable
                    .fromIterable(properties)
                    .<Property>cast()
                    .select(new Func<Property, Property.Internal>()
                    {
                        @Override
                        public Property.Internal process(Property item)
                        {
                            return item.getInternalPropertyElement();
                        }
                    }), 
                SchemaElementInternalFactory.EntityTypeKeys(
                    Enumerable.fromIterable(properties)
                    .where(new Predicate<IProperty>()
                    {
                        @Override
                        public boolean evaluate(IProperty p)
                        {
                            return p.isKey();
                        }
                    })
                    .select(new Func<IProperty,PropertyReference.Internal>()
                    {
                        @Override
                        public PropertyReference.Internal process(IProperty p)
                        {
                            return SchemaElementInternalFactory.PropertyReference(typeName, p.getIdentity());
                        }
                    })), 
                ((EntityArguments)args).getInternalArgumentsElement(), 
                "", 
                definingQuery));
    }

    @Override
    public IRelationship createRelationship(String typeName, String baseType,
            IRelationshipEnd source, IRelationshipEnd target,
            String displayName)
    {
        // Gives the relationship a fresh default access control and null for the final element
        // argument.
        return new Relationship(
            null, 
            SchemaElementInternalFactory.Relationship(
                typeName, 
                baseType, 
                ((RelationshipEnd)source).getInternalRelationshipEnd(), 
                ((RelationshipEnd)target).getInternalRelationshipEnd(), 
                SchemaElementInternalFactory.AccessControl(), 
                displayName,
                null));
    }
    
    @Override
    public IRelationship createRelationship(String typeName, String baseType,
            IRelationshipEnd source, IRelationshipEnd target,
            String displayName, IAccessControl accessControl)
    {
        // Like the overload above, but takes the internal element from the caller's access
        // control, which must be an AccessControl.
        return new Relationship(
            null, 
            SchemaElementInternalFactory.Relationship(
                typeName, 
                baseType, 
                ((RelationshipEnd)source).getInternalRelationshipEnd(), 
                ((RelationshipEnd)target).getInternalRelationshipEnd(), 
                ((AccessControl)accessControl).getInternalAccessControlElement(), 
                displayName,
                null));
    }

    @Override
    public IRelationshipEnd createRelationshipEnd(EndType endType, String entityTypeName, String propertyName,
            Iterable<IPrimaryKeyMappingElement> primaryKeyMappings)
    {
        // Fixes the fourth argument to "", both flags to false and the last argument to null. Only
        // the end type, entity type, property name and key mappings come from the caller.
        return new RelationshipEnd(null, SchemaElementInternalFactory.RelationshipEnd(
            endType, 
            entityTypeName, 
            propertyName, 
            "", 
            Enumerable.fromIterable(primaryKeyMappings)
                .<PrimaryKeyMappingElement>cast()
                .select(new Func<PrimaryKeyMappingElement, PrimaryKeyMappingElement.Internal>()
                {
                    @Override
                    public PrimaryKeyMappingElement.Internal process(PrimaryKeyMappingElement p)
                    {
                        return p.getInternalPrimaryKeyMappingElement();
                    }
                }),
            false,
            false,
            null));
    }

    @Override
    public IPrimaryKeyMappingElement createPrimaryKeyMappingElement(String primaryKeyName, String foreignKeyName)
    {
        // Pairs a primary-key name with its foreign-key name as given, with no checks.
        return new PrimaryKeyMappingElement(null, SchemaElementInternalFactory.PrimaryKeyMapping(primaryKeyName, foreignKeyName));
    }

    @Override
    public IEntityTypeMapping createEntityTypeMapping( String entityTypeName, IEntityMappingPartition partition )
    {
        // The single partition must be an EntityMappingPartition, and its internal element is
        // passed to the single-partition factory form.
        return new EntityTypeMapping(
            null, 
            SchemaElementInternalFactory.EntityTypeMapping(
                entityTypeName, 
                ((EntityMappingPartition)partition).getInternalEntityMappingPartition()));
    }

    @Override
    public IEntityTypeMapping createEntityTypeMapping(
        String entityTypeName, 
        Iterable<IEntityMappingPartition> partitions )
    {
        // Each partition is unwrapped in iteration order, so the mapping keeps the caller's
        // partition order.
        return new EntityTypeMapping(
            null, SchemaElementInternalFactory.EntityTypeMapping(
                entityTypeName, 
                Enumerable.fromIterable(partitions)
                    .<EntityMappingPartition>cast()
                    .select(new Func<EntityMappingPartition, EntityMappingPartition.Internal>()
                    {
                        @Override
                        public EntityMappingPartition.Internal process(EntityMappingPartition p)
                        {
                            return p.getInternalEntityMappingPartition();
                        }
                    })));
    }

    @Override
    public IEntityMappingPartition createEntityMappingPartition(IMappingFragment fragment)
    {
        // Builds a partition from exactly one fragment, which must be a MappingFragment.
        return new EntityMappingPartition(
            null, 
            SchemaElementInternalFactory.EntityMappingPartition(
                ((MappingFragment)fragment).getInternalMappingFragment()));
    }

    @Override
    public IEntityMappingPartition createEntityMappingPartition(
        Iterable<IMappingFragment> fragments )
    {
        // Each fragment is unwrapped to its internal element in order; the wrapper is kept in a
        // local only to be returned.
        EntityMappingPartition res = new EntityMappingPartition(
            null, 
            SchemaElementInternalFactory.EntityMappingPartition(
                Enumerable.fromIterable(fragments)
                    .<MappingFragment>cast()
                    .select(new Func<MappingFragment, MappingFragment.Internal>()
                    {
                        @Override
                        public MappingFragment.Internal process(MappingFragment f)
                        {
                            return f.getInternalMappingFragment();
                        }
                    })));
        return res;
    }

    @Override
    public IMappingFragment createMappingFragment(String storageEntityType, Iterable<IPropertyMapping> mappings )
    {
        // Maps the named storage type through the given property mappings, each of which must be a
        // PropertyMapping.
        MappingFragment res = new MappingFragment(
            null, 
            SchemaElementInternalFactory.MappingFragment(
                storageEntityType, 
                Enumerable
                    .fromIterable(mappings)
                    .<PropertyMapping>cast()
                    .select(new Func<PropertyMapping, PropertyMapping.Internal>()
                    {
                        @Override
                        public PropertyMapping.Internal process(PropertyMapping m)
                        {
                            return m.getInternalPropertyMapping();
                        }
                    })));
        return res;
    }

    @Override
    public IPropertyMapping createPropertyMapping(String property, String column)
    {
        // Builds the internal mapping directly from property and column, bypassing
        // SchemaElementInternalFactory.
        return new PropertyMapping(null, new PropertyMapping.Internal(property, column));
    }
    
    @Override
	public IRelationshipMapping createRelationshipMapping( String relationshipName,
                                                           IRelationshipPartition partition )
    {
		// Wraps the single partition in a one-element sequence so it uses the same internal
		// factory form as the multi-partition overload.
		return new RelationshipMapping( null, 
	        SchemaElementInternalFactory.RelationshipMapping( 
	            relationshipName, 
	            Enumerable.singleton( 
	                ((RelationshipPartition)partition).getInternalRelationshipPartitionElement() ) ) );
	}

	@Override
	public IRelationshipMapping createRelationshipMapping( 
	    String relationshipName,
        Iterable<IRelationshipPartition> partitions )
	{
		// Each partition must be a RelationshipPartition, and its internal element is kept in
		// iteration order.
		return new RelationshipMapping( 
			null,
            SchemaElementInternalFactory.RelationshipMapping(
                relationshipName,
                Enumerable.fromIterable( partitions )
                    .<RelationshipPartition>cast()
                    .select( new Func<RelationshipPartition, RelationshipPartition.InternalRelationshipPartition>() {
		        
                        @Override
                        public  RelationshipPartition.InternalRelationshipPartition process( RelationshipPartition p )
                        {
                            return p.getInternalRelationshipPartitionElement();
                        } }
		        ) ) );
	}

	@Override
	public IRelationshipPartition createRelationshipPartition( IRelationshipMappingFragment fragment )
	{
		// The one fragment becomes a one-element sequence, matching the form the multi-fragment
		// overload passes.
		return new RelationshipPartition(
            null, 
            SchemaElementInternalFactory.RelationshipPartition(
            	Enumerable.singleton(
                    ((RelationshipMappingFragment)fragment).getInternalRelationshipMappingElement())));
	}
	
	@Override
	public IRelationshipPartition createRelationshipPartition( Iterable<IRelationshipMappingFragment> fragments )
	{
		// Each fragment is unwrapped in order and must be a RelationshipMappingFragment.
		return new RelationshipPartition(
            null, 
            SchemaElementInternalFactory.RelationshipPartition(
                Enumerable.fromIterable(fragments)
                    .<RelationshipMappingFragment>cast()
                    .select(new Func<RelationshipMappingFragment,RelationshipMappingFragment.InternalRelationshipMapping>() {
                        @Override
                        public RelationshipMappingFragment.InternalRelationshipMapping process( RelationshipMappingFragment f )
                        {
                            return f.getInternalRelationshipMappingElement();
                        } } ) ) );
	}

	@Override
	public IRelationshipMappingFragment createRelationshipMappingFragment( String storageEntityType, 
        Iterable<IPropertyMapping> mappings, Iterable<IRelatedStorageElement> relatedStorages )
	{
		// Property mappings and related storages are unwrapped by two independent chains. Each
		// element must be the concrete PropertyMapping or RelatedStorageElement class.
		return new RelationshipMappingFragment( null,
			SchemaElementInternalFactory.RelationshipMappingFragment( 
				storageEntityType, 
				Enumerable.fromIterable( mappings )
					.<PropertyMapping>cast()
					.select( new Func<PropertyMapping,PropertyMapping.Internal>() {
					        @Override
					        public PropertyMapping.Internal process( PropertyMapping p )
					        {
					            return p.getInternalPropertyMapping();
					        } } ),
				Enumerable.fromIterable( relatedStorages )
					.<RelatedStorageElement>cast()
					.select( new Func<RelatedStorageElement,RelatedStorageElement.Internal>() {
                        @Override
                        public RelatedStorageElement.Internal process( RelatedStorageElement s )
                        {
                            return s.getInternalRelatedStorageElement();
                        } } ) ) );
	}

	@Override
	public IRelatedStorageElement createRelatedStorageElement( String storageName )
	{
		// Only the storage name is needed; it is stored as given.
		return new RelatedStorageElement( 
			null, 
			SchemaElementInternalFactory.RelatedStorageElement( storageName ) );
	}


    /**
     * Folds the schemas left to right: for A, B, C the result is A.mergeSchema(B), then that
     * result merged with C. An empty iterable returns null, and a single schema comes back as the
     * same instance.
     */
    @Override
    public ISchema mergeSchemas(final Iterable<ISchema> schemas)
    {
        ArgumentCheck.notNull(schemas, "schemas");
        
        Schema schema = null;
        for (ISchema s : schemas)
        {
            if (null == schema)
            {
                // The first schema becomes the base for the fold, so it must be a Schema; later
                // ones go to mergeSchema as ISchema.
                schema = (Schema)s;
            }
            else
            {
                schema = schema.mergeSchema(s);
            }
        }

        return schema;
    }

    @Override
    public SchemaResolveResult resolve( ISchema schema, IDataProviderFactory dataProviderFactory )
    {
        ArgumentCheck.notNull(schema, "schema");

        // Only the schema is null-checked here; dataProviderFactory goes unchecked to
        // Schema.resolve, which produces the result.
        return ((Schema)schema).resolve(dataProviderFactory);
    }

    @Override
    public ISchema createSchema()
    {
        // Gives an empty schema from SchemaElementFactory's no-argument form.
        return SchemaElementFactory.Schema();
    }

    @Override
    public ISchema createSchema( Iterable<IProviderElement> providers,
                                 Iterable<IEntityType> entities, Iterable<IStorageElement> storageEntities,
                                 Iterable<IRelationship> relationships, Iterable<IEntityTypeMapping> mappings,
                                 Iterable<IRelationshipMapping> relationshipMappings )
    {
        // SchemaElementFactory takes relationships before storage entities, the reverse of this
        // method's parameter order, and its final argument is set to null here.
        return SchemaElementFactory.Schema( 
            IterableUtils.<ProviderElement>cast(providers),
            IterableUtils.<EntityType>cast(entities),
            IterableUtils.<Relationship>cast(relationships),
            IterableUtils.<StorageElement>cast(storageEntities),
            IterableUtils.<EntityTypeMapping>cast(mappings),
            IterableUtils.<RelationshipMapping>cast(relationshipMappings),
            null);
    }
}
