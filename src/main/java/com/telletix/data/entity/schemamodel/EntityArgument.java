package com.telletix.data.entity.schemamodel;

import com.telletix.data.util.ArgumentCheck;

import org.w3c.dom.Element;

public class EntityArgument extends SchemaElement implements IEntityArgument {

    /**
     * The argument type.
     * @return argument type 
     */
    public String getArgumentType() { 
        return getInternalArgumentElement().getArgumentType();
    }

    /**
     *  Constructor.
     * @param parent Schema parent element
     * @param internalElement Element node from XML mapping file 
     */
    public EntityArgument(SchemaElement parent, Internal internalElement) {
        super(parent, internalElement);
    }
    
    EntityArgument.Internal getInternalArgumentElement() { return (EntityArgument.Internal)getInternalElement(); }
    
    @Override
    public <TResult> TResult accept(SchemaElementVisitor<TResult> visitor) {
        return visitor.Visit(this);
    }
    
    public static class Internal extends SchemaElement.Internal<EntityArgument> {
        private final String _argumentType;
        
     // <summary>
        /// Initializes a new instance of the <see cref="EntityArgument"/> class.
        /// </summary>
        /// <param name="name">The argument name.</param>
        /// <param name="argumentType">Type of the argument.</param>
        public Internal(String name, String argumentType) {
            super(name);
            ArgumentCheck.notNullOrEmpty(argumentType, "argumentType");

            _argumentType = argumentType;
        }
        
        /// <summary>
        /// Gets the type of the argument.
        /// </summary>
        /// <value>The type of the argument.</value>
        public String getArgumentType() {
            return _argumentType;
        }

        /// <inheritdoc/>
        public EntityArgument getOuterSchemaElement(SchemaElement parent) {
            return new EntityArgument(parent, this);
        }
        
        static EntityArgument.Internal Read(ParserContext context, Element element) {
            ArgumentCheck.notNull(context, "context");
            ArgumentCheck.notNull(element, "element");

            verifyElement(element, "argument");

            String name = explicitAttribute(element, "name", null);
            if (name == null)
            {
                context.MissingAttribute(element, "name");
                return null;
            }

            String type = explicitAttribute(element, "type", null);
            if (type == null)
            {
                context.MissingAttribute(element, "type");
                return null;
            }

            return new EntityArgument.Internal(name, type);
        }
    }

}
