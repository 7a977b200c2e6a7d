/*
 * Models a schema relationship between two entity types in two layers: the nested Internal class
 * holds the definition parsed from a relationship XML element, while the outer class wraps an
 * Internal for a parent schema element. During definition resolution, ProcessRelationship injects
 * members into the context's entities. If the target end has no primary key mappings, foreign keys
 * and navigation properties go directly onto the two entities. Otherwise, for non-hosting bases, a
 * generated association entity named after the relationship identity is registered. The outer
 * resolve step looks up that entity, links hosting targets back to the relationship and binds
 * metadata to registered metadata types.
 */
package com.telletix.data.entity.schemamodel;

import com.telletix.data.ArgumentException;
import com.telletix.data.IMap;
import com.telletix.data.entity.ErrorCode;
import com.telletix.data.entity.SchemaErrorSeverity;
import com.telletix.data.util.ArgumentCheck;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Element;

public class Relationship extends SchemaType implements IRelationship
{	
	/**
	 * Holds the parsed definition in final fields; getOuterSchemaElement creates a new outer
	 * Relationship on every call, so wrappers share this data but not their lazily built ends or
	 * resolved entity.
	 */
	static class Internal extends SchemaType.InternalSchemaType<Relationship>
	{
		private final String _typeName;

		private final String _baseType;

		private final RelationshipEnd.Internal _source;

		private final RelationshipEnd.Internal _target;

		private final AccessControl.Internal _accessControl;

		/**
		 * Never null after construction, because a null argument is replaced by an empty
		 * collection.
		 */
		private final MetadataCollection _metaData;

		Internal(String typeName, String baseType, RelationshipEnd.Internal source, RelationshipEnd.Internal target,
				AccessControl.Internal accessControl, String displayName, MetadataCollection metaData)
		{
			super(typeName, displayName, null, new SourcePositionInfo());

			ArgumentCheck.notNull(source, "source");
			ArgumentCheck.notNull(target, "target");
			ArgumentCheck.notNullOrEmpty(baseType, "baseType");
			ArgumentCheck.notNull(accessControl, "accessControl");
			// Rejects enabled access control unless the target end has primary key mappings, so
			// only relationships backed by an association entity may carry it; Read reports the
			// same rule as a schema error instead of throwing.
			if (ValidateAccessControl(target, accessControl))
			{
				String msg = String.format("Access control can only be specified on many-to-many relationships");
				throw new ArgumentException(msg);
			}
			_typeName = typeName;
			_baseType = baseType;
			_source = source;
			_target = target;
			_accessControl = accessControl;

			if (metaData == null)
				_metaData = new MetadataCollection();
			else
				_metaData = metaData;
		}
		
		/**
		 * Returns true when the definition breaks the rule: access control enabled and zero target
		 * primary key mappings. For example, enabled with two target mappings gives false, and
		 * disabled with no mappings also gives false.
		 */
		private static boolean ValidateAccessControl(RelationshipEnd.Internal target,
				AccessControl.Internal accessControl)
		{

			return accessControl.getEnabled() && target.getPrimaryKeyMappings().size() == 0;
		}

		public String getTypeName()
		{
			return _typeName;
		}

		public String getBaseType()
		{
			return _baseType;
		}

		public RelationshipEnd.Internal getSource()
		{
			return _source;
		}

		public RelationshipEnd.Internal getTarget()
		{
			return _target;
		}

		public AccessControl.Internal getAccessControl()
		{
			return _accessControl;
		}
		
		public MetadataCollection getMetaData()
		{
			return _metaData;
		}

		@Override
		public Relationship getOuterSchemaElement(SchemaElement parent)
		{
			return new Relationship(parent, this);
		}
		
		/**
		 * Parses a relationship element, reporting problems to the context instead of throwing.
		 * Returns null when name or base is missing or the base is not an accepted name; otherwise
		 * it builds the definition even after an end has been reported missing.
		 */
		static Relationship.Internal Read(ParserContext context, Element element)
		{
			ArgumentCheck.notNull(context, "context");
			ArgumentCheck.notNull(element, "element");

			verifyElement(element, "relationship");


			MetadataCollection metaData = new MetadataCollection();


			// Every attribute not listed in notMetadataAttributes is copied into metaData, so the
			// structural attributes never show up as metadata.
			MetadataCollection.readMetadataAttributes(element, metaData, notMetadataAttributes);


			String name = explicitAttribute(element, "name", null);
			if (name == null)
				context.MissingAttribute(element, "name");

			String baseType = explicitAttribute(element, "base", null);
			if (baseType == null)
				context.MissingAttribute(element, "base");
			else if (!ValidRelationshipBase.contains(baseType))
			{
				context.AddError(ErrorCode.InvalidBaseTypeName, SchemaErrorSeverity.Error, Errors.UnknownType(baseType));
				// Clearing the base makes the check below skip building, so an unknown base yields
				// one error and a null result.
				baseType = null;
			}

			if (baseType != null && name != null)
			{
				String displayName = attribute(element, "displayName", null);
				RelationshipEnd.Internal source = RelationshipEnd.Internal.Read(context, getElement(element, "source"));
				if (source == null)
				{
					context.AddError(ErrorCode.MissingElement, SchemaErrorSeverity.Error, Errors.MissingEnd(EndType.Source, name));
				}

				RelationshipEnd.Internal target = RelationshipEnd.Internal.Read(context, getElement(element, "target"));
				if (target == null)
				{
					context.AddError(ErrorCode.MissingElement, SchemaErrorSeverity.Error, Errors.MissingEnd(EndType.Target, name));
				}

				AccessControl.Internal accessControl = AccessControl.Internal.Read(context, getElement(element, "accessControl"));
				// Same rule as the constructor, reported here as an error so parsing can go on and
				// collect further problems.
				if (ValidateAccessControl(target, accessControl))
				{
					String msg = String.format("Relationship %s has an <accessControl> element. " +
							"Access control can only be specified on many-to-many relationships.", name);
					context.AddError(ErrorCode.InvalidDefinition, SchemaErrorSeverity.Error, msg);
				}

				return SchemaElementInternalFactory.Relationship(name, baseType, source, target,
						accessControl, displayName, metaData);
			}
			return null;
		}

		/**
		 * Injects the members a relationship implies into the entities held by the context,
		 * choosing the case from the target end. No target primary key mappings means foreign keys
		 * go straight onto the target entity; mappings on a hosting relationship are an error;
		 * mappings on other bases produce an association entity.
		 */
		static void ProcessRelationship(ResolveDefinitionContext context, Relationship.Internal relationship)
		{
			RelationshipEnd.Internal source = relationship.getSource();
			RelationshipEnd.Internal target = relationship.getTarget();
			// Same test that resolve uses later to decide whether an association entity must
			// exist.
			boolean usesAssociationEntity = target.getPrimaryKeyMappings().size() > 0;
			if (!usesAssociationEntity)
			{
				// The target entity must be known before foreign keys can be
				// added to it.
				if (!context.getEntities().containsKey(target.getEntityTypeName()))
				{
					String msg = String.format("Relationship '%s' references unknown target entity type '%s'.",
							relationship.getIdentity(), target.getEntityTypeName());
					context.AddError(ErrorCode.UnknownType, SchemaErrorSeverity.Error, msg);
					return;
				}
				// Now create all needed foreign keys on the target entity,
				// reusing properties that already exist with the same type
				List<Property.Internal> properties = new ArrayList<Property.Internal>();
				for (PrimaryKeyMappingElement.Internal fk : source.getPrimaryKeyMappings())
				{
					Property.Internal primaryKey = context
							.GetProperty(source.getEntityTypeName(), fk.getPrimaryKeyName());
					if (primaryKey == null)
					{
						String msg = String.format(
								"Unknown primary key %s on entity %s referenced in relationship %s.",
								fk.getPrimaryKeyName(), source.getEntityTypeName(), relationship.getIdentity());
						context.AddError(ErrorCode.UnknownProperty, SchemaErrorSeverity.Error, msg);
						return;
					}

					Property.Internal foreignKeyProperty = context.GetProperty(target.getEntityTypeName(),
							fk.getForeignKeyName());
					// An existing property with the foreign key's name is reused only when its
					// type name equals the primary key's; for example, if both name the same type,
					// nothing is added for this mapping.
					if (foreignKeyProperty != null)
					{
						if (!foreignKeyProperty.getTypeName().equals(primaryKey.getTypeName()))
						{
							String msg = String
									.format("Trying to add a foreign key with same name %s but of different type %s on entity %s",
											fk.getForeignKeyName(), primaryKey.getTypeName(),
											target.getEntityTypeName());
							context.AddError(ErrorCode.InvalidDefinition, SchemaErrorSeverity.Error, msg);
							return;
						}
					}
					else
					{
						// New foreign key takes the primary key's type and is marked Injected.
						foreignKeyProperty = SchemaElementInternalFactory.PropertyElement(fk.getForeignKeyName(),
								primaryKey.getTypeName(), EnumSet.of(PropertyAttributes.Injected), "", "");
						properties.add(foreignKeyProperty);
					}
				}

				context.AddProperties(target.getEntityTypeName(), properties);

				// Now create the navigation properties from foreign key to
				// primary key
				Property.Internal sourceProperty;
				Property.Internal targetProperty;
				// A navigation property is added only when its name is not already taken on that
				// entity, so an existing property of that name wins and no error is raised.
				if (!context.getEntities().get(source.getEntityTypeName()).getProperties()
						.containsKey(source.getPropertyName()))
				{
					sourceProperty = SchemaElementInternalFactory.NavigationProperty(relationship.getIdentity(),
							source.getPropertyName(), target.getEntityTypeName(), source.getPropertyDisplayName(),
							source.getGroupBy(), source.getFilterBy(), source.getMetaData());

					context.AddProperties(source.getEntityTypeName(),
							Arrays.asList(new Property.Internal[] { (sourceProperty) }));
				}

				if (!context.getEntities().get(target.getEntityTypeName()).getProperties()
						.containsKey(target.getPropertyName()))
				{
					targetProperty = SchemaElementInternalFactory.NavigationProperty(relationship.getIdentity(),
							target.getPropertyName(), source.getEntityTypeName(), target.getPropertyDisplayName(),
							target.getGroupBy(), target.getFilterBy(), target.getMetaData());
					context.AddProperties(target.getEntityTypeName(),
							Arrays.asList(new Property.Internal[] { (targetProperty) }));
				}
			}
			else if (relationship.getBaseType().equalsIgnoreCase(RelationshipNames.Hosting))
			{
				// we should never have a primary key mapping on the target of a
				// hosting relationship
				context.AddError(
						ErrorCode.UnknownProperty,
						SchemaErrorSeverity.Error,
						String.format(
								"Relationship %s does specify a <primaryKeyMapping> " + "element on the target",
								relationship.getIdentity()));
			}
			else
			{
				// Association path: the generated entity's properties are Injected key properties
				// copied from the primary keys of both ends, source ones first, then target ones.
				List<Property.Internal> properties = new ArrayList<Property.Internal>();
				// First create the property mappings for the source
				// relationships.
				for (PrimaryKeyMappingElement.Internal fk : source.getPrimaryKeyMappings())
				{
					Property.Internal primaryKey = context
							.GetProperty(source.getEntityTypeName(), fk.getPrimaryKeyName());
					// Returning here skips creating the association entity and both navigation
					// properties.
					if (primaryKey == null)
					{
						context.AddError(ErrorCode.UnknownProperty, SchemaErrorSeverity.Error,
								Errors.UnknownPrimaryKeyReference(fk.getForeignKeyName(), fk.getPrimaryKeyName(), source.getEntityTypeName()));
						return;
					}

					Property.Internal sourceForeignKey = SchemaElementInternalFactory.PropertyElement(
							fk.getForeignKeyName(), primaryKey.getTypeName(), EnumSet.of(PropertyAttributes.Injected,
									PropertyAttributes.Key), null, null);
					properties.add(sourceForeignKey);
				}

				// Then create the property mappings for the target relationships
				for (PrimaryKeyMappingElement.Internal fk : target.getPrimaryKeyMappings())
				{
					Property.Internal primaryKey = context
							.GetProperty(target.getEntityTypeName(), fk.getPrimaryKeyName());
					if (primaryKey == null)
					{
						context.AddError(ErrorCode.UnknownProperty, SchemaErrorSeverity.Error,
								Errors.UnknownPrimaryKeyReference(fk.getForeignKeyName(), fk.getPrimaryKeyName(), target.getEntityTypeName()));
						return;
					}

					Property.Internal targetForeignKey = SchemaElementInternalFactory.PropertyElement(
							fk.getForeignKeyName(), primaryKey.getTypeName(), EnumSet.of(PropertyAttributes.Injected,
									PropertyAttributes.Key), "", "");

					properties.add(targetForeignKey);
				}

				// Named after the relationship identity with base System.Entity and carrying the
				// relationship's access control; resolve later looks it up by that same identity.
				EntityType.Internal referenceRelationship = SchemaElementInternalFactory.EntityType(
						relationship.getIdentity(), "System.Entity", EnumSet.of(EntityAttributes.Injected), properties,
						relationship.getAccessControl());

				context.getEntities().put(referenceRelationship.getIdentity(), referenceRelationship);

				Property.Internal sourceProperty;
				Property.Internal targetProperty;

				// Unlike the direct path, both navigation properties are added here without
				// checking for existing names.
				sourceProperty = SchemaElementInternalFactory.NavigationProperty(relationship.getIdentity(),
						source.getPropertyName(), target.getEntityTypeName(), source.getPropertyDisplayName(),
						source.getGroupBy(), source.getFilterBy(), source.getMetaData());

				context.AddProperties(source.getEntityTypeName(),
						Arrays.asList(new Property.Internal[] { (sourceProperty) }));

				targetProperty = SchemaElementInternalFactory.NavigationProperty(relationship.getIdentity(),
						target.getPropertyName(), source.getEntityTypeName(), target.getPropertyDisplayName(),
						target.getGroupBy(), target.getFilterBy(), target.getMetaData());

				context.AddProperties(target.getEntityTypeName(),
						Arrays.asList(new Property.Internal[] { (targetProperty) }));
			}
		}
	}

	@Override
	public RelationshipEnd getSource()
	{
		// Ends are wrapped on first access and cached, with this relationship as their parent.
		if (_source == null)
			_source = getInternalRelationshipElement().getSource().getOuterSchemaElement(this);
		return _source;
	}

	@Override
	public RelationshipEnd getTarget()
	{
		if (_target == null)
			_target = getInternalRelationshipElement().getTarget().getOuterSchemaElement(this);
		return _target;
	}

	@Override
	public String getBaseTypeName()
	{
		return getInternalRelationshipElement().getBaseType();
	}

	@Override
	public EntityType getEntity()
	{
		// Null until resolve finds the association entity, and stays null for relationships whose
		// target has no primary key mappings.
		return _entity;
	}
	
	/**
	 * Attribute names of the relationship element that Read treats as structure rather than
	 * metadata.
	 */
	private static final Set<String> notMetadataAttributes = new HashSet<String>() {
		{
			add("accessControl");
			add("base");
			add("displayName");
			add("name");
			add("source");
			add("target");
		}
	};
	
	/**
	 * Case-insensitive ordering lets Read accept a base name in any letter case, matching the
	 * equalsIgnoreCase checks against the hosting name elsewhere.
	 */
	private static final Set<String> ValidRelationshipBase = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER)
	{

		private static final long serialVersionUID = 1L;
		{		
			addAll(Arrays.asList(new String[]{RelationshipNames.Hosting, RelationshipNames.Containment, RelationshipNames.Reference}));
		}
	};
	
	private RelationshipEnd _source;

	private RelationshipEnd _target;

	private EntityType _entity;

	Internal getInternalRelationshipElement()
	{
		return (Internal) getInternalElement();
	}

	public Relationship(SchemaElement parent, Internal internalElement)
	{
		super(parent, internalElement);
	}

	@Override
	public <TResult> TResult accept(SchemaElementVisitor<TResult> visitor)
	{
		return visitor.Visit(this);
	}

	/**
	 * Ends are resolved first because the steps below read the target's mappings and entity type
	 * through them.
	 */
	@Override
	public void resolve(ResolveContext context)
	{
		getSource().resolve(context);
		getTarget().resolve(context);

		boolean usesAssociationEntity = getTarget().getPrimaryKeyMappings().count() > 0;
		if (usesAssociationEntity)
		{
			// We are expecting a relationship type to exist with the name of
			// the relationship identity
			if (!context.getSchema().getEntities().containsKey(getIdentity()))
			{
				context.AddError(ErrorCode.UnknownType, SchemaErrorSeverity.Error,
						String.format("Relationship entity %s not found in the schema", getIdentity()));
			}
			else
			{
				_entity = (EntityType) context.getSchema().getEntities().get(getIdentity());
			}
		}

		if (getBaseTypeName().equalsIgnoreCase(RelationshipNames.Hosting))
		{
			// Let the target entity set a reference to the relationship for use
			// later
			getTarget().getEntityType().setHostRelationship(this);
		}

		// Bind each metadata entry to its registered metadata type, if any,
		// and validate its value
		for (IMetadata metadata : getMetadata())
		{
			MetadataInfo metadataInfo = context.getSchema().GetMetadataInfo(
					MetadataTargetType.Relationship, metadata.getKey());
			// Metadata whose key has no registered info stays unbound and unvalidated.
			if (metadataInfo != null)
			{
				// A type already bound to a different metadata identity is reported as already
				// defined; the registered type still replaces it, and the value is validated
				// against the registered type.
				if (metadata.getType() != null && metadata.getType().getIdentity() != metadataInfo.getIdentity())
				{
					String message = String.format("%s::%s %s != %s", getIdentity(), metadata.getKey(),
							metadataInfo.getPropertyType(), metadata.getType().getPropertyType());
					context.AddError(ErrorCode.AlreadyDefined, SchemaErrorSeverity.Error, message);
				}
				metadata.setType(metadataInfo);
				metadataInfo.validatePropertyValue(metadata.getValue());
			}
		}
		
	}

	@Override
	public IMap<String, IMetadata> getMetadata()
	{
		return getInternalRelationshipElement().getMetaData();
	}

}
