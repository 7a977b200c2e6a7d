/*
 * Maps a named relationship, as an EntityTypeMapping of MappingType.Relationship. Internal.read
 * accepts two XML layouts. In one, mappingFragment elements appear directly and are wrapped into a
 * single partition; in the other, the content is a list of relationshipPartition elements. resolve
 * looks up the relationship in the schema by name and reports an error when the name is empty or
 * unknown. It then resolves every partition, and a flag makes a second resolve call throw.
 */
package com.telletix.data.entity.mapping;

import com.telletix.data.InvalidOperationException;
import com.telletix.data.entity.ErrorCode;
import com.telletix.data.entity.SchemaErrorSeverity;
import com.telletix.data.entity.schemamodel.ParserContext;
import com.telletix.data.entity.schemamodel.Relationship;
import com.telletix.data.entity.schemamodel.ResolveContext;
import com.telletix.data.entity.schemamodel.SchemaElement;
import com.telletix.data.entity.schemamodel.SchemaElementVisitor;
import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.util.Enumerable;
import com.telletix.data.util.IterableUtils;
import com.telletix.data.util.XElementUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RelationshipMapping
    extends EntityTypeMapping
    implements IRelationshipMapping
{
    /**
     * Set by resolve; null when the name is empty or the schema has no such relationship.
     */
    private Relationship _relationship;

    public RelationshipMapping(SchemaElement parent, Internal internalElement)
    {
        super(parent, internalElement, MappingType.Relationship);
    }

    public String getRelationshipName()
    {
        return getInternalRelationshipMapping().getIdentity();
    }

    public Relationship getRelationship()
    {
        return _relationship;
    }

    public void resolve(ResolveContext context)
    {
        // _resolved is inherited and set only at the end of this method, so a second call throws
        // even if the first call reported errors.
        if (_resolved)
            throw new InvalidOperationException("Cannot call Resolve method multiple times.");

        // An empty or null name is reported and skips the lookup, but the partitions are still
        // resolved below.
        if (StringUtils.isEmpty(getIdentity()))
        {
            context.AddError(ErrorCode.InvalidName, SchemaErrorSeverity.Error, "No relationship specified for <relationshipMapping> element");
        }
        else
        {
            _relationship = context.getSchema().getRelationship(getIdentity());
            if (_relationship == null)
            {
                String msg = String.format("Relationship '%s' not found", getIdentity());
                context.AddError(ErrorCode.UnknownType,
                    SchemaErrorSeverity.Error,
                    msg);            
            }
        }

        // Partitions resolve whether or not the relationship was found.
        for (EntityMappingPartition item : getPartitions())
            item.resolve(context);
        _resolved = true;
    }

    public Internal getInternalRelationshipMapping()
    {
        return (Internal) getInternalElement();
    }

    @Override
    public <TResult> TResult accept(SchemaElementVisitor<TResult> visitor)
    {
        return visitor.Visit(this);
    }
    
 	public static class Internal extends InternalEntityTypeMapping
	{
	    public Internal(String relationshipName, Iterable<RelationshipPartition.InternalRelationshipPartition> partitions)
	    {
	        super(relationshipName, partitions);
	    }

	    public Iterable<RelationshipPartition.InternalRelationshipPartition> getRelationshipPartitions()
	    {
	        // The base stores partitions under a wider type. The constructor accepts only
	        // InternalRelationshipPartition, so the cast holds for instances built here.
	        return IterableUtils.<RelationshipPartition.InternalRelationshipPartition>cast(getPartitions());
	    }

	    public RelationshipMapping getOuterSchemaElement(SchemaElement parent)
	    {
	        return new RelationshipMapping(parent, this);
	    }

	    /**
	     * A missing "relationship" attribute is reported, but parsing continues with a null name,
	     * which resolve later reports as no relationship specified.
	     */
	    public static Internal read(ParserContext context, Element element)
	    {
	        ArgumentCheck.notNull(context, "context");
	        ArgumentCheck.notNull(element, "element");

	        String relationshipName = explicitAttribute(element, "relationship", null);
	        if (relationshipName == null)
	            context.MissingAttribute(element, "relationship");

	        // Check if the first child is a mappingFragment element
	        Enumerable<Element> children = XElementUtils.getElements(element);
	        // Only the first child element picks the layout. For example, a relationshipPartition
	        // first and a mappingFragment second takes the partition path.
	        if (children.any() && children.first().getTagName().equals("mappingFragment"))
	        {
	            //Support mapping fragment without wrapping partition
		        NodeList mfElements = element.getElementsByTagName("mappingFragment");
	        	List<RelationshipMappingFragment.InternalRelationshipMapping> fragments = new ArrayList<RelationshipMappingFragment.InternalRelationshipMapping>(mfElements.getLength());
	        	
	        	for (int i = 0; i < mfElements.getLength(); i++) {
	        		RelationshipMappingFragment.InternalRelationshipMapping mf = RelationshipMappingFragment.InternalRelationshipMapping.read(context, (Element)mfElements.item(i));
			        fragments.add(mf);
			    }		        
		        RelationshipPartition.InternalRelationshipPartition partition = new RelationshipPartition.InternalRelationshipPartition(fragments);
		        // All fragments go into one partition, so this layout always produces exactly one
		        // partition.
		        return new Internal(relationshipName, Arrays.asList(partition));
	        }
	        else
	        {
	            ArrayList<RelationshipPartition.InternalRelationshipPartition> partitions = new ArrayList<RelationshipPartition.InternalRelationshipPartition>();
	            // This also matches relationshipPartition elements at any depth, and zero matches
	            // gives an empty partition list.
	            NodeList partitionElements = element.getElementsByTagName("relationshipPartition");
	            for (int i = 0; i < partitionElements.getLength(); i++)
		        {
	                Node p = partitionElements.item(i);
	                partitions.add(RelationshipPartition.InternalRelationshipPartition.Read(context, (Element)p));
		        }
	            return new Internal(relationshipName, partitions);
	        }
	    }
	}
}
