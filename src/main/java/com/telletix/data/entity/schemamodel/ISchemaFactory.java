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

    ISchema createSchema(Iterable<IProviderElement> providers,
        Iterable<IEntityType> types,
        Iterable<IStorageElement> storageElements,
        Iterable<IRelationship> relationships,
        Iterable<IEntityTypeMapping> entityMappings,
        Iterable<IRelationshipMapping> relationshipMappings);

    ISchema readSchemaFile(String filePath) throws IOException;

    ISchema readSchema(InputStream stream, String namespaceName);

    ISchema mergeSchemas(Iterable<ISchema> schemas);

    ISchemaResolveResult resolve(ISchema schema, IDataProviderFactory dataProviders);

    IProperty createProperty(String name, String dataType);

    IProperty createProperty(Map<PropertyAttribute,Object> map);

    IProperty createProperty(Map<PropertyAttribute,Object> map, IAccessControl accessControl);

    IAccessControl createAccessControl();

    IAccessControl createAccessControl(Iterable<IAccessControlRule> accessControlRuleCollection);

	/**
	 * Create an IAccessControlRule instance
	 */
    IAccessControlRule createAccessControlRule(EnumSet<AccessControlOperation> accessControlRuleOperations, String string);

	/**
	 * Create an function schema element instance
	 */
	IFunctionElement createFunction(String name, String dataType, String query, boolean isReadOnly,
									String description);

    /**
     * Create a provider schema element instance
     */
    IProviderElement createProviderElement(String name,
        String type,
        Iterable<ISettingElement> settings,
        Iterable<IFunctionElement> functions);

    IEntityType createEntityType(String name,
        String namespaceName,
        String baseTypeName,
        EnumSet<EntityAttributes> attributes,
        Iterable<IProperty> properties);

    IEntityType createEntityType(String name, 
        String namespaceName,
        String baseTypeName,
        EnumSet<EntityAttributes> attributes,
        Iterable<IProperty> properties,
        IAccessControl accessControl,
        String description);

    IEntityType createEntityType(String name,
        String namespaceName,
        String baseTypeName,
        EnumSet<EntityAttributes> attributes,
        Iterable<IProperty> properties,
        Iterable<IEntityVerb> verbs,
        IAccessControl accessControl,
        IEntityArguments arguments,
        String definingQuery,
        String tableName,
        String description);    

    IStorageElement createStorageElement(String name,        
                     String namespaceName,
                     String providerName,
                     Iterable<IProperty> properties);

    IStorageElement createStorageElement(String name,
        String namespaceName,
        String providerName,
        Iterable<IProperty> properties,
        IEntityArguments arguments,
        String definingQuery);

    IRelationship createRelationship(String name, String namespaceName, IRelationshipEnd source, IRelationshipEnd target, String identity);

    IRelationship createRelationship(String name, String namespaceName, IRelationshipEnd source, IRelationshipEnd target, String identity, IAccessControl accessControl);

    IRelationshipEnd createRelationshipEnd(EndType endType, String roleName, String entityTypeName, Iterable<IPrimaryKeyMappingElement> primaryKeyMappings);

    IPrimaryKeyMappingElement createPrimaryKeyMappingElement(String primaryKeyName, String foreignKeyName);

    IEntityTypeMapping createEntityTypeMapping(String typeName, IEntityMappingPartition storageEntityTypeName);

    IEntityTypeMapping createEntityTypeMapping(String typeName, Iterable<IEntityMappingPartition> storageElements);

    IEntityMappingPartition createEntityMappingPartition(IMappingFragment mappingFragment);

    IEntityMappingPartition createEntityMappingPartition(Iterable<IMappingFragment> mappingFragments);

    IMappingFragment createMappingFragment(String storageTypeName, Iterable<IPropertyMapping> properties);

    IPropertyMapping createPropertyMapping(String storagePropertyName, String typePropertyName);

    IRelationshipMapping createRelationshipMapping(String storageName, IRelationshipPartition relationPartition);

    IRelationshipMapping createRelationshipMapping(String storageName, Iterable<IRelationshipPartition> relations);

    IRelationshipPartition createRelationshipPartition(IRelationshipMappingFragment relationshipMapping);

    IRelationshipPartition createRelationshipPartition(Iterable<IRelationshipMappingFragment> relationshipMapping);

    IRelationshipMappingFragment createRelationshipMappingFragment(String storageTypeName, Iterable<IPropertyMapping> properties, Iterable<IRelatedStorageElement> relatedElements);

    IRelatedStorageElement createRelatedStorageElement(String name);
}
