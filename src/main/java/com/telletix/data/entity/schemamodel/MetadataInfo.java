/*
 * Models a metadata declaration that an entity, property or relationship may carry: its target
 * kind, name, value type, and localizable and inheritable flags. The immutable Internal record
 * holds the data. Internal.read builds it from a metadata XML element, sending problems to the
 * ParserContext and returning null instead of throwing. getOuterSchemaElement wraps the record
 * with a parent as a MetadataInfo whose getters delegate back to it, and validatePropertyValue
 * checks a candidate value against the declared type.
 */
package com.telletix.data.entity.schemamodel;

import com.telletix.data.entity.ErrorCode;
import com.telletix.data.entity.SchemaErrorSeverity;
import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.util.DataType;
import com.telletix.data.util.TypeHelper;
import com.telletix.data.util.TypeInformation;

import org.w3c.dom.Element;

public class MetadataInfo extends SchemaElement implements IMetadataInfo
{

	protected MetadataInfo( SchemaElement parent, InternalBase internalElement )
	{
		super( parent, internalElement );
	}

	/**
	 * The cast expects the constructor to have been given a MetadataInfo.Internal, as
	 * getOuterSchemaElement supplies. Any other InternalBase makes it throw ClassCastException.
	 */
	public Internal getInternalMetaDataElement()
	{
		return (Internal) getInternalElement();
	}

	/* (non-Javadoc)
	 * @see com.telletix.data.entity.schemamodel.IMetadataInfo#getPropertyName()
	 */
	public String getPropertyName()
	{
		return getInternalMetaDataElement().getPropertyName();
	}

	/* (non-Javadoc)
	 * @see com.telletix.data.entity.schemamodel.IMetadataInfo#getPropertyType()
	 */
	public String getPropertyType()
	{
		return getInternalMetaDataElement().getPropertyType();
	}

	/* (non-Javadoc)
	 * @see com.telletix.data.entity.schemamodel.IMetadataInfo#getTarget()
	 */
	public MetadataTargetType getTarget()
	{
		return getInternalMetaDataElement().getTarget();
	}

	/* (non-Javadoc)
	 * @see com.telletix.data.entity.schemamodel.IMetadataInfo#isLocalizable()
	 */
	public boolean isLocalizable()
	{
		return getInternalMetaDataElement().getIsLocalizable();
	}

	/* (non-Javadoc)
	 * @see com.telletix.data.entity.schemamodel.IMetadataInfo#isInheritable()
	 */
	public boolean isInheritable()
	{
		return getInternalMetaDataElement().getIsInheritable();
	}

	public <TResult> TResult accept( SchemaElementVisitor<TResult> visitor )
	{
		return visitor.Visit( this );
	}

	public static class Internal extends SchemaElement.Internal<MetadataInfo>
	{
		private final MetadataTargetType	_target;
		private final String				_name;
		private final String				_type;
		private final boolean				_isLocalizable;
		private final boolean				_isInheritable;

		public MetadataTargetType getTarget()
		{
			return _target;
		}

		public String getPropertyName()
		{
			return _name;
		}

		public String getPropertyType()
		{
			return _type;
		}

		public boolean getIsLocalizable()
		{
			return _isLocalizable;
		}

		public boolean getIsInheritable()
		{
			return _isInheritable;
		}

		public Internal( MetadataTargetType target, String name, boolean isLocalizable )
		{
			// Uses System.String as the value type, turns inheritance off, and supplies an empty
			// source position.
			this( target, name, "System.String", isLocalizable, false, new SourcePositionInfo() );
		}

		public Internal( MetadataTargetType target, String name, String type, boolean isLocalizable, boolean isInheritable, SourcePositionInfo position )
		{
			// The string passed up joins target and name. For example, target Entity with name
			// Owner gives "EntityMetadata:Owner", while the same name under Property gives a
			// different string.
			super( String.format( "%sMetadata:%s", target, name ), "", "", position );

			ArgumentCheck.notNullOrEmpty( name, "name" );

			if (position == null) {
				position = new SourcePositionInfo();
			}

			// validates the type name
			TypeHelper.getDataType( type );

			_target = target;
			_type = type;
			_name = name;
			_isLocalizable = isLocalizable;
			_isInheritable = isInheritable;
		}

		static Internal read( ParserContext context, Element element )
		{
			ArgumentCheck.notNull( context, "context" );
			ArgumentCheck.notNull( element, "element" );
			verifyElement( element, "metadata" );

			// A missing target is reported here. Because it is null, it then falls to the final
			// else, so read also adds an unknown-target error and returns null.
			final String target = explicitAttribute( element, "target", null );
			if (target == null)
				context.MissingAttribute( element, "target" );

			MetadataTargetType targetType = null;
			// Matching ignores case, so "entity", "Entity" and "ENTITY" all select
			// MetadataTargetType.Entity.
			if ("entity".equalsIgnoreCase( target )) {
				targetType = MetadataTargetType.Entity;
			} else if ("property".equalsIgnoreCase( target )) {
				targetType = MetadataTargetType.Property;
			} else if ("relationship".equalsIgnoreCase( target )) {
				targetType = MetadataTargetType.Relationship;
			} else {
				context.AddError( ErrorCode.UnknownProperty, SchemaErrorSeverity.Error, String.format( "Unknown metadataType target '%s'", target ) );
				return null;
			}

			String name = explicitAttribute( element, "name", null );
			if (name == null)
				context.MissingAttribute( element, "name" );

			// Target is non-null by this point, since a null target returned above. Only a missing
			// name leads to the null return below.
			if ((name != null) && (target != null)) {
				final boolean isLocalized = getBool( element, "localizable", false );
				// Inheritable defaults to true for property metadata and to false for entity and
				// relationship metadata.
				final boolean isInheritable = getBool( element, "inheritable", (targetType == MetadataTargetType.Property) );
				// An explicit inheritable="false" on property metadata is reported as an error,
				// yet parsing continues and still returns an element.
				if ((targetType == MetadataTargetType.Property) && !isInheritable) {
					context.AddError( ErrorCode.InvalidDefinition, SchemaErrorSeverity.Error, "Inheritance cannot be disabled on property metadata." );
				}

				// Type defaults to System.String; the constructor passes it to
				// TypeHelper.getDataType as a check.
				String type = explicitAttribute( element, "type", "System.String" );
				return new Internal( targetType, name, type, isLocalized, isInheritable, new SourcePositionInfo( element ) );
			}
			return null;
		}

		@Override
		public MetadataInfo getOuterSchemaElement( SchemaElement parent )
		{
			return new MetadataInfo( parent, this );
		}
	}

	/* (non-Javadoc)
	 * @see com.telletix.data.entity.schemamodel.IMetadataInfo#validatePropertyValue(java.lang.String)
	 */
	public void validatePropertyValue( String value )
	{
		// String-typed metadata accepts any value. For other types, the value goes through
		// TypeHelper.changeType for the declared type.
		TypeInformation typeInformation = TypeHelper.getDataType( getPropertyType() );
		if (typeInformation.getDataType() == DataType.String) {
			return;
		}

		// throws for an invalid type
		TypeHelper.changeType( value, typeInformation );
	}
}
