/*
 * Models one mapping fragment of a relationship partition as two linked objects: an internal form
 * parsed from XML and an outer schema element that wraps it. InternalRelationshipMapping.read
 * takes the "storage" attribute and the "propertyMapping" and "relatedStorage" child elements.
 * getOuterSchemaElement then wraps the parsed form in a RelationshipMappingFragment whose parent
 * is a RelationshipPartition. The outer fragment builds its related-storage lookup from the
 * internal list, and during resolve it checks each entry against the schema's storage entities.
 */
package com.telletix.data.entity.mapping;

import com.telletix.data.entity.ErrorCode;
import com.telletix.data.entity.SchemaErrorSeverity;
import com.telletix.data.entity.schemamodel.ISchemaElementLookup;
import com.telletix.data.entity.schemamodel.ParserContext;
import com.telletix.data.entity.schemamodel.ResolveContext;
import com.telletix.data.entity.schemamodel.SchemaElement;
import com.telletix.data.entity.schemamodel.SchemaElementDictionary;
import com.telletix.data.entity.schemamodel.SchemaElementVisitor;
import com.telletix.data.entity.schemamodel.SchemaElementListInternal;
import com.telletix.data.entity.schemamodel.StorageElement;
import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.util.XmlUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

public class RelationshipMappingFragment extends MappingFragment implements IRelationshipMappingFragment {

	/**
	 * Constructor.
	 * 
	 * @param parent Partition to which the fragment belongs.
	 * @param internalElement Internal element
	 */
	public RelationshipMappingFragment(RelationshipPartition parent, Internal internalElement) {
		super(parent, internalElement);
	}

	private ISchemaElementLookup<RelatedStorageElement> relatedStorages ;  

	/** List of related storages for relationship mapping fragment. */
	@SuppressWarnings("all")
    public ISchemaElementLookup<RelatedStorageElement> getRelatedStorages()
	{
		// The lookup is built on the first call and cached, so later calls return the same outer
		// elements instead of wrapping the internals again.
		if (relatedStorages == null)
		{
			List<RelatedStorageElement> elements = new ArrayList<RelatedStorageElement>();
			for (RelatedStorageElement.Internal r : getInternalRelationshipMappingElement().getRelatedStorageElements())
			{
				// Each internal element is wrapped with this fragment as its parent.
				elements.add(r.getOuterSchemaElement(this));
			}
			relatedStorages = new SchemaElementDictionary<RelatedStorageElement>(elements);
		}
		return relatedStorages;
	}

	/// <inheritdoc/>
	public void resolve(ResolveContext context)
	{
		// Base resolution runs first, and only then are the related storages checked.
		super.resolve(context);

		for (RelatedStorageElement relatedStorage : getRelatedStorages())
		{
			StorageElement storageEntity = context.getSchema().getStorageEntity(relatedStorage.getIdentity());
			// A missing entity is recorded as an UnknownType error instead of thrown, so the loop
			// goes on and reports every unknown related storage, not just the first.
			if (storageEntity == null)
			{
				String msg = String.format("Storage entity '%s' not found", relatedStorage.getIdentity());
				context.AddError(ErrorCode.UnknownType, SchemaErrorSeverity.Error, msg);
			}
		}
	}

	/**
	 * The cast fails with ClassCastException if the fragment was built with a different Internal
	 * subclass.
	 */
	public InternalRelationshipMapping getInternalRelationshipMappingElement() { return (InternalRelationshipMapping)getInternalElement(); }

	@Override
	public <TResult> TResult accept(SchemaElementVisitor<TResult> visitor) {
		return visitor.Visit(this);
	}
	
	/// <summary>
	/// Internal representation of a relationship schema.
	/// </summary>
	public static class InternalRelationshipMapping extends Internal {

		/** The related stroge element internals. */ 
		private final SchemaElementListInternal<RelatedStorageElement.Internal> _relatedStorageElements;


		public InternalRelationshipMapping(String storageName, Iterable<PropertyMapping.Internal> propertyMappings,
				Iterable<RelatedStorageElement.Internal> relatedStorageElements) {
			// Relationship fragments have no argument mappings or entity type conditions, so the
			// base constructor gets empty lists for both.
			super(storageName, propertyMappings, Collections.<ArgumentMapping.Internal> emptyList() , Collections.<EntityTypeConditionElement.Internal> emptyList() );
			_relatedStorageElements = new SchemaElementListInternal<RelatedStorageElement.Internal>(relatedStorageElements);
		}

		/// <inheritdoc/>
		@SuppressWarnings("all")
        public SchemaElementListInternal<RelatedStorageElement.Internal> getRelatedStorageElements()
		{
			return _relatedStorageElements;
		}

		/// <inheritdoc/>
		public MappingFragment getOuterSchemaElement(SchemaElement parent) {
			// The parent must be a RelationshipPartition, or the cast throws.
			return new RelationshipMappingFragment((RelationshipPartition)parent, this);
		}
		
		public static InternalRelationshipMapping read(ParserContext context, Element element) {
			ArgumentCheck.notNull(context, "context");
			ArgumentCheck.notNull(element, "element");
			
			String storageName = explicitAttribute(element, "storage", null);
			if (storageName == null)
			{
				// The missing attribute is reported but parsing continues with a null storage
				// name, so errors in the child elements are still collected.
				context.MissingAttribute(element, "storage");
			}
			
			List<PropertyMapping.Internal> propertyMappings = new ArrayList<PropertyMapping.Internal>();
			for (Element p : XmlUtils.getElements(element, "propertyMapping"))
			{
				propertyMappings.add(PropertyMapping.Internal.Read(context, p));
			}

            List<RelatedStorageElement.Internal> relatedStorage = new ArrayList<RelatedStorageElement.Internal>();

			// Related storages are kept in document order, which is also the order in which
			// resolve later checks them.
			for (Element p : XmlUtils.getElements(element, "relatedStorage"))
			{
				relatedStorage.add(RelatedStorageElement.Internal.Read(context, p));
			}
			return new InternalRelationshipMapping(storageName, propertyMappings, relatedStorage);
		}
		
		
	}

	
}
