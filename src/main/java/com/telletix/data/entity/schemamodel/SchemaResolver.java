package com.telletix.data.entity.schemamodel;

import com.telletix.data.InvalidOperationException;
import com.telletix.data.entity.EntitySchemaLoadException;
import com.telletix.data.entity.SchemaError;
import com.telletix.data.entity.SchemaErrorSeverity;
import com.telletix.data.entity.mapping.EntityMappingPartition;
import com.telletix.data.entity.mapping.EntityTypeMapping;
import com.telletix.data.entity.mapping.IEntityTypeMapping;
import com.telletix.data.entity.mapping.IRelationshipMapping;
import com.telletix.data.entity.mapping.MappingFragment;
import com.telletix.data.entity.mapping.PropertyMapping;
import com.telletix.data.entity.mapping.RelationshipMapping;
import com.telletix.data.entity.mapping.TransformElement;
import com.telletix.data.query.IDataProvider;
import com.telletix.data.query.IDataProviderFactory;
import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.util.Enumerable;
import com.telletix.data.util.Func;
import com.telletix.data.util.IterableUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resolves a schema in two phases: definitions are finalized first, then references are resolved.
 * Schema providers created along the way are cached here and returned with the result.
 */
class SchemaResolver {

	private final Schema _schema;
	private final boolean _strictValidation;
	private final boolean _processDynamicEntities;
	/**
	 * Keyed by provider element identity and filled lazily by getProvider. It is passed to the
	 * result in both the success path and the early-error path.
	 */
	private final Map<String, ISchemaProvider> providers = new HashMap<String, ISchemaProvider>();
	private static final ISchemaFactory schemaFactory = new SchemaFactory();
	private static Logger log = LoggerFactory.getLogger(SchemaResolver.class);
	private IDataProviderFactory dataProviderFactory;

	/**
	 * Constructs SchemaResolver.
	 * @param dataProviderFactory Data provider factory.
	 * @param schema Schema.
	 * @param strictValidation Strict validation
	 */
	public SchemaResolver(final IDataProviderFactory dataProviderFactory, final Schema schema,
			final boolean strictValidation) {
		// Dynamic entities are processed by default.
		this(dataProviderFactory, schema, strictValidation, true);
	}

	/**
	 * Constructs SchemaResolver.
	 * @param dataProviderFactory Data provider factory.
	 * @param schema Input schema.
	 * @param strictValidation Strict validation
	 * @param processDynamicEntities Parameter to specify whether the dynamic entities are to be finalized
	 */
	public SchemaResolver(final IDataProviderFactory dataProviderFactory, final Schema schema,
			final boolean strictValidation, final boolean processDynamicEntities) {
		ArgumentCheck.notNull(dataProviderFactory, "dataProviderFactory");
		ArgumentCheck.notNull(schema, "schema");

		this.dataProviderFactory = dataProviderFactory;
		_schema = schema;
		_strictValidation = strictValidation;
		_processDynamicEntities = processDynamicEntities;
	}

	/**
	 * It adds the missing properties and storage artifacts for all the dynamic entities(property retrieved from provider at runtime.
	 * Creates the internal implementation of all schema elements and resolves their references.
	 * @return  Resolved schema.
	 */
	public SchemaResolveResult resolve() {
		/* Adds the missing properties and storage artifacts
		 * for all the dynamic entities(property retrieved from provider at runtime */
		final ResolveDefinitionContext context = finalizeDefinitions(_schema);

		/*
		 * Do not proceed if any errors at this stage.
		 */
		if (context.getErrors().size() > 0) {
			// Any definition error stops resolution here, whatever its severity and even under
			// strict validation. The result carries the unprocessed input schema and no exception
			// is thrown.
			return new SchemaResolveResult(_schema, this.providers, context.getErrors());
		}

		/* Creates the internal implementation of all schema elements and
		 * resolves their references. */
		return resolveReferences(context);
	}

	/**
	 * Resolve reference and builds entity type and relationship types and relationship containers.
	 * @param definitionContext Definition context resolve.
	 * @return Schema resolve result.
	 */
	private SchemaResolveResult resolveReferences(
			final ResolveDefinitionContext definitionContext) {
		/* Resolve reference and builds entity type and relationship types and relationship containers. */
		final Schema processedSchema = new Schema(
				new Schema.Internal(definitionContext.getProviders().values(),
				definitionContext.getEntities().values(),
				definitionContext.getRelationships().values(),
				definitionContext.getStorageEntities().values(),
				definitionContext.getProcessedMappings(),
				definitionContext.getRelationshipMappings().values(),
				definitionContext.getMetadataInfo().values()));
		final ResolveContext context = new ResolveContext(processedSchema);
		resolve(processedSchema, context);

		/* Throw exception in case of errors. */
		final Iterable<SchemaError> allErrors =
				IterableUtils.concat(definitionContext.getErrors(), context.getErrors());
		if (definitionContext.getErrors().size() > 0 || context.getErrors().size() > 0) {
			boolean fatal = false;
			for (final SchemaError e : allErrors) {
				if (e.getSeverity() == SchemaErrorSeverity.Error) {
					fatal = true;
					break;
				}
			}

			// An error of severity Error always throws. Lesser errors throw only under strict
			// validation; otherwise they are returned with the resolved schema.
			if (fatal || _strictValidation) {
				throw new EntitySchemaLoadException("Errors occured while finalizing schema.", allErrors);
			}
		}

		return new SchemaResolveResult(processedSchema, providers, allErrors);
	}

	/**
	 * Resolves references of all schema elements, one kind after another.
	 * @param schema Schema.
	 * @param context Resolve context.
	 */
	private static void resolve(final Schema schema, final ResolveContext context)
	{
		// Each kind is resolved completely before the next one starts. Changing this order changes
		// which elements are already resolved when later kinds run.
		for (final IProviderElement p : schema.getProviders()) {
			((ProviderElement) p).resolve(context);
		}

		for (final IEntityType p : schema.getEntities()) {
			((EntityType) p).resolve(context);
		}

		for (final IStorageElement p : schema.getStorageEntities()) {
			((StorageElement) p).resolve(context);
		}

		for (final IRelationship p : schema.getRelationships()) {
			((Relationship) p).resolve(context);
		}

		for (final IEntityTypeMapping p : schema.getMappings()) {
			((EntityTypeMapping) p).resolve(context);
		}

		for (final IRelationshipMapping p : schema.getRelationshipMappings()) {
			((RelationshipMapping) p).resolve(context);
		}
	}
	/**
	 * It initializes a definition context for each schema element and add error if occurs any in it.
	 * It creates the collection of internal implementation of all entity elements under internal implementation of schema type.
	 * It adds the missing properties and storage artifacts for all the dynamic entities(property retrieved from provider at runtime.
	 *
	 * @param schema Input schema.
	 * @return Definition context initialized definitions.
	 */
	private ResolveDefinitionContext finalizeDefinitions(final Schema schema) {

		final ResolveDefinitionContext context = new ResolveDefinitionContext(schema
				.getInternalSchemaElement());

		// Relationships are processed before dynamic entities are expanded. Mappings are processed
		// after that expansion, so the mappings created for dynamic entities go through
		// processMapping as well.
		for (final Relationship.Internal relationship : context.getRelationships().values()) {
			Relationship.Internal.ProcessRelationship(context, relationship);
		}

		handleDynamicEntities(context);

		for (final EntityTypeMapping.InternalEntityTypeMapping mapping : context.getMappings().values()) {
			EntityTypeMapping.InternalEntityTypeMapping.processMapping(context,
					mapping);
		}

		return context;
	}

	/** It adds the missing properties and storage artifacts for all the
	 * dynamic entities(property retrieved from provider at runtime).
	 * @param context Resolve definition context.
	 */
	private void handleDynamicEntities(final ResolveDefinitionContext context) {

		// When disabled, dynamic entities keep only their declared properties, and no storage or
		// mapping is generated for them.
		if (!_processDynamicEntities) {
			return;
		}

		for (final EntityType.Internal entity : context.getEntities().values()) {

			// only check dynamic entity
			if (!entity.isDynamic()) {
				continue;
			}

			final ProviderElement.Internal providerElement = context.getProviders().get(
					entity.getProviderName());
			final ISchemaProvider schemaProvider = getProvider(providerElement);

			// Provider columns are appended after the declared properties. Each one must be a
			// Property, or the cast below throws ClassCastException.
			final Iterable<IProperty> dynamicProperties = schemaProvider.getEntityColumns(entity.getIdentity());
			final Iterable<Property.Internal> newProperties =
					IterableUtils.concat(entity.getProperties(),
					IterableUtils.select(dynamicProperties, new Func<IProperty, Property.Internal>() {

						@Override
						public Property.Internal process(final IProperty item) {
							return ((Property) item).getInternalPropertyElement();
						}
					}));

			final EntityType.Internal updatedEntity =
					entity.update(newProperties);
			// This replaces the entry under the same identity, so later steps, including mapping
			// processing, see the expanded entity.
			context.getEntities().put(entity.getIdentity(), updatedEntity);

			// updated the entity so get the new properties again
			createStorage(context, updatedEntity);
		}
	}
	/**
	 * Adds the missing properties and storage artifacts
	 * for all the dynamic entities(property retrieved from provider at runtime).
	 * @param context Resolve definition context.
	 * @param entity Entity.
	 */
	private void createStorage(final ResolveDefinitionContext context, final EntityType.Internal entity) {

		// Columns collect non-navigation properties that have no property mapping and no matching
		// storage column. Keys collect only key properties that are not already mapped.
		final List<Property.Internal> columns = new ArrayList<Property.Internal>();
		final List<PropertyReference.Internal> keys = new ArrayList<PropertyReference.Internal>();

		final EntityTypeMapping.InternalEntityTypeMapping mapping =
				context.getMappings().get(entity.getIdentity());
		MappingFragment.Internal mappingFragment = null;
		StorageElement.Internal existing = null;
		if (mapping != null) {
			// Only the first partition is examined. A mapping whose first partition has no
			// fragments fails at get(0).
			SchemaElementListInternal<MappingFragment.Internal> fragments =
					mapping.getPartitions().get(0).getFragments();
			// At most one mapping fragment is supported for a dynamic entity.
			if (fragments.size() > 1) {
				throw new InvalidOperationException("The maximum number of mapping fragment supported for a dynamic entity instanceof 1");
			}
			mappingFragment = fragments.get(0);
			existing = context.getStorageEntities().get(mappingFragment.getIdentity());
		}

		for (final Property.Internal property : entity.getProperties()) {

			if (property instanceof NavigationProperty.InternalNavProperty) {
				// nothing to do for navigation property
				continue;
			}

			boolean mappingExists = false;
			if (mappingFragment != null) {
				for (final PropertyMapping.Internal pm : mappingFragment.getPropertyMappings()) {
					// Names are compared case-insensitively. For example, a mapping for "Name"
					// counts as a mapping for "NAME".
					if (pm.getProperty().equalsIgnoreCase(property.getIdentity())) {
						mappingExists = true;
						break;
					}
				}
			}

			// property has a mapping so it is present, skip it
			if (mappingExists) {
				continue;
			}

			// check for the property in the existing storage as a sanity check
			boolean existingPropertyMatches = false;
			if (existing != null) {
				for (final Property.Internal p : existing.getProperties())
				{
					if (p.getIdentity().equalsIgnoreCase(property.getIdentity())) {
						existingPropertyMatches = true;
						break;
					}
				}
			}

			// if nothing exists or the existing property and the property don't match add it
			// to the new column set
			if (existing == null || !existingPropertyMatches) {
				final Property.Internal column = new Property.Internal(property.getIdentity(),
						property.getTypeName(),
						getPropertyAttributesForStorage(property),
						new AccessControl.Internal(false));

				columns.add(column);
			}

			if (property.isKey()) {
				final PropertyReference.Internal key = new PropertyReference.Internal(
						entity.getIdentity(), property.getIdentity()
				);
				keys.add(key);
			}
		}

		// Keys are used only when storage is created. When storage already exists, new columns are
		// appended and its keys are left as they are.
		if (existing == null) {
			existing = SchemaElementInternalFactory.StorageElement(entity.getIdentity(),
					entity.getProviderName(), "", columns,
					SchemaElementInternalFactory.EntityTypeKeys(keys),
					SchemaElementInternalFactory.EntityArguments(), "", "");
		} else {
			// Update returns a new element, so it is put back into the context under its identity.
			existing = existing.Update(IterableUtils.concat(existing.getProperties(), columns));
		}
		context.getStorageEntities().put(existing.getIdentity(), existing);

		// Property mappings are created only for the columns added above, not for properties that
		// were already mapped or stored.
		createMappingForEntity(context, entity, columns);
	}
	/**
	 * Determines the storage attributes: the defaults plus Key, Utc and AutoTimeZone where the property has them.
	 * @param property Property.
	 * @return Enum set of property attributes.
	 */
	private static EnumSet<PropertyAttributes> getPropertyAttributesForStorage(
			final Property.Internal property) {
		EnumSet<PropertyAttributes> attributes = PropertyAttributes.getDefault();
		if (property.isKey()) {
			attributes.add(PropertyAttributes.Key);
		}
		// Carry over the time zone flags.
		if (property.hasFlag(PropertyAttributes.Utc)) {
			attributes.add(PropertyAttributes.Utc);
		}
		if (property.hasFlag(PropertyAttributes.AutoTimeZone)) {
			attributes.add(PropertyAttributes.AutoTimeZone);
		}

		return attributes;
	}

	/**
	 * Creates necessary mapping for given entity and updates resolve definition context with new entity mapping.
	 * @param context Resolve definition context.
	 * @param entity Entity.
	 * @param properties List of property.
	 */
	private void createMappingForEntity(final ResolveDefinitionContext context, final EntityType.Internal entity,
			final List<Property.Internal> properties) {
		/*
		 * Creates a property mapping for each new column.
		 */
		final List<PropertyMapping.Internal> propertyMappings =
				new ArrayList<PropertyMapping.Internal>(properties.size());
		for (final Property.Internal p : properties) {
			propertyMappings.add(createPropertyMapping(p));
		}

		MappingFragment.Internal fragment = null;
		EntityTypeMapping.InternalEntityTypeMapping mapping = context.getMappings().get(entity.getIdentity());
		if (mapping != null) {
			// At most one mapping fragment is supported for a dynamic entity.
			if (mapping.getPartitions().get(0).getFragments().size() > 1) {
				throw new InvalidOperationException("The maximum number of mapping fragment supported for a dynamic entity instanceof 1");
			}
			final MappingFragment.Internal existingFragment =
					mapping.getPartitions().get(0).getFragments().get(0);
			fragment =
					existingFragment.Update(IterableUtils.concat(existingFragment.getPropertyMappings(), propertyMappings));

		} else {
			// With no existing mapping, the fragment takes the entity identity. New storage gets
			// that same identity, and createStorage looks storage up by fragment identity, so the
			// two stay linked by name.
			fragment = SchemaElementInternalFactory.MappingFragment(entity.getIdentity(), propertyMappings);
		}

		final EntityMappingPartition.Internal partition =
				SchemaElementInternalFactory.EntityMappingPartition(fragment);
		// The replacement mapping holds only this single partition, and it replaces the previous
		// mapping under the entity identity.
		mapping = SchemaElementInternalFactory.EntityTypeMapping(entity.getIdentity(), partition);
		context.getMappings().put(entity.getIdentity(), mapping);

	}
	/**
	 * It creates necessary property mapping.
	 * @param property Property.
	 * @return Property mapping.
	 */
	private static PropertyMapping.Internal createPropertyMapping(final Property.Internal property) {

		TransformElement.Internal transform = null;

		/*
		 * DateTime properties without the Utc or AutoTimeZone attribute get a ToUtc transform.
		 */
		if ("System.DateTime".equalsIgnoreCase(property.getTypeName())) {
			// A DateTime property with neither Utc nor AutoTimeZone gets a ToUtc transform. If
			// either flag is set, no transform is applied. The type name match ignores case.
			if (!property.hasFlag(PropertyAttributes.Utc) && !property.hasFlag(PropertyAttributes.AutoTimeZone)) {
				transform = SchemaElementInternalFactory.TransformElement(
						"ToUtc");
			}
		}

		// The column name is always the same as the property name.
		return SchemaElementInternalFactory.PropertyMapping(
				property.getIdentity(), property.getIdentity(), transform);
	}

	/**
	 * Gets schema provider.
	 * Creates the schema provider and caches it if not created yet.
	 * @param providerElement Provider element.
	 * @return Schema provider.
	 */
	private ISchemaProvider getProvider(final ProviderElement.Internal providerElement) {

		// One provider instance is created per provider identity for the life of this resolver and
		// is reused for every dynamic entity of that provider.
		ISchemaProvider schemaProvider = this.providers.get(providerElement.getIdentity());
		if (schemaProvider == null) {
			schemaProvider = makeSchemaProvider(providerElement);
			this.providers.put(providerElement.getIdentity(), schemaProvider);
		}

		return schemaProvider;
	}

	/**
	 * Creates schema provider from IDataProviderFactory.
	 * Initialises schemaProvider with the settings and functions of the provider element.
	 * @param providerElement Provider element.
	 * @return Schema provider.
	 */
	private ISchemaProvider makeSchemaProvider(
			final ProviderElement.Internal providerElement) {

		log.error("Making schema provider: {}", providerElement.getTypeName());

		final IDataProvider schemaProvider =
				(this.dataProviderFactory.create(providerElement.getTypeName()));
		// A factory that returns null for the type name becomes an InvalidOperationException that
		// names the type.
		if (schemaProvider == null) {
			throw new InvalidOperationException(
					String.format("Error creating an instance of provider [%s]", providerElement.getTypeName()));
		}

		final Iterable<SchemaElement.Internal<SettingElement>> settings =
				Enumerable.fromIterable(providerElement.getSettings()).cast();
		final Iterable<SchemaElement.Internal<FunctionElement>> functions =
				Enumerable.fromIterable(providerElement.getFunctions()).cast();
		// The provider is initialized before it is cached or used, with the element's settings and
		// functions passed as dictionaries.
		schemaProvider.initialize(schemaFactory,
				SchemaElementExtensions.toDictionary(settings, null),
				SchemaElementExtensions.toDictionary(functions, null));

		return schemaProvider;
	}
}
