/*
 * Wraps an internal schema description in outer element objects and answers lookups by name over
 * entity types, relationships, entity and relationship mappings, storage elements, providers and
 * metadata. The constructor turns each internal list into a case-insensitive dictionary whose
 * elements get this schema as parent. It also builds a case-insensitive alias index for entity
 * types and a metadata index keyed by target and property name. Entity lookups try the identity
 * first and then the aliases. resolve may run only once; it hands the schema to SchemaResolver and
 * then sets a flag that blocks later calls.
 */
package com.telletix.data.entity.schemamodel;

import com.telletix.data.ArgumentException;
import com.telletix.data.ArgumentNullException;
import com.telletix.data.InvalidOperationException;
import com.telletix.data.entity.mapping.EntityTypeMapping;
import com.telletix.data.entity.mapping.IEntityTypeMapping;
import com.telletix.data.entity.mapping.IRelationshipMapping;
import com.telletix.data.entity.mapping.RelationshipMapping;
import com.telletix.data.query.IDataProviderFactory;
import com.telletix.data.util.ArgumentCheck;

import java.io.OutputStream;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Schema extends SchemaElement implements ISchema {
    private final SchemaElementDictionary<EntityType> entities;
    /**
     * Case-insensitive alias index; when two entity types declare the same alias, the one iterated
     * later overwrites the earlier entry.
     */
    private final Map<String,EntityType> entitiesByAlias;
    private final SchemaElementDictionary<Relationship> relationships;
    private final SchemaElementDictionary<EntityTypeMapping> mappings;
    private final SchemaElementDictionary<RelationshipMapping> relationshipMappings;
    private final SchemaElementDictionary<StorageElement> storageEntities;
    private final SchemaElementDictionary<ProviderElement> providers;
    private final SchemaElementDictionary<MetadataInfo> metadataInfo;
    /**
     * The immutable entry is used as a composite key because its equality and hash cover both
     * target and property name; property names match case-sensitively here, unlike the
     * dictionaries.
     */
    private final Map<AbstractMap.SimpleImmutableEntry<MetadataTargetType, String>, MetadataInfo> metadataInfoByTargetAndProperty;

    /**
     * Set only after SchemaResolver returns normally, so a resolve that throws leaves the schema
     * open to another attempt.
     */
    private boolean resolved;

    public Schema()
    {
        this(SchemaElementInternalFactory.Schema());
    }

    public Schema(Schema.Internal internalElement)
    {
        // A null parent marks the schema as the root element.
        super(null,internalElement);

        providers = new SchemaElementDictionary<ProviderElement>();

        for (ProviderElement.Internal provider : getInternalSchemaElement().getProviders())
        {
            providers.add(provider.getOuterSchemaElement(this));
        }

        entities = new SchemaElementDictionary<EntityType>();

        for (EntityType.Internal entity : getInternalSchemaElement().getEntities())
        {
            entities.add(entity.getOuterSchemaElement(this));
        }

        // Filled after the entity dictionary because it iterates the outer entity types.
        entitiesByAlias = new TreeMap<String, EntityType>(String.CASE_INSENSITIVE_ORDER);
        for(EntityType entity : entities)
        {
            for(String alias : entity.GetAliases())
            {
                entitiesByAlias.put(alias, entity);
            }
        }

        storageEntities = new SchemaElementDictionary<StorageElement>();

        for(StorageElement.Internal storageEntity : getInternalSchemaElement().getStorageElements())
        {
            storageEntities.add(storageEntity.getOuterSchemaElement(this));
        }

        mappings = new SchemaElementDictionary<EntityTypeMapping>();

        for(EntityTypeMapping.InternalEntityTypeMapping mapping : getInternalSchemaElement().getMappings())
        {
            mappings.add(mapping.getOuterSchemaElement(this));
        }

        relationships = new SchemaElementDictionary<Relationship>();

        for (Relationship.Internal relationship : getInternalSchemaElement().getRelationships())
        {
            relationships.add(relationship.getOuterSchemaElement(this));
        }

        relationshipMappings = new SchemaElementDictionary<RelationshipMapping>();

        for (RelationshipMapping.Internal relationshipMapping : getInternalSchemaElement().getRelationshipMappings())
        {
            relationshipMappings.add(relationshipMapping.getOuterSchemaElement(this));
        }

        metadataInfo = new SchemaElementDictionary<MetadataInfo>();
        metadataInfoByTargetAndProperty = new HashMap<AbstractMap.SimpleImmutableEntry<MetadataTargetType, String>, MetadataInfo>();
        // A later info with the same target and property name replaces the earlier one in the
        // keyed map, while the dictionary keeps both.
        for (MetadataInfo.Internal info : getInternalSchemaElement().getMetadataInfo())
        {
            metadataInfo.add(info.getOuterSchemaElement(this));
            metadataInfoByTargetAndProperty.put(new AbstractMap.SimpleImmutableEntry<MetadataTargetType, String>(
                    info.getTarget(), info.getPropertyName()), info.getOuterSchemaElement(this));
        }
    }

    public ISchemaElementLookup<? extends IEntityType> getEntities() {
        return entities;
    }

    public ISchemaElementLookup<? extends IRelationship> getRelationships()
    {
        return relationships;
    }

    public ISchemaElementLookup<? extends IEntityTypeMapping> getMappings() { return mappings; }

    public ISchemaElementLookup<? extends IRelationshipMapping> getRelationshipMappings()
    {
        return relationshipMappings;
    }

    public ISchemaElementLookup<? extends IStorageElement> getStorageEntities() {
        return storageEntities;
    }


    public ISchemaElementLookup<? extends IProviderElement> getProviders() {
        return providers;
    }

    @Override
    public ISchemaElementLookup<? extends IMetadataInfo> getMetadataInfo() {
        return metadataInfo;
    }

    /**
     * Returns null when no info matches. For example, a property name "Status" does not find an
     * entry stored under "status", because the key is compared exactly.
     */
    public MetadataInfo GetMetadataInfo(MetadataTargetType target, String propertyName)
    {
        ArgumentCheck.notNullOrEmpty(propertyName, "propertyName");
        return metadataInfoByTargetAndProperty.get(new AbstractMap.SimpleImmutableEntry<MetadataTargetType, String>(target, propertyName));
    }

    public void serialize(OutputStream stream)
    {
        ArgumentCheck.notNull(stream, "stream");
        SchemaSerializer.Serialize(this, stream);
    }

    /**
     * The argument is cast to Schema, so any other ISchema implementation fails with
     * ClassCastException.
     */
    public Schema mergeSchema(ISchema schema)
    {
        ArgumentCheck.notNull(schema, "schema");
        return SchemaMerger.Merge(this, (Schema)schema);
    }

    /**
     * Uses the defaults of non-strict validation and processing of dynamic entities.
     */
    public SchemaResolveResult resolve(IDataProviderFactory dataProviderFactory) {
        return resolve(dataProviderFactory, false, true);
    }

    /**
     * A second call throws InvalidOperationException, whichever overload is used.
     */
    public SchemaResolveResult resolve(IDataProviderFactory dataProviderFactory, boolean strictValidation, boolean processDynamicEntities) {
        if (resolved) {
            throw new InvalidOperationException("Schema has already been resolved.");
        }
        SchemaResolveResult result = new SchemaResolver(
                dataProviderFactory,
                this,
                strictValidation, processDynamicEntities).resolve();
        resolved = true;
        return result;
    }

    /**
     * Blocks the generic element resolution path for the root, so the schema resolves only through
     * the public overloads.
     */
    @Override
    public void resolve(ResolveContext context) {
        throw new InvalidOperationException("This method should be called directly.  Use Resolve()");
    }

    /**
     * Case-insensitive; returns null when no relationship has this identity.
     */
    public Relationship getRelationship(String relationshipName)
    {
        ArgumentCheck.notNullOrEmpty(relationshipName, "relationshipName");
        return this.relationships.tryGetValue(relationshipName);
    }

    /**
     * Falls back to the alias index only when the identity lookup misses. For example, "orders" is
     * checked first against identities such as "Orders", which matches regardless of case, and
     * only then against aliases.
     */
    public EntityType getEntity(String entity)
    {
        if (entity == null)
        {
            throw new ArgumentNullException("entity");
        }
        if (entity.length() == 0)
        {
            throw new ArgumentException("entity name is empty");
        }
        EntityType type = this.entities.tryGetValue(entity);
        if(type == null)
        {
            type = this.entitiesByAlias.get(entity);
        }
        return type;
    }

    public StorageElement getStorageEntity(String entity)
    {
        if (entity == null)
        {
            throw new ArgumentNullException("entity");
        }
        if (entity.length() == 0)
        {
            throw new ArgumentException("entity name is empty");
        }

        return this.storageEntities.tryGetValue(entity);
    }

    /**
     * Returns null when the entity type or the property is absent; the entity name may be an
     * alias, since it goes through getEntity.
     */
    public Property getProperty(String entity, String propertyName)
    {
        if (entity == null)
        {
            throw new ArgumentNullException("entity");
        }
        if (entity.length() == 0)
        {
            throw new ArgumentException("entity name is empty");
        }
        if (propertyName == null)
        {
            throw new ArgumentNullException("propertyName");
        }
        if (propertyName.length() == 0)
        {
            throw new ArgumentException("property name is empty");
        }

        Property property = null;

        EntityType entityType = getEntity(entity);

        if (entityType != null && entityType.getProperties().containsKey(propertyName))
        {
            property = (Property) entityType.getProperties().get(propertyName);
        }
        return property;
    }

    /**
     * Matches mapping identities case-insensitively and does not consult entity aliases.
     */
    public EntityTypeMapping getEntityMapping(String entity)
    {
        if (entity == null)
        {
            throw new ArgumentNullException("entity");
        }
        if (entity.length() == 0)
        {
            throw new ArgumentException("entity name is empty");
        }

        return this.mappings.tryGetValue(entity);
    }

    /**
     * Returns null when absent, like the other lookups.
     */
    public RelationshipMapping getRelationshipMapping(String relationshipName)
    {
        ArgumentCheck.notNullOrEmpty(relationshipName, "relationshipName");
        return this.relationshipMappings.get(relationshipName);
    }

    @Override
    public <TResult> TResult accept(SchemaElementVisitor<TResult> visitor) {
        return visitor.Visit(this);
    }

    /**
     * Holds the raw element lists that an outer Schema wraps; each list is copied into a
     * SchemaElementListInternal.
     */
    static class Internal extends SchemaElement.Internal<Schema>
    {
        private final SchemaElementListInternal<EntityType.Internal> entities;
        private final SchemaElementListInternal<Relationship.Internal> relationships;
        private final SchemaElementListInternal<EntityTypeMapping.InternalEntityTypeMapping> mappings;
        private final SchemaElementListInternal<RelationshipMapping.Internal> relationshipMappings;
        private final SchemaElementListInternal<StorageElement.Internal> storageEntities;
        private final SchemaElementListInternal<ProviderElement.Internal> providers;
        private final SchemaElementListInternal<MetadataInfo.Internal> metadataInfo;

        Internal(
                Iterable<ProviderElement.Internal> providers,
                Iterable<EntityType.Internal> entities,
                Iterable<Relationship.Internal> relationships,
                Iterable<StorageElement.Internal> storageEntities,
                Iterable<EntityTypeMapping.InternalEntityTypeMapping> mappings,
                Iterable<RelationshipMapping.Internal> relationshipMappings,
                Iterable<MetadataInfo.Internal> metadataInfo) {
            this.providers = new SchemaElementListInternal<ProviderElement.Internal>(providers);
            this.entities = new SchemaElementListInternal<EntityType.Internal>(entities);
            this.storageEntities = new SchemaElementListInternal<StorageElement.Internal>(storageEntities);
            this.relationships = new SchemaElementListInternal<Relationship.Internal>(relationships);
            this.mappings = new SchemaElementListInternal<EntityTypeMapping.InternalEntityTypeMapping>(mappings);
            this.relationshipMappings = new SchemaElementListInternal<RelationshipMapping.Internal>(relationshipMappings);
            this.metadataInfo = new SchemaElementListInternal<MetadataInfo.Internal>(metadataInfo);
        }

        public SchemaElementListInternal<ProviderElement.Internal> getProviders() {
            return providers;
        }

        public SchemaElementListInternal<EntityType.Internal> getEntities() {
            return entities;
        }

        public SchemaElementListInternal<Relationship.Internal> getRelationships() {
            return relationships;
        }

        public SchemaElementListInternal<StorageElement.Internal> getStorageElements() {
            return storageEntities;
        }

        public SchemaElementListInternal<EntityTypeMapping.InternalEntityTypeMapping> getMappings() {
            return mappings;
        }

        public SchemaElementListInternal<RelationshipMapping.Internal> getRelationshipMappings() {
            return relationshipMappings;
        }

        public SchemaElementListInternal<MetadataInfo.Internal> getMetadataInfo() {
            return metadataInfo;
        }

        @Override
        public Schema getOuterSchemaElement(SchemaElement parent) {
            return new Schema(this);
        }
    }

    Schema.Internal getInternalSchemaElement()
    {
        // The cast holds because the constructor accepts only Schema.Internal.
        return (Internal) getInternalElement();
    }


}
