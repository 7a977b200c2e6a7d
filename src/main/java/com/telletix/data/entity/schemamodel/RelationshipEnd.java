/*
 * Represents one end, source or target, of a schema relationship that is parsed from XML. The
 * nested Internal holds the parsed data. Read builds it from an element and reports bad input to
 * the ParserContext, and getOuterSchemaElement wraps it in a RelationshipEnd bound to its parent
 * Relationship. The outer object passes most getters through to that Internal and builds its
 * primary key mapping dictionary on first request. It links to its EntityType only when resolve
 * runs, so getEntityType returns null before that.
 */
package com.telletix.data.entity.schemamodel;

import com.telletix.data.entity.EntitySchemaException;
import com.telletix.data.entity.ErrorCode;
import com.telletix.data.entity.SchemaErrorSeverity;
import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.util.Func;
import com.telletix.data.util.IterableUtils;
import com.telletix.data.util.XmlUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;

public class RelationshipEnd extends SchemaElement implements IRelationshipEnd
{		
	static class Internal extends SchemaElement.Internal<RelationshipEnd>
	{
		private final EndType _endType;

		private final String _entityTypeName;

		private final String _propertyName;
		
		private final String _propertyDisplayName;

		private final SchemaElementListInternal<PrimaryKeyMappingElement.Internal> _primaryKeyMappings;

		private final boolean _groupBy;
		
		private final boolean _filterBy;
		
		private final MetadataCollection _metaData;

		Internal(EndType endType, String entityTypeName, String propertyName, String propertyDisplayName, Iterable<PrimaryKeyMappingElement.Internal> primaryKeyMappings)
		{
			// Passes groupBy and filterBy as false and metadata as null, which the full
			// constructor turns into an empty collection.
			this(endType, entityTypeName, propertyName, propertyDisplayName, primaryKeyMappings, false, false, null);
		}

		Internal(EndType endType, String entityTypeName, String propertyName, String propertyDisplayName, Iterable<PrimaryKeyMappingElement.Internal> primaryKeyMappings, boolean groupBy, boolean filterBy, MetadataCollection metaData)
		{
			_endType = endType;
			_entityTypeName = entityTypeName;
			_propertyName = propertyName;
			_propertyDisplayName = propertyDisplayName;
			_primaryKeyMappings = new SchemaElementListInternal<PrimaryKeyMappingElement.Internal>(primaryKeyMappings);
			_groupBy = groupBy;
			_filterBy = filterBy;
			// Because null becomes an empty collection here, getMetaData never returns null.
			_metaData = metaData == null ? new MetadataCollection() : metaData;
		}

		public SchemaElementListInternal<PrimaryKeyMappingElement.Internal> getPrimaryKeyMappings()
		{
			return _primaryKeyMappings;
		}

		public EndType getEndType()
		{
			return _endType;
		}

		public String getEntityTypeName()
		{
			return _entityTypeName;
		}

		public String getPropertyName()
		{
			return _propertyName;
		}

		public String getPropertyDisplayName()
		{
			return _propertyDisplayName;
		}

		public boolean getGroupBy() 
		{ 
			return _groupBy; 
		}		

		public boolean getFilterBy()
		{
			return _filterBy;
		}
		public MetadataCollection getMetaData()
		{
			return _metaData;
		}

		@Override
		public RelationshipEnd getOuterSchemaElement(SchemaElement parent)
		{
			// The cast throws ClassCastException if the parent is not a Relationship, and every
			// call creates a new wrapper.
			return new RelationshipEnd((Relationship) parent, this);
		}
		
		/**
		 * Returns null when the tag is neither source nor target, or when entity or propertyName
		 * is missing. The errors are added to the context rather than thrown.
		 */
		static Internal Read(ParserContext context, Element element)
		{
			ArgumentCheck.notNull(context, "context");
			ArgumentCheck.notNull(element, "element");
			

			EndType endType;
			// The tag name is matched without regard to case, so "Source" and "SOURCE" are both
			// accepted as a source end.
			if ("source".equalsIgnoreCase(element.getTagName()))
				endType = EndType.Source;
			else if ("target".equalsIgnoreCase(element.getTagName()))
				endType = EndType.Target;
			else
			{
				context.AddError(ErrorCode.UnexpectedXmlElement, SchemaErrorSeverity.Warning,
						String.format("Unknown relationship end type '%s'", element.getTagName()));
				return null;
			}

			String entityTypeName = explicitAttribute(element, "entity", null);
			if (entityTypeName == null)
				context.MissingAttribute(element, "entity");

			String propertyName = explicitAttribute(element, "propertyName", null);
			if (propertyName == null)
				context.MissingAttribute(element, "propertyName");

			// Both attributes are checked before this return, so an element missing both gets two
			// MissingAttribute reports rather than one.
			if (entityTypeName == null || propertyName == null)
				return null;


			String propertyDisplayName = attribute(element, "displayName", null);
			boolean groupBy = getBool(element, "groupBy", false);
			boolean filterBy = getBool(element, "filterBy", false);
			
			
			MetadataCollection metaData = new MetadataCollection();
			// notMetadataAttributes holds the attribute names read above, plus cardinality.
			MetadataCollection.readMetadataAttributes(element, metaData, notMetadataAttributes);
			
			
			// Each primaryKeyMapping child element is parsed through
			// PrimaryKeyMappingElement.Internal.Read, with the same context, and the results are
			// collected in document order.
			List<PrimaryKeyMappingElement.Internal> keyMappings = IterableUtils.toList(IterableUtils.select(XmlUtils.getElements(
					element, "primaryKeyMapping"), new Func<Element, PrimaryKeyMappingElement.Internal>() {

				@Override
				public PrimaryKeyMappingElement.Internal process(Element item)
				{
					return PrimaryKeyMappingElement.Internal.Read(context, item);
				}
			}));

			// Only a source end must have mappings, and a target end with none is accepted. Even
			// when this error is reported, the Internal is still built and returned.
			if (endType == EndType.Source && keyMappings.size() == 0)
			{
				context.AddError(ErrorCode.MissingElement, SchemaErrorSeverity.Error,
						"No primary key mappings specified on the source element " +
						"of the relationship");
			}

			Internal result = SchemaElementInternalFactory.RelationshipEnd(endType, entityTypeName, propertyName, propertyDisplayName,
					keyMappings, groupBy, filterBy, metaData);

			return result;
		}
	}
	

	/**
	 * Set only by resolve. It stays null before resolve, and also when an end of type None names
	 * an unknown entity.
	 */
	private EntityType _entityType;
	
	/**
	 * Built on the first call to getPrimaryKeyMappings and reused afterwards.
	 */
	private SchemaElementDictionary<PrimaryKeyMappingElement> _primaryKeyMappings;

	RelationshipEnd(Relationship parent, Internal internalElement)
	{
		super(parent, internalElement);
	}

	@Override
	public Relationship getRelationship()
	{
		// Returns null when the parent is some other kind of schema element.
		return getParent() instanceof Relationship ? (Relationship) getParent() : null;
	}

	@Override
	public String getPropertyName()
	{
		return getInternalRelationshipEnd().getPropertyName();
	}

	@Override
	public String getPropertyDisplayName()
	{
		return getInternalRelationshipEnd().getPropertyDisplayName();
	}

	@Override
	public boolean getGroupBy() 
	{ 
		return getInternalRelationshipEnd().getGroupBy(); 
	}

	@Override
	public boolean getFilterBy() 
	{ 
		return getInternalRelationshipEnd().getFilterBy(); 
	}		

	@Override
	public EndType getEndType()
	{
		return getInternalRelationshipEnd().getEndType();
	}

	@Override
	public EntityType getEntityType()
	{
		return _entityType;
	}

	@Override
	public String getEntityTypeName()
	{
		return getInternalRelationshipEnd().getEntityTypeName();
	}

	public MetadataCollection getMetaData()
	{
		return getInternalRelationshipEnd().getMetaData();
	}
	
	/**
	 * The double-brace initializer makes an anonymous HashSet subclass that is filled once, when
	 * the class loads.
	 */
	private static final Set<String> notMetadataAttributes = new HashSet<String>() {
		{
			add("entity");
			add("propertyName");
			add("cardinality");
			add("displayName");
			add("groupBy");
			add("filterBy");
		}
	};
	
	@Override
	public ISchemaElementDictionary<PrimaryKeyMappingElement> getPrimaryKeyMappings()
	{
		// The first call wraps each internal mapping with this end as its parent, and later calls
		// return that same dictionary. Nothing here synchronizes concurrent first calls.
		if (_primaryKeyMappings == null)
		{
			List<PrimaryKeyMappingElement> pkmes = new ArrayList<PrimaryKeyMappingElement>();
			for (PrimaryKeyMappingElement.Internal pkme : getInternalRelationshipEnd().getPrimaryKeyMappings())
			{
				pkmes.add(pkme.getOuterSchemaElement(this));
			}
			_primaryKeyMappings = new SchemaElementDictionary<PrimaryKeyMappingElement>(pkmes);
		}
		
		return _primaryKeyMappings;
	}

	@Override
	public <TResult> TResult accept(SchemaElementVisitor<TResult> visitor)
	{
		return visitor.Visit(this);
	}

	@Override
	public void resolve(ResolveContext context)
	{
		// For EndType.None, an unknown entity is only reported as an error and its mappings are
		// not resolved. For source and target ends, an unknown entity throws instead.
		if (getEndType() == EndType.None)
		{
			EntityType entity = context.getSchema().getEntity(getEntityTypeName());
			if (entity == null)
				context.AddError(ErrorCode.UnknownType, SchemaErrorSeverity.Error,
						Errors.UnknownType(getEntityTypeName()));
			_entityType = entity;	
		}
		else
		{
			_entityType = context.getSchema().getEntity(getEntityTypeName());
			if (_entityType == null)
			{
				// With identity R, end Source and entity Order, the message reads "Relationship R
				// references unknown source entity type Order."
				throw new EntitySchemaException(String.format(
						"Relationship %s references unknown %s entity type %s.",
						getParent().getIdentity(), getEndType().toString().toLowerCase(),
						getEntityTypeName()));
			}
			
			// Mappings are resolved only after _entityType is set, so a mapping's resolve runs
			// when this end already knows its entity type.
			for (PrimaryKeyMappingElement fk : getPrimaryKeyMappings())
				fk.resolve(context);
		}
	}

	RelationshipEnd.Internal getInternalRelationshipEnd()
	{
		return (RelationshipEnd.Internal) getInternalElement();
	}
}
