package com.telletix.data.entity.mapping;

import com.telletix.data.entity.schemamodel.ParserContext;
import com.telletix.data.entity.schemamodel.ResolveContext;
import com.telletix.data.entity.schemamodel.SchemaElement;
import com.telletix.data.entity.schemamodel.SchemaElementVisitor;
import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.util.IterableUtils;
import com.telletix.data.util.XmlUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class RelationshipPartition extends EntityMappingPartition implements IRelationshipPartition {

	/**
	 * Constructor.
	 * 
	 * @param parent Schema parent element
	 * @param internalElement Internal element
	 */
	public RelationshipPartition(SchemaElement parent, Internal internalElement) {
		super(parent, internalElement);
	}
	
	private final List<String> storageNames = new ArrayList<String>();


	public Iterable<String> getRelatedStorageNames() { return storageNames;  }
	
	/// <inheritdoc/>
	public void resolve(ResolveContext context)
	{
		super.resolve(context);
		
		for (MappingFragment m : getMappingFragments())
		{
			m.resolve(context);
			for (SchemaElement r : ((RelationshipMappingFragment)m).getRelatedStorages())
			{
				storageNames.add(r.getIdentity());
			}
		}
	}
	
	public InternalRelationshipPartition getInternalRelationshipPartitionElement() { return (InternalRelationshipPartition)getInternalElement(); }

	@Override
	public <TResult> TResult accept(SchemaElementVisitor<TResult> visitor) {
		return visitor.Visit(this);
	}

	/// <summary>
	/// Internal representation of a run time model.
	/// </summary>
	public static class InternalRelationshipPartition extends Internal
	{
		/**
		 * Constructor.
		 * @param fragments Mapping fragments
		 */
		public InternalRelationshipPartition(Iterable<RelationshipMappingFragment.InternalRelationshipMapping> fragments)
		{
			super(fragments);
		}

		/**
		 * Relationship Mapping fragments
		 * @return List of RelationshipPartition mapping fragments within the relationship partition
		 */
		public Iterable<RelationshipMappingFragment.InternalRelationshipMapping> getRelationshipFragments()
		{
		   return IterableUtils.cast(getFragments());
		}

		 /**
	     * Get new simple schema element as outerclass for this internal
	     * @param parent schema parent of the element
	     * @return new SchemaElement containing this internal
	     */
		public EntityMappingPartition getOuterSchemaElement(SchemaElement parent)
		{
			return new RelationshipPartition(parent, this);
		}
		
		public static InternalRelationshipPartition Read(ParserContext context, Element element) {

            ArgumentCheck.notNull(context, "context");
            ArgumentCheck.notNull(element, "element");

            List<RelationshipMappingFragment.InternalRelationshipMapping> fragments = new ArrayList<RelationshipMappingFragment.InternalRelationshipMapping>();
            for (Element f : XmlUtils.getElements(element, "mappingFragment")) {
                fragments.add(RelationshipMappingFragment.InternalRelationshipMapping.read(context, f));
            }


            // construct entity partition mapping
            return new InternalRelationshipPartition(fragments);
        }
	}
}
