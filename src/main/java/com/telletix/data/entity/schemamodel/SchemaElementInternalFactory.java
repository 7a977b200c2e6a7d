/*
 * Creates the internal representations of schema and mapping elements by passing plain values,
 * other internals and defaults to their constructors. SchemaElementFactory calls these methods and
 * wraps the results. Nested internals built here, such as keys, relationship ends, mapping
 * partitions and fragments, can be fed into their parents' constructors, so a full schema internal
 * is assembled bottom-up. Several constructors take their arguments in a different order from the
 * method parameters, and the shorter overloads fill in empty strings, empty collections or null.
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

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;

import org.apache.commons.lang.ArrayUtils;

public class SchemaElementInternalFactory {


    static FunctionElement.Internal FunctionElement(String name, String typeName, String returnTypeName, boolean supportsPassthrough, String inverse) {
        return new FunctionElement.Internal(name, typeName, returnTypeName, supportsPassthrough, inverse);
    }

    static ProviderElement.Internal ProviderElement(String name, String typeName, Iterable<SettingElement.Internal> settings, Iterable<FunctionElement.Internal> functions) {
        return new ProviderElement.Internal(name, typeName, settings, functions);
    }

    static SettingElement.Internal SettingElement(String key, String value) {
        return new SettingElement.Internal(key, value);
    }

    /**
     * Short property form. Description, units, minValue and maxValue are "", the values list is
     * empty, metadata is null, and access control is a new default. displayName and defaultValue
     * land at separate constructor positions: displayName fifth and defaultValue eighth.
     */
    static Property.Internal PropertyElement(String name, String typeName, EnumSet<PropertyAttributes> attributes, String displayName, String defaultValue) {
        return new Property.Internal(name, typeName, attributes, AccessControl(), displayName, "", "", defaultValue, "", "", Collections.<String>emptyList(), null);
    }

    /**
     * The parameter order differs from the constructor's. accessControl, displayName and
     * description are passed ahead of units, defaultValue, minValue, maxValue and values, and
     * metaData is passed last. A null values array becomes an empty list.
     */
    static Property.Internal PropertyElement(String name, String typeName, EnumSet<PropertyAttributes> attributes, String units, String defaultValue, String minValue, String maxValue, String[] values, String displayName, String description, AccessControl.Internal accessControl, MetadataCollection metaData) {
        return new Property.Internal(name, typeName, attributes, accessControl, displayName, description, units, defaultValue, minValue, maxValue, Arrays.asList((values != null) ? values : ArrayUtils.EMPTY_STRING_ARRAY ), metaData);
    }

    /**
     * The constructor order differs from this method's: providerName moves ahead of properties,
     * and baseTypeName follows accessControl. Metadata is null.
     */
    public static EntityType.Internal EntityType(String typeName, String baseTypeName, String providerName, EnumSet<EntityAttributes> attributes, String displayName, String description, Iterable<Property.Internal> properties, Iterable<EntityVerb.Internal> verbs, EntityArguments.Internal arguments, AccessControl.Internal accessControl, String displayNamePlural, Iterable<String> aliases) {
        return new EntityType.Internal(typeName, providerName, properties, verbs, arguments, accessControl, baseTypeName, displayName, description, displayNamePlural, attributes, aliases, null);
    }
    /**
     * Same mapping as the overload above, but forwards the given metadata.
     */
    public static EntityType.Internal EntityType(String typeName, String baseTypeName, String providerName, EnumSet<EntityAttributes> attributes, String displayName, String description, Iterable<Property.Internal> properties, Iterable<EntityVerb.Internal> verbs, EntityArguments.Internal arguments, AccessControl.Internal accessControl, String displayNamePlural, Iterable<String> aliases, MetadataCollection metadata) {
    	return new EntityType.Internal(typeName, providerName, properties, verbs, arguments, accessControl, baseTypeName, displayName, description, displayNamePlural, attributes, aliases, metadata);
    }
    /**
     * Entity type with no provider or verbs. providerName, displayName, description and
     * displayNamePlural are "", arguments is a new empty EntityArguments.Internal, aliases is
     * empty and metadata is null.
     */
    public static EntityType.Internal EntityType(String typeName, String baseTypeName, EnumSet<EntityAttributes> attributes, Iterable<Property.Internal> properties, AccessControl.Internal accessControl) {
    	return new EntityType.Internal(typeName, "", properties, Collections.<EntityVerb.Internal>emptyList(), new EntityArguments.Internal(), accessControl, baseTypeName, "", "", "", attributes, Collections.<String>emptyList(), null);
    }
    /**
     * Same as the overload above, but with an empty attribute set from EnumSet.noneOf.
     */
    public static EntityType.Internal EntityType(String typeName, String baseTypeName, Iterable<Property.Internal> properties, AccessControl.Internal accessControl) {
    	return new EntityType.Internal(typeName, "", properties, Collections.<EntityVerb.Internal>emptyList(), new EntityArguments.Internal(), accessControl, baseTypeName, "", "", "", EnumSet.noneOf(EntityAttributes.class), Collections.<String>emptyList(), null);
    }
    static EntityVerb.Internal EntityVerb(String name, String methodName, String codebehind, AccessControl.Internal accessControl, String displayName, String description) {
        // Every verb made here passes true as the fourth constructor argument.
        return new EntityVerb.Internal(name, methodName, codebehind, true, accessControl, displayName, description);
    }

    static StorageElement.Internal StorageElement(String typeName, String providerName, String storageType, Iterable<Property.Internal> properties, EntityTypeKeys.Internal keys, EntityArguments.Internal arguments, String tableName, String definingQuery) {
        // The arguments are passed through in the same order the method takes them.
        return new StorageElement.Internal(typeName, providerName, storageType, properties, keys, arguments, tableName, definingQuery);
    }

    static EntityTypeKeys.Internal EntityTypeKeys(Iterable<PropertyReference.Internal> properties) {
        return new EntityTypeKeys.Internal(properties);
    }

    /**
     * Each call returns a new empty arguments object, so callers never share one.
     */
    static EntityArguments.Internal EntityArguments() {
        return new EntityArguments.Internal();
    }

    static EntityArguments.Internal EntityArguments(Iterable<EntityArgument.Internal> arguments) {
        return new EntityArguments.Internal(arguments);
    }

    static EntityArgument.Internal EntityArgument(String name, String argumentType) {
        return new EntityArgument.Internal(name, argumentType);
    }

    static PropertyReference.Internal PropertyReference(String entityTypeName, String propertyName) {
        return new PropertyReference.Internal(entityTypeName, propertyName);
    }

    /**
     * The source and target ends are RelationshipEnd internals, of the kind the method below
     * builds.
     */
    static Relationship.Internal Relationship(String typeName, String baseType, RelationshipEnd.Internal source, RelationshipEnd.Internal target, AccessControl.Internal accessControl, String displayName, MetadataCollection metadata) {
        return new Relationship.Internal(typeName, baseType, source, target, accessControl, displayName, metadata);
    }

    static RelationshipEnd.Internal RelationshipEnd(EndType endType, String entityTypeName, String propertyName, String propertyDisplayName, Iterable<PrimaryKeyMappingElement.Internal> primaryKeyMappings, boolean groupBy, boolean filterBy, MetadataCollection metaData) {
        return new RelationshipEnd.Internal(endType, entityTypeName, propertyName, propertyDisplayName, primaryKeyMappings, groupBy, filterBy, metaData);
    }

    static PrimaryKeyMappingElement.Internal PrimaryKeyMapping(String primaryKeyName, String foreignKeyName) {
        return new PrimaryKeyMappingElement.Internal(primaryKeyName, foreignKeyName);
    }

    static AccessControl.Internal AccessControl() {
        // Each call returns a new AccessControl.Internal(false), so default access controls are
        // never shared between elements.
        return new AccessControl.Internal(false);
    }

    static AccessControl.Internal AccessControl(Iterable<AccessControlRule.Internal> rules) {
        return new AccessControl.Internal(rules);
    }

    static AccessControlRule.Internal AccessControlRule(EnumSet<AccessControlOperation> operations, String right) {
        return new AccessControlRule.Internal(operations, right);
    }

    /**
     * The single-partition form wraps the partition in a one-element fixed-size list from
     * Arrays.asList. The single-fragment EntityMappingPartition below does the same.
     */
    static EntityTypeMapping.InternalEntityTypeMapping EntityTypeMapping(String entityTypeName, EntityMappingPartition.Internal partition) {
        return new EntityTypeMapping.InternalEntityTypeMapping(entityTypeName, Arrays.asList(partition));
    }

    static EntityTypeMapping.InternalEntityTypeMapping EntityTypeMapping(String entityTypeName, Iterable<EntityMappingPartition.Internal> partitions) {
        return new EntityTypeMapping.InternalEntityTypeMapping(entityTypeName, partitions);
    }

    static EntityMappingPartition.Internal EntityMappingPartition(MappingFragment.Internal fragment) {
        return new EntityMappingPartition.Internal(Arrays.asList(fragment));
    }

    static EntityMappingPartition.Internal EntityMappingPartition(Iterable<MappingFragment.Internal> fragments) {
        return new EntityMappingPartition.Internal(fragments);
    }

    /**
     * Full fragment form, with argument mappings and type conditions alongside property mappings.
     */
    static MappingFragment.Internal MappingFragment(String storageName, Iterable<PropertyMapping.Internal> propertyMappings, Iterable<ArgumentMapping.Internal> argumentMappings, Iterable<EntityTypeConditionElement.Internal> conditions) {
        return new MappingFragment.Internal(storageName, propertyMappings, argumentMappings, conditions);
    }

    static PropertyMapping.Internal PropertyMapping(String property, String column) {
        return new PropertyMapping.Internal(property, column);
    }

    /**
     * Adds a transform to the property-to-column pair. The two-argument form passes no transform.
     */
    static PropertyMapping.Internal PropertyMapping(String property, String column, TransformElement.Internal transform) {
        return new PropertyMapping.Internal(property, column, transform);
    }

    static TransformElement.Internal TransformElement(String functionName) {
        return new TransformElement.Internal(functionName);
    }

    static ArgumentMapping.Internal ArgumentMapping(String source, String destination) {
        return new ArgumentMapping.Internal(source, destination);
    }

    static EntityTypeConditionElement.Internal EntityTypeCondition(String columnName, String value) {
        return new EntityTypeConditionElement.Internal(columnName, value);
    }

    /**
     * Relationship mappings nest as mapping, then partitions, then fragments, then related storage
     * elements, each level built by the next method down.
     */
    static RelationshipMapping.Internal RelationshipMapping(String relationshipName, Iterable<RelationshipPartition.InternalRelationshipPartition> partitions) {
        return new RelationshipMapping.Internal(relationshipName, partitions);
    }

    static RelationshipPartition.InternalRelationshipPartition RelationshipPartition(Iterable<RelationshipMappingFragment.InternalRelationshipMapping> fragments) {
        return new RelationshipPartition.InternalRelationshipPartition(fragments);
    }

    static RelationshipMappingFragment.InternalRelationshipMapping RelationshipMappingFragment(String storageEntityName, Iterable<PropertyMapping.Internal> propertyMappings, Iterable<RelatedStorageElement.Internal> relatedStorageElements) {
        return new RelationshipMappingFragment.InternalRelationshipMapping(storageEntityName, propertyMappings, relatedStorageElements);
    }

    static RelatedStorageElement.Internal RelatedStorageElement(String storageName) {
        return new RelatedStorageElement.Internal(storageName);
    }

    /**
     * Empty schema: all seven collections are Collections.emptyList(), which is immutable.
     */
    static Schema.Internal Schema() {
        return new Schema.Internal(Collections.<ProviderElement.Internal>emptyList(), Collections.<EntityType.Internal>emptyList(), Collections.<Relationship.Internal>emptyList(), Collections.<StorageElement.Internal>emptyList(), Collections.<EntityTypeMapping.InternalEntityTypeMapping>emptyList(), Collections.<RelationshipMapping.Internal>emptyList(), Collections.<MetadataInfo.Internal>emptyList());
    }

    /**
     * The collections are passed in the same order SchemaElementFactory.Schema gathers them:
     * providers, entities, relationships, storage, entity mappings, relationship mappings,
     * metadata.
     */
    static Schema.Internal Schema(Iterable<ProviderElement.Internal> providers, Iterable<EntityType.Internal> entities, Iterable<Relationship.Internal> relationships, Iterable<StorageElement.Internal> storageEntities, Iterable<EntityTypeMapping.InternalEntityTypeMapping> mappings, Iterable<RelationshipMapping.Internal> relationshipMappings, Iterable<MetadataInfo.Internal> metadataInfo) {
        return new Schema.Internal(providers, entities, relationships, storageEntities, mappings, relationshipMappings, metadataInfo);
    }

    static NavigationProperty.InternalNavProperty NavigationProperty(String relationshipTypeName, String propertyName, String targetEntityTypeName, String propertyDisplayName, boolean groupBy, boolean filterBy, MetadataCollection metaData) {
        // Passes all values unchanged to the internal navigation property.
        return new NavigationProperty.InternalNavProperty(relationshipTypeName, propertyName, targetEntityTypeName, propertyDisplayName, groupBy, filterBy, metaData);
    }

	/**
	 * The two-argument form fills argument mappings and conditions with immutable empty lists,
	 * matching the four-argument MappingFragment above.
	 */
	public static MappingFragment.Internal MappingFragment(String storageName,
			Iterable<PropertyMapping.Internal> internalPropertyMappings) {
		return new MappingFragment.Internal(storageName, internalPropertyMappings,  Collections
                .<ArgumentMapping.Internal>emptyList(),  Collections
                .<EntityTypeConditionElement.Internal>emptyList());
	}

}
