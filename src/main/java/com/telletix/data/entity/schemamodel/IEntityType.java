package com.telletix.data.entity.schemamodel;

import com.telletix.data.IMap;

/**
 * Schema information for an entity.
 *
 */
public interface IEntityType extends ISchemaType {

    /**
     * Gets aliases that refer to this type.
     */
    Iterable<String> getAliases();

    /**
     * Gets any defined arguments on the entity.
     */
    IEntityArguments getArguments();

    /**
     * Gets the AccessControl element.
     */
    IAccessControl getAccessControl();

    IEntityType[] getDerivedTypes();

    /**
     * Gets all inherited and primary keys on this entity.
     */
    Iterable<IPropertyReference> getAllKeys();

    /**
     * Gets the name of the ancestor entity.
     */
    String getBaseTypeName();

    /**
     * Gets a list of metadata associated with this instance.
     */
    IMap<String, IMetadata> getMetadata();

    String getDisplayNamePlural();

    /**
     * Gets the ancestor entity.
     */
    IEntityType getBaseType();

    /**
     * Gets the keys on the entity.
     */
    IEntityTypeKeys getKeys();

    /**
     * Gets any defined navigation properties on the entity.
     */
    Iterable<INavigationProperty> getNavigationProperties();

    /**
     * Gets the relationship for which this instance is the hosted entity.
     */
    IRelationship getHostRelationship();

    /**
     * Gets whether this type is abstract.
     */
    boolean isAbstract();

    /**
     * Gets whether this entity is dynamic.
     */
    boolean isDynamic();

    /**
     * Gets a value indicating whether this entity is federated.
     */
    boolean isFederated();

    /**
     * Gets whether the type is injected.
     */
    boolean isInjected();

    /**
     * Gets the name of the provider the type maps to.
     */
    String getProviderName();

    /**
     * Gets properties that exist only on the entity.
     */
    ISchemaElementLookup<? extends IProperty> getProperties();

    boolean hasNavigationProperties();

    /**
     * Gets verbs on the type.
     */
    ISchemaElementLookup<? extends IEntityVerb> getVerbs();

    IEntityVerb getVerb(String key, boolean includeInherited);

    IEntityVerb[] getVerbs(boolean includeInherited);

    IProperty getProperty(String name, boolean includeInherited);

    IProperty[] getProperties(boolean includeInherited);

    boolean isSubclassOf(IEntityType entity);
}
