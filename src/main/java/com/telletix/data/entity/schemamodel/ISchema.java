/*
 * Read-only view of a whole schema. It offers keyed lookups of entities, storage entities,
 * providers, mappings, relationships, relationship mappings and metadata info, plus single-item
 * getters by name. It can also merge in another schema to produce a new schema, or serialize
 * itself to a stream.
 */
package com.telletix.data.entity.schemamodel;

import com.telletix.data.entity.mapping.IEntityTypeMapping;
import com.telletix.data.entity.mapping.IRelationshipMapping;

import java.io.OutputStream;

public interface ISchema {

    ISchemaElementLookup<? extends IEntityType> getEntities();

    IEntityType getEntity(String entityName);

    ISchemaElementLookup<? extends IStorageElement> getStorageEntities();

    IStorageElement getStorageEntity(String entityName);

    ISchemaElementLookup<? extends IProviderElement> getProviders();

    ISchemaElementLookup<? extends IEntityTypeMapping> getMappings();

    IEntityTypeMapping getEntityMapping(String entity);

    ISchemaElementLookup<? extends IRelationship> getRelationships();

    IRelationship getRelationship(String relationshipName);

    ISchemaElementLookup<? extends IRelationshipMapping> getRelationshipMappings();

    ISchemaElementLookup<? extends IMetadataInfo> getMetadataInfo();

    IRelationshipMapping getRelationshipMapping(String name);

    /**
     * Finds a property by first naming its owning entity and then the property within it.
     */
    IProperty getProperty(String entityName, String propertyName);

    IMetadataInfo GetMetadataInfo(MetadataTargetType target, String name);

    /**
     * Returns a new schema that includes the definitions from the other schema.
     */
    ISchema mergeSchema(ISchema other);

    void serialize(OutputStream stream);
}
