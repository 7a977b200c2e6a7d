/*
 * Reads a DOM element into an inner Internal record that holds the element's storage name, then
 * wraps that record in an outer schema element bound to a parent. Read builds the Internal from
 * the storage attribute, and getOuterSchemaElement creates the outer RelatedStorageElement from
 * it. The outer element passes itself to visitors, and it casts its internal element back to
 * Internal.
 */
package com.telletix.data.entity.mapping;

import com.telletix.data.entity.schemamodel.ParserContext;
import com.telletix.data.entity.schemamodel.SchemaElement;
import com.telletix.data.entity.schemamodel.SchemaElementVisitor;
import com.telletix.data.util.ArgumentCheck;

import org.w3c.dom.Element;

public class RelatedStorageElement extends SchemaElement implements IRelatedStorageElement
{
    public RelatedStorageElement(SchemaElement parent, InternalBase internalElement)
    {
        super(parent, internalElement);
    }

    public <TResult> TResult accept(SchemaElementVisitor<TResult> visitor)
    {
        return visitor.Visit(this);
    }

    public Internal getInternalRelatedStorageElement()
    {
        return (Internal) getInternalElement();
    }
    
 	public static class Internal extends SchemaElement.Internal<RelatedStorageElement>
	{
	    public Internal(String storageName)
	    {
	        super(storageName);
	    }

	    public RelatedStorageElement getOuterSchemaElement(SchemaElement parent)
	    {
	        return new RelatedStorageElement(parent, this);
	    }

	    static Internal Read(ParserContext context, Element element)
	    {
	        ArgumentCheck.notNull(context, "context");
	        ArgumentCheck.notNull(element, "element");

	        String storageName = explicitAttribute(element, "storage", null);
	        // When no storage value is found, the missing attribute is reported to the context and
	        // Read returns null. Callers of Read must therefore handle a null result.
	        if (storageName == null)
	        {
	            context.MissingAttribute(element, "storage");
	            return null;
	        }
	        return new Internal(storageName);
	    }        
	}
}
