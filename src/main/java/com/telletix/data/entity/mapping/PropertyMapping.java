/*
 * Maps one conceptual property, taken from the XML "source" attribute and kept as the identity, to
 * one storage column taken from "destination", optionally with a transform. Internal holds the
 * parsed values and is built by Read. getOuterSchemaElement wraps it under a parent, which must be
 * a MappingFragment for resolve to work. resolve warns when the column is absent from the
 * fragment's resolved storage entity, then resolves the transform.
 */
package com.telletix.data.entity.mapping;

import com.telletix.data.InvalidOperationException;
import com.telletix.data.entity.ErrorCode;
import com.telletix.data.entity.SchemaErrorSeverity;
import com.telletix.data.entity.schemamodel.ParserContext;
import com.telletix.data.entity.schemamodel.ResolveContext;
import com.telletix.data.entity.schemamodel.SchemaElement;
import com.telletix.data.entity.schemamodel.SchemaElementVisitor;
import com.telletix.data.util.ArgumentCheck;

import org.w3c.dom.Element;

public class PropertyMapping
    extends SchemaElement
    implements IPropertyMapping
{
    /**
     * Cached transform wrapper, created on the first getTransform call that finds a parsed
     * transform.
     */
    private TransformElement _transform;

    public PropertyMapping(SchemaElement parent, Internal internalElement)
    {
        super(parent, internalElement);
    }

    public String getProperty()
    {
        return getInternalPropertyMapping().getProperty();
    }

    public String getColumn()
    {
        return getInternalPropertyMapping().getColumn();
    }

    public TransformElement getTransform()
    {
        // When there is no parsed transform this stays null, and the check repeats on each call.
        if (_transform == null && getInternalPropertyMapping().getTransform() != null)
            _transform = getInternalPropertyMapping().getTransform().getOuterSchemaElement(this);
        return _transform;
    }
    
    @Override
    public String toString()
    {
        return String.format("%s : %s", getProperty(), getColumn());
    }

    public void resolve(ResolveContext context)
    {
        // Check if column mapped correctly
        MappingFragment frag = ((getParent() instanceof MappingFragment) ? (MappingFragment)getParent() : null);

        if (frag == null)
            throw new InvalidOperationException("PropertyMapping does not have a valid parent");

        // No column check happens while the fragment's storage entity is unresolved or unknown.
        if (frag.getStorageEntityType() != null)
        {
            if (!frag.getStorageEntityType().getProperties().containsKey(getColumn()))
            {
                // Report warning
                SchemaElement grandParent = frag.getParent().getParent();

                if (grandParent instanceof EntityTypeMapping)
                {
                    EntityTypeMapping mapping = (EntityTypeMapping)grandParent;
                    
                    String msg = String.format(
                        "Column '%s' does not exist for storage type '%s' in mapping between '%s' and '%s'",
                        getColumn(), 
                        frag.getStorageEntityName(),
                        mapping.getEntityTypeName(),
                        frag.getStorageEntityName());
                    // Warning severity, so an unknown column does not count as a schema error.
                    context.AddError(ErrorCode.InvalidMapping, SchemaErrorSeverity.Warning, msg);
                }
            }
        }
        if (getTransform() != null)
        {
            // The getTransform call above has just filled _transform, so the field is non-null
            // here.
            _transform.resolve(context);
        }
    }
    public <TResult> TResult accept(SchemaElementVisitor<TResult> visitor)
    {
        return visitor.Visit(this);
    }

    public Internal getInternalPropertyMapping()
    {
        return (Internal) getInternalElement();
    }
    
 	public static class Internal extends SchemaElement.Internal<PropertyMapping>
	{
	    /**
	     * Storage column name; the constructor rejects null or empty values.
	     */
	    private final String _column;
	    private TransformElement.Internal _transform;

	    public Internal(String property, String column)
	    {
	        super(property);
	        ArgumentCheck.notNullOrEmpty(column, "column");
	        _column = column;
	    }

	    /**
	     * Hashes only the column and the transform, matching equals. The property name is left
	     * out, so two mappings of different properties to the same column with no transform are
	     * equal and hash alike.
	     */
	    @Override
	    public int hashCode() 
	    {
	    	final int prime = 31;
	    	int result = 1;
	    	result = prime * result + ((_column == null) ? 0 : _column.hashCode());
	    	result = prime * result + ((_transform == null) ? 0 : _transform.hashCode());
	    	return result;
	    }

	    @Override
	    public boolean equals(Object obj) 
	    {
	    	if (this == obj)
	    		return true;
	    	if (obj == null)
	    		return false;
	    	if (!(obj instanceof Internal))
	    		return false;
	    	Internal other = (Internal) obj;
	    	if (_column == null) 
	    	{
	    		if (other._column != null)
	    			return false;
	    	} else if (!_column.equals(other._column))
	    		return false;
	    	if (_transform == null) 
	    	{
	    		if (other._transform != null)
	    			return false;
	    	} else if (!_transform.equals(other._transform))
	    		return false;
	    	return true;
	    }
	    
	    /**
	     * The transform may be null, which is what Read passes when there is no transform child
	     * element.
	     */
	    public Internal(String property, String column, TransformElement.Internal transform)
	    {
	        this(property, column);
	        _transform = transform;
	    }

	    public String getProperty()
	    {
	        return getIdentity();
	    }

	    public String getColumn()
	    {
	        return _column;
	    }

	    public TransformElement.Internal getTransform()
	    {
	        return _transform;
	    }
	    
	    @Override
		public String toString() 
	    {
	    	return String.format("%s : %s", getIdentity(), _column);
		}
	
	    public PropertyMapping getOuterSchemaElement(SchemaElement parent)
	    {
	        return new PropertyMapping(parent, this);
	    }

	    /**
	     * Both missing attributes are reported before the null return, so a mapping missing source
	     * and destination yields two reports. A nested "transform" element, when present, is
	     * parsed only if both attributes exist.
	     */
	    public static Internal Read(ParserContext context, Element element)
	    {
	        ArgumentCheck.notNull(context, "context");
	        ArgumentCheck.notNull(element, "element");

	        String source = explicitAttribute(element, "source", null);
	        if (source == null)
	            context.MissingAttribute(element, "source");

	        String destination = explicitAttribute(element, "destination", null);
	        if (destination == null)
	            context.MissingAttribute(element, "destination");

	        if (source != null && destination != null)
	        {
	            TransformElement.Internal transform = null;
	            Element transformElement = getElement(element, "transform");

	            if (transformElement != null)
	                transform = TransformElement.Internal.read(context, transformElement);
	            return new Internal(source, destination, transform);
	        }
	        return null;
	    }        
	}
}
