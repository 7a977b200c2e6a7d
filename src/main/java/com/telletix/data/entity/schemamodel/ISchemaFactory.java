/*
 * Declares how a schema model is produced: empty, assembled from element collections, parsed from
 * a file or stream, merged from several schemas, or resolved against data providers. The other
 * methods create single elements that nest into one another. Property mappings go into fragments,
 * fragments go into partitions, and partitions go into entity type or relationship mappings.
 * Properties, access control, key mappings and relationship ends feed entity types, storage
 * elements and relationships. The finished collections go to the six-argument createSchema, and
 * resolve reports its outcome through an ISchemaResolveResult.
 */
package com.telletix.data.entity.schemamodel;

import com.telletix.data.entity.mapping.IEntityMappingPartition;
import com.telletix.data.entity.mapping.IEntityTypeMapping;
import com.telletix.data.entity.mapping.IMappingFragment;
import com.telletix.data.entity.mapping.IPropertyMapping;
import com.telletix.data.entity.mapping.IRelatedStorageElement;
import com.telletix.data.entity.mapping.IRelationshipMapping;
import com.telletix.data.entity.mapping.IRelationshipMappingFragment;
import com.telletix.data.entity.mapping.IRelationshipPartition;
import com.telletix.data.query.IDataProviderFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumSet;
import java.util.Map;

public interface ISchemaFactory
{
    ISchema createSchema();

    /**
     * Elements refer to one another by name strings, such as a mapping's entity type name or an
     * entity type's provider name. These arguments are built with the create methods below.
     */
    ISchema createSchema(Iterable<IProviderElement> providers,
        Iterable<IEntityType> types,
        Iterable<IStorageElement> storageElements,
        Iterable<IRelationship> relationships,
        Iterable<IEntityTypeMapping> entityMappings,
        Iterable<IRelationshipMapping> relationshipMappings);

    /**
     * Only this reader declares IOException; the stream overload instead takes a namespace name
     * alongside the stream.
     */
    ISchema readSchemaFile(String filePath) throws IOException;

    ISchema readSchema(InputStream stream, String namespaceName);

    ISchema mergeSchemas(Iterable<ISchema> schemas);

    /**
     * The result carries the resolved schema, the errors gathered while resolving, and a map of
     * schema providers keyed by string.
     */
    ISchemaResolveResult resolve(ISchema schema, IDataProviderFactory dataProviders);

    IProperty createProperty(String name, String dataType);

    /**
     * The map keys PropertyAttribute values to settings; the overload below also attaches an
     * explicit access control.
     */
    IProperty createProperty(Map<PropertyAttribute,Object> map);

    IProperty createProperty(Map<PropertyAttribute,Object> map, IAccessControl accessControl);

    IAccessControl createAccessControl();

    /**
     * Groups rules made by createAccessControlRule, each pairing a set of operations with a right
     * name.
     */
    IAccessControl createAccessControl(Iterable<IAccessControlRule> accessControlRuleCollection);

	/**
	 * Create an IAccessControlRule instance
	 */
    IAccessControlRule createAccessControlRule(EnumSet<AccessControlOperation> operations, String right);

	/**
	 * Create an function schema element instance
	 */
	IFunctionElement createFunction(String name, String typeName, String returnType, boolean supportsPassthrough,
									String inverseFunction);

    /**
     * Create a provider schema element instance
     */
    IProviderElement createProviderElement(String name,
        String type,
        Iterable<ISettingElement> settings,
        Iterable<IFunctionElement> functions);

    /**
     * Three overloads add detail in steps. This one takes names, attributes and properties; the
     * next adds access control and a display name; the last adds verbs, arguments, a description
     * and a plural display name.
     */
    IEntityType createEntityType(String typeName,
        String baseTypeName,
        String providerName,
        EnumSet<EntityAttributes> attributes,
        Iterable<IProperty> properties);

    IEntityType createEntityType(String typeName, 
        String baseTypeName,
        String providerName,
        EnumSet<EntityAttributes> attributes,
        Iterable<IProperty> properties,
        IAccessControl accessControl,
        String displayName);

    IEntityType createEntityType(String typeName,
        String baseTypeName,
        String providerName,
        EnumSet<EntityAttributes> attributes,
        Iterable<IProperty> properties,
        Iterable<IEntityVerb> verbs,
        IAccessControl accessControl,
        IEntityArguments arguments,
        String displayName,
        String description,
        String displayNamePlural);    

    /**
     * The longer overload below adds entity arguments and a defining query string.
     */
    IStorageElement createStorageElement(String typeName,        
                     String providerName,
                     String storageType,
                     Iterable<IProperty> properties);

    IStorageElement createStorageElement(String typeName,
        String providerName,
        String storageType,
        Iterable<IProperty> properties,
        IEntityArguments arguments,
        String definingQuery);

    /**
     * Both ends come from createRelationshipEnd; the next overload also takes access control.
     */
    IRelationship createRelationship(String typeName, String baseType, IRelationshipEnd source, IRelationshipEnd target, String displayName);

    IRelationship createRelationship(String typeName, String baseType, IRelationshipEnd source, IRelationshipEnd target, String displayName, IAccessControl accessControl);

    /**
     * An end names its entity type and navigation property, and lists key pairs made by
     * createPrimaryKeyMappingElement.
     */
    IRelationshipEnd createRelationshipEnd(EndType endType, String entityTypeName, String propertyName, Iterable<IPrimaryKeyMappingElement> primaryKeyMappings);

    IPrimaryKeyMappingElement createPrimaryKeyMappingElement(String primaryKeyName, String foreignKeyName);

    /**
     * Single-partition form of the overload that takes an iterable of partitions;
     * createEntityMappingPartition has the same pair of forms.
     */
    IEntityTypeMapping createEntityTypeMapping(String entityTypeName, IEntityMappingPartition partition);

    IEntityTypeMapping createEntityTypeMapping(String entityTypeName, Iterable<IEntityMappingPartition> partitions);

    IEntityMappingPartition createEntityMappingPartition(IMappingFragment mappingFragment);

    IEntityMappingPartition createEntityMappingPartition(Iterable<IMappingFragment> mappingFragments);

    /**
     * Pairs a storage type name with property-to-column mappings from createPropertyMapping.
     */
    IMappingFragment createMappingFragment(String storageTypeName, Iterable<IPropertyMapping> properties);

    IPropertyMapping createPropertyMapping(String property, String column);

    /**
     * Relationship mappings follow the entity chain: fragments go into partitions, and partitions
     * go into a mapping named by the relationship.
     */
    IRelationshipMapping createRelationshipMapping(String relationshipName, IRelationshipPartition partition);

    IRelationshipMapping createRelationshipMapping(String relationshipName, Iterable<IRelationshipPartition> partitions);

    IRelationshipPartition createRelationshipPartition(IRelationshipMappingFragment fragment);

    IRelationshipPartition createRelationshipPartition(Iterable<IRelationshipMappingFragment> fragments);

    /**
     * Unlike an entity mapping fragment, this fragment also lists related storage elements, each
     * created by name with createRelatedStorageElement.
     */
    IRelationshipMappingFragment createRelationshipMappingFragment(String storageTypeName, Iterable<IPropertyMapping> properties, Iterable<IRelatedStorageElement> relatedElements);

    IRelatedStorageElement createRelatedStorageElement(String name);
}
