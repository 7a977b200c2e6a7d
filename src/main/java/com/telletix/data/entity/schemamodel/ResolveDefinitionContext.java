/*
 * Builds a schema context by copying each element collection of an internal schema into the
 * inherited case-insensitive maps, keyed by each element's identity. It also starts an empty
 * dictionary for processed mappings. Keys are compared ignoring case, so two elements of the same
 * kind whose identities differ only in case end up as one entry holding the later element.
 */
package com.telletix.data.entity.schemamodel;

import com.telletix.data.entity.mapping.EntityTypeMapping;
import com.telletix.data.entity.mapping.RelationshipMapping;

public class ResolveDefinitionContext extends  SchemaContext {

    /**
     * Starts empty, and getProcessedMappings is the only way to reach it, so callers fill it
     * through the returned dictionary.
     */
    private final SchemaElementInternalDictionary<EntityTypeMapping.InternalEntityTypeMapping> processedMappings;

    /**
     * The implicit no-argument super constructor has already created the empty case-insensitive
     * maps that these loops fill through the getters.
     */
    public ResolveDefinitionContext(Schema.Internal schema)
    {
        // populate map
        for (ProviderElement.Internal provider : schema.getProviders())
        {
            this.getProviders().put(provider.getIdentity(),provider);
        }
        for (EntityType.Internal entity : schema.getEntities())
        {
            this.getEntities().put(entity.getIdentity(),entity);
        }
        for(StorageElement.Internal storageElement: schema.getStorageElements())
        {
            this.getStorageEntities().put(storageElement.getIdentity(), storageElement);
        }
        for(Relationship.Internal relationship: schema.getRelationships())
        {
            this.getRelationships().put(relationship.getIdentity(), relationship);
        }
        for (EntityTypeMapping.InternalEntityTypeMapping mapping : schema.getMappings())
        {
            this.getMappings().put(mapping.getIdentity(), mapping);
        }
        for(RelationshipMapping.Internal relationshipMapping : schema.getRelationshipMappings())
        {
            this.getRelationshipMappings().put(relationshipMapping.getIdentity(), relationshipMapping);
        }
        for(MetadataInfo.Internal metadata : schema.getMetadataInfo())
        {
            this.getMetadataInfo().put(metadata.getIdentity(), metadata);
        }
        processedMappings = new SchemaElementInternalDictionary<EntityTypeMapping.InternalEntityTypeMapping>();
    }


    /**
     * Returns the live dictionary, so changes made by the caller persist in this context.
     */
    public SchemaElementInternalDictionary<EntityTypeMapping.InternalEntityTypeMapping> getProcessedMappings() {
        return processedMappings;
    }

}
