/*
 * Holds seven lookup tables of schema elements keyed by identity. Each table is a TreeMap ordered
 * case-insensitively, and it starts either empty or copied from a ParserContext. Getters hand out
 * the live maps, so subclasses and callers fill and read them directly. GetProperty finds a
 * property by walking an entity's base-type chain through the entity table. AddProperties replaces
 * an entity with a rebuilt copy that carries extra properties and stores it back under its
 * identity, so later lookups see the new version.
 */
package com.telletix.data.entity.schemamodel;

import com.telletix.data.entity.mapping.EntityTypeMapping;
import com.telletix.data.entity.mapping.RelationshipMapping;
import com.telletix.data.util.IterableUtils;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class SchemaContext extends ContextBase {

    protected final Map<String, ProviderElement.Internal> _providers;
    protected final Map<String, EntityType.Internal> _entities;
    protected final Map<String, EntityTypeMapping.InternalEntityTypeMapping> _mappings;
    protected final Map<String, RelationshipMapping.Internal> _relationshipMappings;
    protected final Map<String, StorageElement.Internal> _storageElements;
    protected final Map<String, Relationship.Internal> _relationships;
    protected final Map<String, MetadataInfo.Internal> _metadataTypes;

    public SchemaContext() {
        // CASE_INSENSITIVE_ORDER makes "Customer" and "customer" the same key in every table.
        _providers = new TreeMap<String, ProviderElement.Internal>(String.CASE_INSENSITIVE_ORDER);
        _entities = new TreeMap<String, EntityType.Internal>(String.CASE_INSENSITIVE_ORDER);
        _mappings = new TreeMap<String, EntityTypeMapping.InternalEntityTypeMapping>(String.CASE_INSENSITIVE_ORDER);
        _relationshipMappings = new TreeMap<String, RelationshipMapping.Internal>(String.CASE_INSENSITIVE_ORDER);
        _storageElements = new TreeMap<String, StorageElement.Internal>(String.CASE_INSENSITIVE_ORDER);
        _relationships = new TreeMap<String, Relationship.Internal>(String.CASE_INSENSITIVE_ORDER);
        _metadataTypes = new TreeMap<String, MetadataInfo.Internal>(String.CASE_INSENSITIVE_ORDER);
    }

    /**
     * putAll copies entry references into new maps, so this context's maps are independent of the
     * other's while the element objects are shared. Keys in the source that differ only in case
     * merge into one entry here.
     */
    public SchemaContext(ParserContext other) {
        _providers = new TreeMap<String, ProviderElement.Internal>(String.CASE_INSENSITIVE_ORDER);
        _providers.putAll(other._providers);
        _entities = new TreeMap<String, EntityType.Internal>(String.CASE_INSENSITIVE_ORDER);
        _entities.putAll(other._entities);
        _mappings = new TreeMap<String, EntityTypeMapping.InternalEntityTypeMapping>(String.CASE_INSENSITIVE_ORDER);
        _mappings.putAll(other._mappings);
        _relationshipMappings = new TreeMap<String, RelationshipMapping.Internal>(String.CASE_INSENSITIVE_ORDER);
        _relationshipMappings.putAll(other._relationshipMappings);
        _storageElements = new TreeMap<String, StorageElement.Internal>(String.CASE_INSENSITIVE_ORDER);
        _storageElements.putAll(other._storageElements);
        _relationships = new TreeMap<String, Relationship.Internal>(String.CASE_INSENSITIVE_ORDER);
        _relationships.putAll(other._relationships);
        _metadataTypes = new TreeMap<String, MetadataInfo.Internal>(String.CASE_INSENSITIVE_ORDER);
        _metadataTypes.putAll(other._metadataTypes);
    }

    /**
     * Each getter returns the underlying map itself rather than a copy.
     */
    public Map<String, ProviderElement.Internal> getProviders() {
        return _providers;
    }

    public Map<String, EntityType.Internal> getEntities() {
        return _entities;
    }

    public Map<String, Relationship.Internal> getRelationships() {
        return _relationships;
    }

    public Map<String, EntityTypeMapping.InternalEntityTypeMapping> getMappings() {
        return _mappings;
    }

    public Map<String, RelationshipMapping.Internal> getRelationshipMappings() {
        return _relationshipMappings;
    }

    public Map<String, StorageElement.Internal> getStorageEntities() {
        return _storageElements;
    }

    public Map<String, MetadataInfo.Internal> getMetadataInfo() {
        return _metadataTypes;
    }

    /**
     * Checks the named entity first, then its base type, and so on, returning the first match. For
     * example, if "Order" lacks "Id" but its base "Entity" has it, Entity's property is returned.
     * It returns null if any name in the chain is not in the entity map.
     */
    Property.Internal GetProperty(String entity, String name) {
        EntityType.Internal current;
        Property.Internal property;

        do {
            current = _entities.get(entity);
            if (current == null) return null;
            property = current.getProperty(name);
            if (property != null) return property;
            entity = current.getBaseTypeName();
        }
        while (entity != null);
        // Reached only after an entity with no base type lacked the property, so this returns
        // null.
        return property;
    }
    
    /**
     * Precondition: the name must be in the entity map, because the overload reads from the entity
     * it receives.
     */
    EntityType.Internal AddProperties(String entityTypeName, Iterable<Property.Internal> properties)
    {
        return AddProperties(_entities.get(entityTypeName), properties);
    }
    
    EntityType.Internal AddProperties(EntityType.Internal entity, Iterable<Property.Internal> properties)
    {
        // Existing properties come first and the new ones are appended in iteration order. Names
        // are not checked, so a property whose name already exists is appended as well.
        List<Property.Internal> props = IterableUtils.toList(entity.getProperties());
        for (Property.Internal prop : properties)
        {
            props.add(prop);
        }
        
        // Builds a new entity from the old one's fields, with only the property list changed.
        entity = SchemaElementInternalFactory.EntityType(
                            entity.getIdentity(),   
                            entity.getBaseTypeName(),
                            entity.getProviderName(),
                            entity.getAttributes(), 
                            entity.getDisplayName(),
                            entity.getDescription(),
                            props,
                            entity.getVerbs(),
                            entity.getArguments(),
                            entity.getAccessControl(),
                            entity.getDisplayNamePlural(),
                            entity.getAliases());


       // Replaces the old entry under the same identity. Anything still holding the old entity
       // object does not see the added properties, so callers should use the returned entity.
       _entities.put(entity.getIdentity(), entity);

        return entity;
    }
}
