/*
 * Represents a mapping transform that names a function. Internal.read parses an XML element into
 * an Internal whose name is the required function attribute. getOuterSchemaElement wraps that
 * Internal in a TransformElement tied to a parent element. The outer element exposes the function
 * name and dispatches visitors to itself.
 */
package com.telletix.data.entity.mapping;

import com.telletix.data.entity.schemamodel.ParserContext;
import com.telletix.data.entity.schemamodel.SchemaElement;
import com.telletix.data.entity.schemamodel.SchemaElementVisitor;
import com.telletix.data.util.ArgumentCheck;

import org.w3c.dom.Element;

public class TransformElement extends SchemaElement implements ITransformElement 
{

    /**
     * Constructor.
     * 
     * @param parent Schema parent element
     * @param internalElement Internal element
     */
    public TransformElement(SchemaElement parent, Internal internalElement) {
        super(parent, internalElement);
    }
    
    /// <summary>
    /// Gets the function name.
    /// </summary>
    public String getFunctionName()
    {
        // Returns the identity of the internal element, which read builds with the function
        // attribute value as its name.
        return getInternalTransformElement().getIdentity();
    }
    
    @Override
    public <TResult> TResult accept(SchemaElementVisitor<TResult> visitor) {
        return visitor.Visit(this);
    }

    Internal getInternalTransformElement() {
        // The cast holds because the only constructor takes a TransformElement.Internal and passes
        // it to the base class.
        return (TransformElement.Internal)getInternalElement();
    }
    /**
     * Internal representation of TransformElement.
     *
     */
    public static class Internal extends SchemaElement.Internal<TransformElement>
    {
        /** Internal constructor
         * @param name of element
         */
        public Internal(String name)
        {
            super(name);
        }
        
        /// <inheritdoc/>
        public TransformElement getOuterSchemaElement(SchemaElement parent)
        {
            // Builds a new wrapper on every call, so each parent gets its own TransformElement
            // sharing this one Internal.
            return new TransformElement(parent, this);
        }

        public static TransformElement.Internal read(ParserContext context, Element element) {
            
            ArgumentCheck.notNull(context, "context");
            ArgumentCheck.notNull(element, "element");


            // the function name is required
            String function = explicitAttribute(element, "function", null);
            // A missing function attribute is reported to the parser context and gives null
            // instead of an exception, so callers must handle a null result.
            if (function == null)
            {
                context.MissingAttribute(element, "function");
                return null;
            }

            return new TransformElement.Internal(function);
        }

    }
}
