/*
 * Describes a schema function by name, type name, return type name, an optional inverse and a
 * pass-through flag. Internal holds these values and is created either directly or by read, which
 * parses a function XML element, reports absent required attributes to the parser context and
 * builds the Internal through SchemaElementInternalFactory. The outer FunctionElement binds an
 * Internal to a parent element and answers each getter by delegating to it. accept dispatches the
 * element to the visitor's Visit overload.
 */
package com.telletix.data.entity.schemamodel;

import com.telletix.data.util.ArgumentCheck;

import org.w3c.dom.Element;

class FunctionElement extends SchemaElement implements IFunctionElement {
    static class Internal extends SchemaElement.Internal<FunctionElement> {

        private final String  _returnType;

        private final boolean _supportsPassThrough;

        /**
         * Optional: read passes null when the inverse attribute is absent, and the constructor
         * does not check it.
         */
        private final String  _inverse;

        private final String  _typeName;

        String getReturnType() {
            return _returnType;
        }

        public boolean supportsPassThrough() {
            return _supportsPassThrough;
        }

        public String getTypeName() {
            return _typeName;
        }

        public String getInverse() {
            return _inverse;
        }

        Internal(final String name, final String typeName,
                 final String returnType, final boolean supportsPassThrough,
                 final String inverse) {
            super(name);
            // Name, type name and return type must each be non-null and non-empty, while inverse
            // is left unchecked and may be null.
            ArgumentCheck.notNullOrEmpty(name, "name");
            ArgumentCheck.notNullOrEmpty(typeName, "typeName");
            ArgumentCheck.notNullOrEmpty(returnType, "returnType");

            _typeName = typeName;
            _returnType = returnType;
            _supportsPassThrough = supportsPassThrough;
            _inverse = inverse;
        }

        @Override
        public FunctionElement getOuterSchemaElement(final SchemaElement parent) {
            return new FunctionElement(parent, this);
        }

        static FunctionElement.Internal read(final ParserContext context,
                final Element element) {
            ArgumentCheck.notNull(context, "context");
            ArgumentCheck.notNull(element, "element");
            // The element is checked against the function tag name before any attribute is read.
            verifyElement(element, "function");

            // Each required attribute gets its own null check and its own MissingAttribute call
            // naming the absent attribute.
            final String name = explicitAttribute(element, "name", null);
            if (name == null)
                context.MissingAttribute(element, "name");

            final String typeName = explicitAttribute(element, "type", null);
            if (typeName == null)
                context.MissingAttribute(element, "type");

            final String returnTypeName = explicitAttribute(element,
                    "returnType", null);
            if (returnTypeName == null)
                context.MissingAttribute(element, "returnType");

            // Pass-through defaults to false when the attribute is absent.
            final boolean supportsPassthrough = getBool(element,
                    "supportsPassthrough", false);

            // Read with attribute rather than explicitAttribute and allowed to stay null, since
            // inverse is optional.
            final String inverse = attribute(element, "inverse", null);

            // Returns null instead of building whenever any required value is missing, so the
            // factory never receives a null name, type or return type. For example, an element
            // with name and type but no returnType gets one MissingAttribute call and yields null.
            if (name != null && typeName != null && returnTypeName != null) {
                return SchemaElementInternalFactory.FunctionElement(name,
                        typeName, returnTypeName, supportsPassthrough, inverse);
            } else {
                return null;
            }
        }
    }

    FunctionElement(final SchemaElement parent,
            final FunctionElement.Internal internalElement) {
        super(parent, internalElement);
    }

    @Override
    public <TResult> TResult accept(
            final SchemaElementVisitor<TResult> visitor) {
        return visitor.Visit(this);
    }

    @Override
    public String getInverse() {
        return getInternalFunctionElement().getInverse();
    }

    @Override
    public String getReturnTypeName() {
        return getInternalFunctionElement().getReturnType();
    }

    @Override
    public String getTypeName() {
        return getInternalFunctionElement().getTypeName();
    }

    FunctionElement.Internal getInternalFunctionElement() {
        return (Internal) getInternalElement();
    }

    @Override
    public boolean supportsPassthrough() {
        return getInternalFunctionElement().supportsPassThrough();
    }

}
