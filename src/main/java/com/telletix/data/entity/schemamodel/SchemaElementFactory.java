/*
 * Builds public schema element wrappers from plain values. Child wrappers are first converted to
 * their internal forms, SchemaElementInternalFactory builds the matching internal object, and that
 * object is wrapped with null as the first constructor argument. Short overloads of EntityType,
 * Verb and Schema fill in a default and delegate to the longest overload, so optional inputs are
 * resolved in one place per element. A null child collection becomes an empty list instead of
 * being passed on.
 */
package com.telletix.data.entity.schemamodel;

import com.telletix.data.entity.mapping.EntityTypeMapping;
import com.telletix.data.entity.mapping.RelationshipMapping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

public class SchemaElementFactory {

	    /**
	     * Passes every value straight through to the internal function element.
	     */
	    static FunctionElement FunctionElement(String name, String typeName, String returnTypeName, boolean supportsPassthrough, String inverse) {
	        return new FunctionElement(null, SchemaElementInternalFactory.FunctionElement(name, typeName, returnTypeName, supportsPassthrough, inverse));
	    }

	    /**
	     * Settings and functions are unwrapped to their internals in iteration order. A null
	     * iterable yields an empty list, so the internal provider never receives null for either.
	     */
	    static ProviderElement ProviderElement(String name, String type, Iterable<SettingElement> settings, Iterable<FunctionElement> functions) {
	    	List<SettingElement.Internal> settingInternals = new ArrayList<SettingElement.Internal>();
	    	if (settings != null) {
	    		for (SettingElement setting : settings) {
	    			settingInternals.add(setting.getInternalSettingElement());
	    		}
	    	}
	    	List<FunctionElement.Internal> functionInternals = new ArrayList<FunctionElement.Internal>();
	    	if (functions != null) {
	    		for (FunctionElement function : functions) {
	    			functionInternals.add(function.getInternalFunctionElement());
	    		}
	    	}
	        return new ProviderElement(null, SchemaElementInternalFactory.ProviderElement(name, type, settingInternals, functionInternals));
	    }

	    /**
	     * A single key and value pair is wrapped as a setting with no further defaults.
	     */
	    static SettingElement SettingElement(String key, String value) {
	        return new SettingElement(null, SchemaElementInternalFactory.SettingElement(key, value));
	    }

	    /**
	     * Starts a chain of overloads that each add one parameter and pass a default for it,
	     * ending at the twelve-argument form. The defaults are "" for displayName, description and
	     * displayNamePlural, and null for arguments, accessControl and aliases; the
	     * twelve-argument form then replaces those nulls.
	     */
	    static EntityType EntityType(String typeName, String baseTypeName, String providerName, EnumSet<EntityAttributes> attributes, Iterable<Property> properties, Iterable<EntityVerb> verbs) {
	        return EntityType(typeName, baseTypeName, providerName, attributes, properties, verbs, "");
	    }

	    static EntityType EntityType(String typeName, String baseTypeName, String providerName, EnumSet<EntityAttributes> attributes, Iterable<Property> properties, Iterable<EntityVerb> verbs, String displayName) {
	        return EntityType(typeName, baseTypeName, providerName, attributes, properties, verbs, displayName, "");
	    }

	    static EntityType EntityType(String typeName, String baseTypeName, String providerName, EnumSet<EntityAttributes> attributes, Iterable<Property> properties, Iterable<EntityVerb> verbs, String displayName, String description) {
	        return EntityType(typeName, baseTypeName, providerName, attributes, properties, verbs, displayName, description, null);
	    }

	    static EntityType EntityType(String typeName, String baseTypeName, String providerName, EnumSet<EntityAttributes> attributes, Iterable<Property> properties, Iterable<EntityVerb> verbs, String displayName, String description, EntityArguments arguments) {
	        return EntityType(typeName, baseTypeName, providerName, attributes, properties, verbs, displayName, description, arguments, null);
	    }

	    static EntityType EntityType(String typeName, String baseTypeName, String providerName, EnumSet<EntityAttributes> attributes, Iterable<Property> properties, Iterable<EntityVerb> verbs, String displayName, String description, EntityArguments arguments, AccessControl accessControl) {
	        return EntityType(typeName, baseTypeName, providerName, attributes, properties, verbs, displayName, description, arguments, accessControl, "");
	    }

	    static EntityType EntityType(String typeName, String baseTypeName, String providerName, EnumSet<EntityAttributes> attributes, Iterable<Property> properties, Iterable<EntityVerb> verbs, String displayName, String description, EntityArguments arguments, AccessControl accessControl, String displayNamePlural) {
	        return EntityType(typeName, baseTypeName, providerName, attributes, properties, verbs, displayName, description, arguments, accessControl, displayNamePlural, null);
	    }

	    /**
	     * Resolves every optional input before building the internal entity type. A null
	     * accessControl becomes a new default internal access control, and null properties or
	     * verbs become empty lists. A null arguments becomes a new empty EntityArguments.Internal,
	     * and null aliases becomes an empty list.
	     */
	    static EntityType EntityType(String typeName, String baseTypeName, String providerName, EnumSet<EntityAttributes> attributes, Iterable<Property> properties, Iterable<EntityVerb> verbs, String displayName, String description, EntityArguments arguments, AccessControl accessControl, String displayNamePlural, String[] aliases) {

	    	// The default is created anew on each call, since the internal factory constructs a
	    	// new object each time, so entity types built without access control do not share one
	    	// instance.
	    	AccessControl.Internal internalAccessControlElement = (accessControl != null ? accessControl.getInternalAccessControlElement() : SchemaElementInternalFactory.AccessControl());

	    	List<Property.Internal> propertyInternals = new ArrayList<Property.Internal>();
	    	if (properties != null) {
	    		for (Property property : properties) {
	    			propertyInternals.add(property.getInternalPropertyElement());
	    		}
	    	}
	    	List<EntityVerb.Internal> verbInternals = new ArrayList<EntityVerb.Internal>();
	    	if (verbs != null) {
	    		for (EntityVerb verb : verbs) {
	    			verbInternals.add(verb.getInternalEntityVerb());
	    		}
	    	}
	    	// The empty arguments object is built directly here, not through the factory's
	    	// EntityArguments method, but both call the same no-argument constructor.
	    	EntityArguments.Internal args = (arguments == null ? new EntityArguments.Internal() : arguments.getInternalArgumentsElement());

	        // Arrays.asList returns a fixed-size list backed by the caller's aliases array, so
	        // later writes to that array show through the list.
	        return new EntityType(null, SchemaElementInternalFactory.EntityType(typeName, baseTypeName, providerName, attributes, displayName, description, propertyInternals, verbInternals, args, internalAccessControlElement, displayNamePlural, Arrays.asList(aliases != null ? aliases : new String[0])));
	    }

	    /**
	     * Passes all values unchanged to the internal navigation property, including the groupBy
	     * and filterBy flags and the metadata.
	     */
	    static NavigationProperty NavigationProperty(String relationshipTypeName, String propertyName, String targetEntityTypeName, String propertyDisplayName, boolean groupBy, boolean filterBy, MetadataCollection metaData) {
	        return new NavigationProperty(null, SchemaElementInternalFactory.NavigationProperty(relationshipTypeName, propertyName, targetEntityTypeName, propertyDisplayName, groupBy, filterBy, metaData));
	    }

	    /**
	     * The only public Property overload. It uses "" for both displayName and defaultValue, the
	     * same as calling the five-argument form with two empty strings.
	     */
	    public static Property Property(String name, String typeName, EnumSet<PropertyAttributes> attributes) {
	        return new Property(null, SchemaElementInternalFactory.PropertyElement(name, typeName, attributes, "", ""));
	    }

	    static Property Property(String name, String typeName, EnumSet<PropertyAttributes> attributes, String displayName, String defaultValue) {
	        return new Property(null, SchemaElementInternalFactory.PropertyElement(name, typeName, attributes, displayName, defaultValue));
	    }

	    /**
	     * Leaves accessControl null, and the four-argument overload turns that into a default
	     * access control.
	     */
	    static EntityVerb Verb(String name, String methodName, String codebehind) {
	        return Verb(name, methodName, codebehind, null);
	    }

	    public static EntityVerb Verb(String name, String methodName, String codebehind, AccessControl accessControl) {

	    	// Same defaulting rule as for entity types: null becomes a new default internal access
	    	// control.
	    	AccessControl.Internal internalAccess = accessControl != null ? accessControl.getInternalAccessControlElement() : SchemaElementInternalFactory.AccessControl();

	        // Every verb built here gets "" for both displayName and description.
	        return new EntityVerb(null, SchemaElementInternalFactory.EntityVerb(name, methodName, codebehind, internalAccess, "", ""));
	    }

	    /**
	     * Each Schema overload fills the next missing collection with null. The five-collection
	     * form passes null for both relationshipMappings and metadataInfo at once. Every null ends
	     * up as an empty list, so Schema() yields a schema whose seven collections are all empty.
	     */
	    public static Schema Schema() {
	        return Schema(null);
	    }

	    static Schema Schema(Iterable<ProviderElement> providers) {
	        return Schema(providers, null);
	    }

	    public static Schema Schema(Iterable<ProviderElement> providers, Iterable<EntityType> entities) {
	        return Schema(providers, entities, null);
	    }

	    static Schema Schema(Iterable<ProviderElement> providers, Iterable<EntityType> entities, Iterable<Relationship> relationships) {
	        return Schema(providers, entities, relationships, null);
	    }

	    public static Schema Schema(Iterable<ProviderElement> providers, Iterable<EntityType> entities, Iterable<Relationship> relationships, Iterable<StorageElement> storageEntities) {
	        return Schema(providers, entities, relationships, storageEntities, null);
	    }

	    static Schema Schema(Iterable<ProviderElement> providers, Iterable<EntityType> entities, Iterable<Relationship> relationships, Iterable<StorageElement> storageEntities, Iterable<EntityTypeMapping> entityMappings) {
	        return Schema(providers, entities, relationships, storageEntities, entityMappings, null, null);
	    }

	    /**
	     * Unwraps each collection in the fixed order the internal schema constructor takes:
	     * providers, entities, relationships, storage, entity mappings, relationship mappings,
	     * metadata.
	     */
	    static Schema Schema(Iterable<ProviderElement> providers, Iterable<EntityType> entities, Iterable<Relationship> relationships,  Iterable<StorageElement> storageEntities, Iterable<EntityTypeMapping> entityMappings, Iterable<RelationshipMapping> relationshipMappings, Iterable<MetadataInfo> metadataInfo) {

	    	List<ProviderElement.Internal> providerInternals = new ArrayList<ProviderElement.Internal>();
	    	if (providers != null) {
	    		for (ProviderElement provider : providers) {
	    			providerInternals.add(provider.getInternalProviderElement());
	    		}
	    	}
	    	List<EntityType.Internal> entityInternals = new ArrayList<EntityType.Internal>();
	    	if (entities != null) {
	    		for (EntityType entity : entities) {
	    			entityInternals.add(entity.getInternalEntityElement());
	    		}
	    	}
	    	List<Relationship.Internal> relationshipInternals = new ArrayList<Relationship.Internal>();
	    	if (relationships != null) {
	    		for (Relationship relationship : relationships) {
	    			relationshipInternals.add(relationship.getInternalRelationshipElement());
	    		}
	    	}
	    	List<StorageElement.Internal> storageInternals = new ArrayList<StorageElement.Internal>();
	    	if (storageEntities != null) {
	    		for (StorageElement storage : storageEntities) {
	    			storageInternals.add(storage.getInternalStorageElement());
	    		}
	    	}
	    	List<EntityTypeMapping.InternalEntityTypeMapping> mappingInternals = new ArrayList<EntityTypeMapping.InternalEntityTypeMapping>();
	    	if (entityMappings != null) {
	    		for (EntityTypeMapping mapping : entityMappings) {
	    			mappingInternals.add(mapping.getInternalEntityTypeMappingElement());
	    		}
	    	}
	    	List<RelationshipMapping.Internal> relationMappingInternals = new ArrayList<RelationshipMapping.Internal>();
	    	if (relationshipMappings != null) {
	    		for (RelationshipMapping mapping : relationshipMappings) {
	    			relationMappingInternals.add(mapping.getInternalRelationshipMapping());
	    		}
	    	}
	    	List<MetadataInfo.Internal> metadataInfoInternals = new ArrayList<MetadataInfo.Internal>();
	    	if (metadataInfo != null) {
	    		for (MetadataInfo metadata : metadataInfo) {
	    			metadataInfoInternals.add(metadata.getInternalMetaDataElement());
	    		}
	    	}
		    
	        // Unlike the other wrappers here, the Schema wrapper is built from the internal alone,
	        // with no null first argument.
	        return new Schema(SchemaElementInternalFactory.Schema(providerInternals, entityInternals, relationshipInternals, storageInternals, mappingInternals, relationMappingInternals, metadataInfoInternals));
	    }

	    /**
	     * Wraps the same default internal access control that entity types and verbs receive when
	     * none is given.
	     */
	    public static AccessControl AccessControl() {
	        return new AccessControl(null, SchemaElementInternalFactory.AccessControl());
	    }

	    /**
	     * rules must not be null: unlike the other collection parameters in this class, it is
	     * iterated without a null check, and an empty iterable gives an empty rule list.
	     */
	    static AccessControl AccessControl(Iterable<AccessControlRule> rules) {

	    	List<AccessControlRule.Internal> internalRules = new ArrayList<AccessControlRule.Internal>();
	    	for (AccessControlRule rule : rules) {
	    		internalRules.add(rule.getInternalRuleElement());
	    	}

	        return new AccessControl(null, SchemaElementInternalFactory.AccessControl(internalRules));
	    }

	    /**
	     * The operations set and the right string are passed through as given.
	     */
	    static AccessControlRule AccessControlRule(EnumSet<AccessControlOperation> operations, String right) {
	        return new AccessControlRule(null, SchemaElementInternalFactory.AccessControlRule(operations, right));
	    }

	    /**
	     * Wraps the internal arguments object from the no-argument internal factory method.
	     */
	    public static EntityArguments EntityArguments() {
	        return new EntityArguments(null, SchemaElementInternalFactory.EntityArguments());
	    }


}
