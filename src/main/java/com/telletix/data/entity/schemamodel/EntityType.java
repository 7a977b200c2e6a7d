/*
 * Models one entity type of a schema in two layers. Internal holds the parsed, immutable
 * definition read from an entity XML element. EntityType wraps it for a given parent and builds
 * outer wrappers for properties, verbs, keys, arguments and access control lazily, on first
 * request. Internal.read parses the element's attributes and children, reports invalid flag
 * combinations to the parser context and returns null for them. resolve must then run on each
 * entity: it validates the definition against the schema and links the entity to its base type,
 * which sets baseType and fills the base's derived list. Inheritance-aware lookups walk that
 * baseType chain, so before resolve they see only the entity's own members.
 */
package com.telletix.data.entity.schemamodel;

import com.telletix.data.ArgumentException;
import com.telletix.data.ArgumentNullException;
import com.telletix.data.IMap;
import com.telletix.data.entity.EntitySchemaException;
import com.telletix.data.entity.ErrorCode;
import com.telletix.data.entity.SchemaErrorSeverity;
import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.util.CastUtils;
import com.telletix.data.util.Enumerable;
import com.telletix.data.util.Func;
import com.telletix.data.util.IterableUtils;
import com.telletix.data.util.Predicate;
import com.telletix.data.util.XmlUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;

/**
 * Outer schema element for an entity. Most getters delegate to the Internal definition, while
 * baseType, hostRelationship and the derived list live on this outer object and are set during
 * schema resolution.
 */
public class EntityType
    extends SchemaType
    implements IEntityType
{
    /**
     * List of XML attribute names that must be skipped when processing the entity attributes lookup dictionary.
     */
    private final static Set<String> notMetadataAttributes = new HashSet<String>()
    {{
        // Each name listed here is read explicitly by Internal.read, and
        // MetadataCollection.readMetadataAttributes is given this set, so every other attribute on
        // the entity element is collected as metadata.
        add("name");
        add("base");
        add("abstract");
        add("dynamic");
        add("autogenerateUri");
        add("autogenerateInstanceType");
        add("provider");
        add("displayName");
        add("description");
        add("displayNamePlural");
        add("federated");
    }};

    /**
     * Lazily built wrappers around the Internal definition; each stays null until its getter first
     * runs and is then reused, so repeated calls on one outer element return the same wrapper
     * instances.
     */
    private SchemaElementDictionary<Property> _properties;
    private SchemaElementDictionary<EntityVerb> _verbs;
    /**
     * Filled only by addDerivedType, which this entity receives from each derived entity's
     * resolve; it stays empty until those entities resolve.
     */
    private final List<EntityType> _derivedTypes = new ArrayList<EntityType>();
    private EntityTypeKeys _keys;
    private EntityArguments _arguments;
    private AccessControl _accessControl;

    /**
     * Set only through addDerivedType during resolve; stays null for System.Entity and for any
     * entity not yet resolved, and that null ends every base-chain walk in this class.
     */
    private EntityType baseType;

    /**
     * Assigned through setHostRelationship, which accepts only one distinct relationship.
     */
    private Relationship hostRelationship;

    public EntityType(SchemaElement parent, Internal internalElement)
    {
        super(parent, internalElement);
    }

    /**
     * The constructor takes an Internal, so narrowing the stored internal element back to that
     * type holds.
     */
    Internal getInternalEntityElement()
    {
        return (Internal)getInternalElement();
    }

    /**
     * Returns the declared base name, which is available right after parsing, whereas getBaseType
     * stays null until resolve links the types.
     */
    @Override
    public String getBaseTypeName()
    {
        return getInternalEntityElement().getBaseTypeName();
    }

    @Override
    public EntityType getBaseType()
    {
        return this.baseType;
    }

    private void setBaseType(EntityType type)
    {
        this.baseType = type;
    }

    @Override
    public String getDisplayNamePlural()
    {
        return getInternalEntityElement().getDisplayNamePlural();
    }

    @Override
    public boolean isAbstract()
    {
        return getInternalEntityElement().isAbstract();
    }

    @Override
    public boolean isDynamic()
    {
        return getInternalEntityElement().isDynamic();
    }

    @Override
    public boolean isFederated()
    {
        return getInternalEntityElement().isFederated();
    }

    /**
     * True unless the entity element set autogenerateUri to false, which Internal.read records as
     * the CustomUri flag.
     */
    public boolean getAutogenerateUri()
    {
        return getInternalEntityElement().getAutogenerateUri();
    }

    public boolean getAutogenerateInstanceType()
    {
        return getInternalEntityElement().getAutogenerateInstanceType();
    }

    @Override
    public boolean isInjected()
    {
        return getInternalEntityElement().isInjected();
    }

    @Override
    public String getProviderName()
    {
        return getInternalEntityElement().getProviderName();
    }

    /**
     * Lists only direct derived types, and only those whose resolve has already called
     * addDerivedType on this entity.
     */
    public EntityType[] GetDerivedTypes()
    {
        return IterableUtils.toArray(_derivedTypes, EntityType.class);
    }  

    public Iterable<String> GetAliases()
    {
        return getInternalEntityElement().getAliases();
    }
    
    @Override
    public AccessControl getAccessControl()
    {
        // On first call, wraps the internal access control with this entity as parent; resolve
        // calls this getter, so the wrapper exists once resolution has run.
        if (_accessControl == null)
        {
            _accessControl = getInternalEntityElement().getAccessControl().getOuterSchemaElement(this);
        }
        return _accessControl;
    }

    public boolean getHasNavigationProperties()
    {
        return getInternalEntityElement().getNavigationPropertyCount() > 0;
    }
    
    /**
     * Links a derived entity in both directions. It rejects a derived type that declares a
     * different base name (compared with equals against this identity) and one that is already
     * linked, so resolving the same entity a second time throws here. A derived type with a null
     * base name passes the first check.
     */
    private void addDerivedType(EntityType derivedType)
    {
        if (derivedType == null)
        {
            throw new ArgumentNullException("derivedType");
        }
        if (derivedType.getBaseTypeName() != null && ! getIdentity().equals(derivedType.getBaseTypeName()))
        {
            throw new ArgumentException(String.format("base type mistmatch for derived type %s", derivedType.getName()));
        }
        if (derivedType.getBaseType() != null)
        {
            throw new ArgumentException(String.format("derived type %s already has a base type", derivedType.getName()));
        }
        
        _derivedTypes.add(derivedType);
        derivedType.setBaseType(this);
    }

    /**
     * Own properties come first, then each ancestor's properties from nearest to root, each
     * wrapped in InheritedProperty with this entity as owner. Names are not deduplicated: A{id}
     * over B{id, name} gives [id, id(inherited), name(inherited)].
     */
    public Property[] GetProperties(boolean includeInherited)
    {
        List<IProperty> allProperties = IterableUtils.toList(getProperties());

        if (includeInherited)
        {
            for (EntityType entity = getBaseType(); entity != null; entity = entity.getBaseType())
            {
                for (IProperty property : entity.getProperties())
                {
                    allProperties.add(new InheritedProperty(this, (Property)property));
                }
            }
        }

        return allProperties.toArray(new Property[allProperties.size()]);
    }

    /**
     * Checks this entity's own properties first, then walks up the base chain and returns the
     * nearest match, so a property redefined on a derived type hides the base one. Returns null on
     * no match, or when includeInherited is false and the own lookup misses. Null or empty names
     * throw.
     */
    public Property GetProperty(final String name, final boolean includeInherited)
    {
        if (name == null)
        {
            throw new ArgumentNullException("name");
        }

        if (name.length() == 0)
        {
            throw new ArgumentException("property name is empty");
        }

        if (getProperties().containsKey(name))
        {
            return (Property)getProperties().get(name);
        }

        if (includeInherited)
        {
            for (EntityType entity = getBaseType(); entity != null; entity = entity.getBaseType())
            {
                if (entity.getProperties().containsKey(name))
                {
                    return new InheritedProperty(this, (Property)entity.getProperties().get(name));
                }
            }
        }

        return null;
    }

    /**
     * Same ordering as GetProperties: own verbs as stored, then inherited verbs wrapped in
     * InheritedVerb, nearest base first, with no deduplication by name.
     */
    public EntityVerb[] GetVerbs(boolean includeInherited)
    {
        List<EntityVerb> allVerbs = new ArrayList<EntityVerb>();

        for (IEntityVerb verb : this.getVerbs())
        {
            allVerbs.add((EntityVerb)verb);
        }

        if (includeInherited)
        {
            for (EntityType entity = getBaseType(); entity != null; entity = entity.getBaseType())
            {
                for (IEntityVerb verb : entity.getVerbs())
                {
                    allVerbs.add(new InheritedVerb((EntityVerb)verb, this));
                }
            }
        }

        return allVerbs.toArray(new EntityVerb[allVerbs.size()]);
    }

    /**
     * Verb counterpart of GetProperty. An own verb wins; otherwise the first ancestor holding the
     * name supplies it, wrapped as inherited with this entity as owner.
     */
    public EntityVerb GetVerb(final String name, final boolean includeInherited)
    {
        if (name == null)
        {
            throw new ArgumentNullException("name");
        }

        if (name.length() == 0)
        {
            throw new ArgumentException("property name is empty");
        }

        if (getVerbs().containsKey(name))
        {
            return (EntityVerb)getVerbs().get(name);
        }

        if (includeInherited)
        {
            for (EntityType entity = getBaseType(); entity != null; entity = entity.getBaseType())
            {
                if (entity.getVerbs().containsKey(name))
                {
                    return new InheritedVerb((EntityVerb)entity.getVerbs().get(name), this);
                }
            }
        }
        return null;
    }

    /**
     * An entity counts as a subclass of itself, because the check is reference equality at each
     * level.
     */
    public boolean isSubclassOf(final EntityType baseType)
    {
        return isSubclassOf(this, baseType);
    }

    /**
     * Recurses up the baseType chain comparing references. For A extends B extends System.Entity,
     * isSubclassOf(A, System.Entity) tests A, then B, then System.Entity, and returns true. It
     * returns false once it reaches a type with no base. An unresolved type has no base, so it
     * matches only itself.
     */
    private static boolean isSubclassOf(final EntityType subType, final IEntityType baseType)
    {
        return subType == baseType
                || (subType.getBaseType() != null && isSubclassOf(subType.getBaseType(), baseType));
    }

    /**
     * Double dispatch: hands this entity to the visitor's EntityType overload.
     */
    @Override
    public <TResult> TResult accept(SchemaElementVisitor<TResult> visitor)
    {
        return visitor.Visit(this);
    }  

    /**
     * Must run once per entity, after all entities are registered in the schema, because the final
     * step looks up the base type in the schema's entity map. It resolves own properties, then
     * keys, then validates the name, metadata and the dynamic/abstract/federated/provider rules,
     * resolves verbs and access control, and finally links to the base. Any violation throws
     * EntitySchemaException and leaves the later steps undone.
     */
    @Override
    public void resolve(ResolveContext context)
    {
        for (IProperty property : getProperties())
        {
            ((Property)property).resolve(context);
        }

        getKeys().resolve(context);

        // A blank identity (null, empty or whitespace) is rejected only after properties and keys
        // have already resolved.
        if (StringUtils.isBlank(getIdentity()))
        {
            throw new EntitySchemaException("No name was defined for entity");
        }

        // Each metadata entry receives the schema-level type info for entity targets. An unknown
        // key yields null, which is stored as the type and skips value validation instead of
        // failing.
        for (IMetadata metadata : getMetadata())
        {
            MetadataInfo metadataInfo = context.getSchema().GetMetadataInfo(MetadataTargetType.Entity, metadata.getKey());
            metadata.setType(metadataInfo);
            if (metadataInfo != null)
            {
                metadataInfo.validatePropertyValue(metadata.getValue());
            }
        }

        // These flag checks repeat the rules that Internal.read and checkArgs apply at parse time,
        // here raised as EntitySchemaException.
        if (isDynamic() && isAbstract())
        {
            throw new EntitySchemaException(String.format("Entity %s is marked both abstract and dynamic.", getIdentity()));
        }

        if (isFederated() && isDynamic())
        {
            throw new EntitySchemaException(String.format("Entity %s is marked both dynamic and federated.", getIdentity()));
        }

        // A dynamic entity needs a provider name that is also registered in the schema. For
        // example, dynamic with provider p passes only if getProviders() contains p, which parsing
        // alone cannot check. A non-dynamic entity must have no provider.
        if (isDynamic())
        {
            // Make sure the provider is defined.
            if (StringUtils.isEmpty(getProviderName()))
            {
                throw new EntitySchemaException(String.format("Entity %s is marked dynamic, but is missing a provider attribute", getIdentity()));
            }

            // Make sure the provider is known to the schema.
            if (! context.getSchema().getProviders().containsKey(getProviderName()))
            {
                throw new EntitySchemaException(String.format("Entity %s references unknown provider %s", getIdentity(), getProviderName()));
            }
        }
        else if (StringUtils.isNotEmpty(getProviderName()))
        {
            throw new EntitySchemaException(String.format("Entity %s is not marked dynamic but is specifying a provider attribute", getIdentity()));
        }

        for (IEntityVerb verb : getVerbs())
        {
            ((EntityVerb)verb).resolve(context);
        }

        // Access control resolves before the base-type step, so it still runs for System.Entity,
        // which returns early below.
        getAccessControl().resolve(context);

        // System.Entity is the root type and has no base type to look up.
        if ("System.Entity".equalsIgnoreCase(getIdentity()))
        {
            return;
        }

        // The root System.Entity is matched case-insensitively above; every other entity must name
        // a base that is registered in the schema's entity map. read passes System.Entity as the
        // base attribute's default.
        if (!context.getSchema().getEntities().containsKey(getInternalEntityElement().getBaseTypeName())) 
        {
            throw new EntitySchemaException(String.format(
                    "Entity %s references unknown base type %s.",
                    getIdentity(),
                    getBaseTypeName()));
        }
        // Add this entity to the base entity's derived types list
        ((EntityType)context.getSchema().getEntities().get(getBaseTypeName())).addDerivedType(this);
    }

    /**
     * Walks ancestors only, never this entity, comparing each base type's identity to the name
     * with case-sensitive equals. For A extends B extends C, inheritsFrom("C") on A checks B,
     * moves to B and checks C, and returns true; inheritsFrom("A") returns false. An unresolved
     * entity has no base, so the loop exits and it returns false.
     */
    boolean inheritsFrom(final String baseTypeName)
    {
        if (baseTypeName == null)
        {
            throw new ArgumentNullException("baseTypeName");
        }
        if (baseTypeName.length() == 0)
        {
            throw new ArgumentException("baseTypeName");
        }

        EntityType entity = this;
        do
        {
            if (entity.getBaseType() != null && entity.getBaseType().getIdentity().equals(baseTypeName))
            {
                return true;
            }
            entity = entity.getBaseType();
        }
        while (entity != null && entity.getBaseType() != null);

        return false;
    }

    /**
     * The count comes from the Internal definition's own property list, so inherited navigation
     * properties are not considered.
     */
    @Override
    public boolean hasNavigationProperties()
    {
        return getInternalEntityElement().getNavigationPropertyCount() > 0;
    }

    @Override
    public Iterable<IPropertyReference> getAllKeys()
    {
        // Exposes the key list under the interface element type.
        return IterableUtils.cast(getAllKeysList());
    }

    /**
     * Collects keys from the root down: each level merges its ancestors' keys with its own, using
     * a comparer that compares only names. An unresolved entity, or the root, returns only its own
     * keys.
     */
    public Iterable<PropertyReference> getAllKeysList()
    {
        EntityType baseType = this.getBaseType();
        if (baseType == null)
        {
            return this.getKeys().getProperties();
        }
        else
        {
            return IterableUtils.union(
                    baseType.getAllKeysList(),
                    this.getKeys().getProperties(),
                    PropertyReferenceComparer.getDefault());
        }
    }

    /**
     * Interface version of GetProperty with the same lookup order. Own matches are returned as
     * stored; inherited ones are wrapped with this entity as owner.
     */
    @Override
    public IProperty getProperty(final String name, final boolean includeInherited)
    {
        if (name == null)
        {
            throw new ArgumentNullException("name");
        }
        if (name.length() == 0)
        {
            throw new ArgumentException("property name is empty");
        }

        if (getProperties().containsKey(name)) 
        {
            return getProperties().get(name);
        }

        if (includeInherited) 
        {
            for (EntityType entity = getBaseType(); entity != null; entity = entity.getBaseType())
            {
                if (entity.getProperties().containsKey(name))
                {
                    return new InheritedProperty(this, (Property)entity.getProperties().get(name));
                }
            }
        }

        return null;
    }

    /**
     * Builds the result from getPropertyList values, then each ancestor's list, own first and
     * nearest base next. It matches GetProperties except for the array type returned.
     */
    @Override
    public IProperty[] getProperties(boolean includeInherited)
    {
        List<Property> allProperties = new ArrayList<Property>(getPropertyList().values());

        // include inherited properties.
        if (includeInherited)
        {
            for (EntityType entity = getBaseType(); entity != null; entity = entity.getBaseType())
            {
                for (Property p : entity.getPropertyList())
                {
                    allProperties.add(new InheritedProperty(this, p));
                }
            }
        }

        return allProperties.toArray(new IProperty[0]);
    }

    /**
     * Interface counterpart of GetVerb. It reads through getVerbList, so ancestors' verbs are
     * already typed EntityVerb and need no cast.
     */
    @Override
    public IEntityVerb getVerb(final String name, final boolean includeInherited)
    {
        if (name == null)
        {
            throw new ArgumentNullException("name");
        }
        if (name.length() == 0)
        {
            throw new ArgumentException("property name is empty");
        }

        if (getVerbList().containsKey(name)) 
        {
            return getVerbs().get(name);
        }

        if (includeInherited)
        {
            for (EntityType entity = getBaseType(); entity != null; entity = entity.getBaseType())
            {
                if (entity.getVerbList().containsKey(name))
                {
                    return new InheritedVerb(entity.getVerbList().get(name), this);
                }
            }
        }

        return null;
    }

    /**
     * Own verbs first, then each ancestor's verbs wrapped in InheritedVerb, nearest base first,
     * with names not deduplicated.
     */
    @Override
    public IEntityVerb[] getVerbs(boolean includeInherited)
    {
        List<EntityVerb> allVerbs = new ArrayList<EntityVerb>(getVerbList().values());

        if (includeInherited)
        {
            for (EntityType entity = getBaseType(); entity != null; entity = entity.getBaseType())
            {
                for (EntityVerb verb : entity.getVerbList())
                {
                    allVerbs.add(new InheritedVerb(verb, this));
                }

            }
        }

        return allVerbs.toArray(new IEntityVerb[0]);
    }

    @Override
    public boolean isSubclassOf(final IEntityType baseType)
    {
        return isSubclassOf(this, baseType);
    }

    /**
     * Java array covariance lets the EntityType[] from GetDerivedTypes be returned as
     * IEntityType[].
     */
    @Override
    public IEntityType[] getDerivedTypes()
    {
        return GetDerivedTypes();
    }

    @Override
    public Iterable<String> getAliases()
    {
        return getInternalEntityElement().getAliases();
    }

    /**
     * Built once from the internal property definitions, each wrapped with this entity as parent;
     * the lookup holds own properties only.
     */
    @Override
    public ISchemaElementLookup<? extends IProperty> getProperties()
    {
        if (_properties == null)
        {
            _properties = new SchemaElementDictionary<Property>();
            for (Property.Internal p : getInternalEntityElement().getProperties())
            {
                _properties.add(p.getOuterSchemaElement(this));
            }
        }
        return _properties;
    }

    @Override
    public String toString()
    {
        return this.getIdentity();
    }

    /**
     * The cast holds because getProperties fills a SchemaElementDictionary<Property> with Property
     * wrappers only.
     */
    public ISchemaElementLookup<Property> getPropertyList()
    {
        return (ISchemaElementLookup<Property>)getProperties();
    }

    /**
     * Orders property references by name with String.compareTo, so comparison is case-sensitive.
     * The static initializer creates one shared instance.
     */
    private static class PropertyReferenceComparer implements Comparator<PropertyReference>
    {
        private final static PropertyReferenceComparer _comparer;

        static {
            _comparer = new PropertyReferenceComparer();
        }

        public static PropertyReferenceComparer getDefault()
        {
            return _comparer;
        }

        @Override
        public int compare(final PropertyReference x, final PropertyReference y)
        {
            return x.getName().compareTo(y.getName());
        }
    }

    /**
     * Immutable parsed definition of an entity. Its constructor derives keys and the navigation
     * count from the property list and enforces the flag and provider rules. Outer EntityType
     * instances are created from it through getOuterSchemaElement.
     */
    public static class Internal extends InternalSchemaType<EntityType>
    {
        private final String _baseType;
        private final String _providerName;
        private final String _displayNamePlural;
        private final EnumSet<EntityAttributes> _attributes;
        private final EntityTypeKeys.Internal _keys;
        private final EntityArguments.Internal _arguments;
        private final AccessControl.Internal _accessControl;
        /**
         * Filled in the constructor from the properties iterable, in iteration order.
         */
        private final SchemaElementInternalDictionary<Property.Internal> _properties = new SchemaElementInternalDictionary<Property.Internal>();
        private final SchemaElementListInternal<EntityVerb.Internal> _verbs;
        private final MetadataCollection _metaData;
        /**
         * Counts properties whose internal class is a navigation property. It is fixed after
         * construction and lets the outer class skip scanning when it is zero.
         */
        private int _navPropertyCount = 0;
        private final Iterable<String> _aliases;

        Internal(
                final String entityTypeName,
                final String providerName,
                final Iterable<Property.Internal> properties,
                final Iterable<EntityVerb.Internal> verbs,
                final EntityArguments.Internal arguments,
                final AccessControl.Internal accessControl,
                final String baseEntityType,
                final String displayName,
                final String description,
                final String displayNamePlural,
                final EnumSet<EntityAttributes> attributes,
                final Iterable<String> aliases,
                final MetadataCollection metaData)
        {
            super(entityTypeName, displayName, description);

            _providerName = providerName;

            _baseType = baseEntityType;
            _displayNamePlural = displayNamePlural;
            _attributes = attributes;           

            _verbs = new SchemaElementListInternal<EntityVerb.Internal>(verbs);
            _arguments = arguments;

            _accessControl = accessControl;
            _aliases = aliases != null ? aliases : Collections.<String>emptyList();

            // Every property flagged as a key becomes a reference built from the entity name and
            // the property identity, in property order. For example, properties id(key), name and
            // tenantId(key) give keys [id, tenantId].
            List<PropertyReference.Internal> keys = new ArrayList<PropertyReference.Internal>();

            for (Property.Internal property : properties)
            {
                if (property.isKey())
                {
                    keys.add(new PropertyReference.Internal(entityTypeName, property.getIdentity()));
                }
                if (property instanceof NavigationProperty.InternalNavProperty)
                {
                    _navPropertyCount++;
                }
                _properties.add(property);
            }

            _keys = new EntityTypeKeys.Internal(keys);

            // Runs after _attributes and _providerName are assigned, since every check reads them;
            // violations throw ArgumentException.
            checkArgs();

            // A null metadata collection is replaced by an empty one, so getMetaData never returns
            // null.
            if (metaData == null)
            {
                _metaData = new MetadataCollection();
            }
            else
            {
                _metaData = metaData;
            }
        }

        /**
         * Whether these objects are an abstract entityType, and whether or not they can be instantiated.
         */
        public boolean isAbstract()
        {
            return hasFlag(EntityAttributes.Abstract);
        }

        /**
         * Whether these objects are dynamically generated from a provider.
         */
        public boolean isDynamic()
        {
            return hasFlag(EntityAttributes.Dynamic);
        }

        /**
         * Whether these objects are federated.
         */
        public boolean isFederated()
        {
            return hasFlag(EntityAttributes.Federated);
        }

        /**
         * Whether the URI for these objects will be autogenerated, or is supplied by the developer.
         */
        public boolean getAutogenerateUri()
        {
            return !hasFlag(EntityAttributes.CustomUri);
        }

        /**
         * Whether the instance type attribute for instances of these objects will be autogenerated, or is supplied by the developer.
         */
        public boolean getAutogenerateInstanceType()
        {
            return !hasFlag(EntityAttributes.CustomInstanceType);
        }

        /**
         * Whether these objects are injected.
         */
        public boolean isInjected()
        {
            return hasFlag(EntityAttributes.Injected);
        }

        public int getNavigationPropertyCount()
        {
            return _navPropertyCount;
        }

        public EntityTypeKeys.Internal getKeys()
        {
            return _keys;
        }

        public AccessControl.Internal getAccessControl()
        {
            return _accessControl;
        }

        public String getBaseTypeName()
        {
            return _baseType;
        }

        String getDisplayNamePlural()
        {
            return _displayNamePlural;
        }

        EnumSet<EntityAttributes> getAttributes()
        {
            return _attributes;
        }

        IMap<String, Property.Internal> getProperties()
        {
            return _properties;
        }      

        SchemaElementListInternal<EntityVerb.Internal> getVerbs()
        {
            return _verbs;
        }

        EntityArguments.Internal getArguments()
        {
            return _arguments;
        }

        String getProviderName()
        {
            return _providerName;
        }

        public Iterable<String> getAliases()
        {
            return _aliases;
        }

        public MetadataCollection getMetaData()
        {
            return _metaData;
        }

        /**
         * Enforces the same rules that read reports through the context, here as exceptions, for
         * instances built directly or through update.
         */
        private void checkArgs()
        {
            if (isDynamic())
            {
                if (isAbstract())
                {
                    throw new ArgumentException("Cannot have an abstract entity that is dynamic");
                }

                if (isFederated())
                {
                    throw new ArgumentException("Cannot have a federated entity that is dynamic");
                }

                // Make sure the provider is defined.
                if (StringUtils.isEmpty(_providerName))
                {
                    throw new ArgumentException("Must specify a provider for a dynamic entity");
                }
            }
            else if (!isDynamic() && StringUtils.isNotEmpty(_providerName))
            {
                throw new ArgumentException("Entity is specifying a provider but is not marked dynamic");
            }
        }

        /**
         * Each call creates a new outer EntityType for the given parent, and each outer instance
         * keeps its own lazy caches.
         */
        @Override
        public EntityType getOuterSchemaElement(SchemaElement parent)
        {
            return new EntityType(parent, this);
        }

        private boolean hasFlag(final EntityAttributes flag)
        {
            return _attributes.contains(flag);
        }

        /**
         * Static form of hasFlag, for read, which checks flags before any Internal exists.
         */
        private static boolean isFlagSet(final EnumSet<EntityAttributes> attributes, final EntityAttributes flag)
        {
            return attributes.contains(flag);
        }

        Property.Internal getProperty(String name)
        {
            return _properties.get(name);
        }

        /**
         * Returns a copy with a new property list and every other field unchanged, so keys and the
         * navigation count are recomputed and checkArgs runs again. Passing the very map returned
         * by getProperties (reference equality) returns this without building a copy.
         */
        Internal update(final Iterable<Property.Internal> properties)
        {
            if (properties == getProperties())
            {
                return this;
            }
            return new Internal(
                    getIdentity(),
                    _providerName,
                    properties,
                    _verbs,
                    _arguments,
                    _accessControl,
                    _baseType,
                    getDisplayName(),
                    getDescription(),
                    _displayNamePlural,
                    _attributes,
                    _aliases,
                    _metaData);
        }

        /**
         * Parses an entity element: metadata from the attributes not reserved above, then name and
         * base, boolean flags, text attributes, access control, property, verb and alias children,
         * and arguments. A missing name is reported, but parsing continues. An invalid dynamic
         * combination is reported as an error and yields null, so callers must handle a null
         * result.
         */
        static Internal read(final ParserContext context, final Element element)
        {
            ArgumentCheck.notNull(context, "context");
            ArgumentCheck.notNull(element, "element");

            verifyElement(element, "entity");

            MetadataCollection metaData = new MetadataCollection();
            MetadataCollection.readMetadataAttributes(element, metaData, notMetadataAttributes);

            String name = explicitAttribute(element, "name", null);
            if (name == null)
            {
                context.MissingAttribute(element, "name");
            }

            String baseType = null;
            // An entity named System.Entity, in any letter case, gets no base; every other entity
            // reads the base attribute with System.Entity as its default.
            if (name != null && !name.equalsIgnoreCase("System.Entity"))
            {
                baseType = explicitAttribute(element, "base", "System.Entity");
                if (baseType == null)
                {
                    context.MissingAttribute(element, "base");
                }
            }

            // Only non-default choices become flags. Abstract, dynamic and federated default to
            // false, while the two autogenerate attributes default to true and add their Custom
            // flag when false.
            EnumSet<EntityAttributes> attributes = EnumSet.noneOf(EntityAttributes.class);

            if (getBool(element, "abstract", false))
            {
                attributes.add(EntityAttributes.Abstract);
            }

            if (getBool(element, "dynamic", false))
            {
                attributes.add(EntityAttributes.Dynamic);
            }

            if (getBool(element, "federated", false))
            {
                attributes.add(EntityAttributes.Federated);
            }

            if (!getBool(element, "autogenerateUri", true))
            {
                attributes.add(EntityAttributes.CustomUri);
            }

            if (!getBool(element, "autogenerateInstanceType", true))
            {
                attributes.add(EntityAttributes.CustomInstanceType);
            }

            String providerName = attribute(element, "provider", null);
            String displayName = attribute(element, "displayName", null);
            String description = attribute(element, "description", null);
            String displayNamePlural = attribute(element, "displayNamePlural", null);            

            AccessControl.Internal accessControl = AccessControl.Internal.Read(context, getElement(element, "accessControl"));

            List<Property.Internal> properties = new ArrayList<Property.Internal>();

            for (Element propertyElement : XmlUtils.getElements(element, "property"))
            {
                properties.add(Property.Internal.Read(context, propertyElement));
            }

            List<EntityVerb.Internal> verbs = new ArrayList<EntityVerb.Internal>();
            for (Element verbElement : XmlUtils.getElements(element, "verb"))
            {
                verbs.add(EntityVerb.Internal.Read(context, verbElement));
            }
            
            // Each alias child contributes its name attribute, read with a null default.
            List<String> aliases = new ArrayList<String>();
            for (Element aliasElement : XmlUtils.getElements(element, "alias"))
            {
                aliases.add(attribute(aliasElement, "name", null));
            }

            // An absent arguments element yields an empty EntityArguments definition instead of
            // null.
            Element argumentsElement = getElement(element, "arguments");
            EntityArguments.Internal arguments = argumentsElement == null
                ? new EntityArguments.Internal()
                : EntityArguments.Internal.Read(context, argumentsElement);

            // Checked here so invalid combinations are reported to the context and return null
            // before the constructor runs checkArgs, which would throw ArgumentException for them.
            if (isFlagSet(attributes, EntityAttributes.Dynamic))
            {
                if (isFlagSet(attributes, EntityAttributes.Abstract))
                {
                    context.AddError(
                        ErrorCode.InvalidDefinition,
                        SchemaErrorSeverity.Error,
                        String.format("Entity '%s' cannot be marked both dynamic and abstract", name));
                    return null;
                }

                if (isFlagSet(attributes, EntityAttributes.Federated))
                {
                    context.AddError(
                        ErrorCode.InvalidDefinition,
                        SchemaErrorSeverity.Error,
                        String.format("Entity '%s' cannot be marked both dynamic and federated", name));
                    return null;
                }

                // Make sure the provider is defined.
                if (StringUtils.isEmpty(providerName))
                {
                    context.AddError(
                        ErrorCode.InvalidDefinition,
                        SchemaErrorSeverity.Error,
                        String.format("Entity '%s' is marked dynamic, but is missing a provider attribute", name));
                    return null;
                }
            }
            else if (StringUtils.isNotEmpty(providerName))
            {
                context.AddError(
                    ErrorCode.InvalidDefinition,
                    SchemaErrorSeverity.Error,
                    String.format("Entity '%s' is specifying a provider attribute, but is not marked dynamic", name));
                return null;
            }

            return new Internal(name, providerName, properties, verbs, arguments, accessControl, baseType, displayName, description,
                displayNamePlural, attributes, aliases, metaData);
        }
    }

    /**
     * Skips the scan when the internal count is zero. Otherwise it maps each own property to
     * INavigationProperty, or to null through CastUtils.as, and filters the nulls out, so
     * inherited navigation properties are not included.
     */
    @Override
    public Iterable<INavigationProperty> getNavigationProperties()
    {
        if (getInternalEntityElement().getNavigationPropertyCount() == 0)
        {
            return Enumerable.empty();
        }

        return Enumerable.fromIterable(this.getPropertyList().values())
                .select(new Func<Property, INavigationProperty>()
                {
                    @Override
                    public INavigationProperty process(Property property)
                    {
                        INavigationProperty nav = CastUtils.as(property, INavigationProperty.class);
                        if (nav != null) 
                        {
                            return nav;
                        }
                        else
                        {
                            return null;
                        }
                    }
                })
                .where(new Predicate<INavigationProperty>()
                {
                    @Override
                    public boolean evaluate(INavigationProperty item)
                    {
                        return item != null;
                    }
                });
    }

    /**
     * Created once from the internal keys with this entity as parent; resolve calls this getter,
     * so keys exist after resolution.
     */
    @Override
    public EntityTypeKeys getKeys()
    {
        if (_keys == null)
        {
            _keys = getInternalEntityElement().getKeys().getOuterSchemaElement(this);
        }
        return _keys;
    }

    @Override
    public ISchemaElementLookup<? extends IEntityVerb> getVerbs()
    {
        return getVerbList();
    }

    /**
     * Built once from the internal verb list in its order, each verb wrapped with this entity as
     * parent.
     */
    public ISchemaElementLookup<EntityVerb> getVerbList()
    {
        if (_verbs == null)
        {
            _verbs = new SchemaElementDictionary<EntityVerb>();
            for (EntityVerb.Internal v : getInternalEntityElement().getVerbs())
            {
                _verbs.add(v.getOuterSchemaElement(this));
            }
        }
        return _verbs;
    }

    /**
     * Same lazy pattern as getKeys: the wrapper is built with this entity as parent on first call
     * and then reused.
     */
    @Override
    public EntityArguments getArguments()
    {
        if (_arguments == null)
        {
            _arguments = getInternalEntityElement().getArguments().getOuterSchemaElement(this);
        }
        return _arguments;
    }

    @Override
    public Relationship getHostRelationship()
    {
        return hostRelationship;
    }

    /**
     * Accepts the same relationship repeatedly. A second, different relationship throws
     * EntitySchemaException naming both, and the first one stays set.
     */
    public void setHostRelationship(Relationship value)
    {
        if (hostRelationship != null && hostRelationship != value)
        {
            String msg = String.format(
                    "Entity %s instanceof the target of two hosting relationships: %s and %s",
                    getName(),
                    value.getName(),
                    hostRelationship.getName());
            throw new EntitySchemaException(msg);
        }

        hostRelationship = value;
    }

    /**
     * Returns the Internal metadata collection itself, so the setType calls in resolve act on the
     * metadata entries of the shared definition.
     */
    @Override
    public IMap<String, IMetadata> getMetadata()
    {
        return getInternalEntityElement().getMetaData();
    }
}
