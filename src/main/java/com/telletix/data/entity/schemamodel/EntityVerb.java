/*
 * Models one verb declared on an entity schema: the method it invokes, its code-behind, whether it
 * preserves references, and its access control. The nested Internal class reads a "verb" XML
 * element, reports missing attributes to the parser context, and keeps the parsed values. The
 * outer EntityVerb binds an Internal to a parent schema element and sends every getter back to it.
 * The access control wrapper is built on first use and cached.
 */
package com.telletix.data.entity.schemamodel;

import com.telletix.data.util.ArgumentCheck;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;

/**
 * An entity verb
 */
public class EntityVerb extends SchemaElement implements IEntityVerb {
    /**
     * Holds the parsed, parent-free data for a verb; getOuterSchemaElement turns it into an
     * EntityVerb attached to a given parent.
     */
    public static class Internal extends SchemaElement.Internal<EntityVerb> {

        private final String                  _methodName;

        private final String                  _codebehind;

        private final boolean                 _preserveRefs;

        private final AccessControl.Internal  _accessControl;

        /**
         * Sets preserveRefs to true, matching the default that Read applies when the attribute is
         * absent.
         */
        Internal(final String name, final String methodName,
                 final String codebehind,
                 final AccessControl.Internal accessControl,
                 final String displayName, final String description) {
            this(name, methodName, codebehind, true, accessControl,
                    displayName, description);
        }

        /**
         * methodName and codebehind are checked as non-null and non-empty through ArgumentCheck
         * before any field is assigned; accessControl is stored without a check.
         */
        Internal(final String name, final String methodName,
                 final String codebehind, final boolean preserveRefs,
                 final AccessControl.Internal accessControl,
                 final String displayName, final String description) {
            super(name, displayName, description);
            ArgumentCheck.notNullOrEmpty(methodName, "methodName");
            ArgumentCheck.notNullOrEmpty(codebehind, "codebehind");
            _methodName = methodName;
            _codebehind = codebehind;
            _preserveRefs = preserveRefs;
            _accessControl = accessControl;
        }

        public AccessControl.Internal getAccessControl() {
            return _accessControl;
        }

        public String getCodebehind() {
            return _codebehind;
        }

        public String getMethodName() {
            return _methodName;
        }

        public boolean getPreserveRefs() {
            return _preserveRefs;
        }

        @Override
        public EntityVerb getOuterSchemaElement(final SchemaElement parent) {
            return new EntityVerb(parent, this);
        }

        /**
         * Returns null rather than a half-built verb when the name is null or the method or
         * codebehind is empty; each problem is first reported to the context.
         */
        static EntityVerb.Internal Read(final ParserContext context,
                final Element element) {
            ArgumentCheck.notNull(context, "context");
            ArgumentCheck.notNull(element, "element");
            verifyElement(element, "verb");

            final String name = explicitAttribute(element, "name", null);
            if (StringUtils.isEmpty(name)) {
                context.MissingAttribute(element, "name");
            }
            if (name == null)
                return null;

            final String methodName = explicitAttribute(element, "method", null);
            if (StringUtils.isEmpty(methodName)) {
                context.MissingAttribute(element, "method");
            }
            final String codebehind = explicitAttribute(element, "codebehind",
                    null);
            if (StringUtils.isEmpty(codebehind)) {
                context.MissingAttribute(element, "codebehind");
            }
            // Both method and codebehind are checked and reported before this return, so one pass
            // lists every missing required attribute rather than only the first.
            if (StringUtils.isEmpty(methodName) || StringUtils.isEmpty(codebehind))
                return null;
            final String displayName = attribute(element, "displayName", "");
            final String description = attribute(element, "description", "");

            // Refs are preserved unless the attribute is explicitly "False"
            final String preserveRefs = attribute(element, "preserverefs", null);
            // Only the text "False" in any letter case turns preservation off: "FALSE" gives
            // false, while "no", "0" or an empty value give true.
            final boolean preserve = StringUtils.isEmpty(preserveRefs)
                    || !preserveRefs.equalsIgnoreCase("False");
            final AccessControl.Internal accessControl = AccessControl.Internal
                    .Read(context, getElement(element, "accessControl"));
            return new EntityVerb.Internal(name, methodName, codebehind,
                    preserve, accessControl, displayName, description);
        }
    }

    /**
     * Caches the access control wrapper bound to this verb; it stays null until getAccessControl
     * first runs.
     */
    private AccessControl _localAccessControl;

    EntityVerb(final SchemaElement parent, final Internal internalElement) {
        super(parent, internalElement);
    }

    /**
     * Gets the AccessControl element.
     */
    @Override
    public AccessControl getAccessControl() {
        // The wrapper is created once per EntityVerb, with this verb as its parent, and later
        // calls return the same instance.
        if (_localAccessControl == null) {
            _localAccessControl = getInternalEntityVerb().getAccessControl()
                    .getOuterSchemaElement(this);
        }
        return _localAccessControl;
    }

    /**
     * Gets whether a verb allows a caller to send unknown references.
     */
    @Override
    public boolean getPreserveRefs() {
        return getInternalEntityVerb().getPreserveRefs();
    }

    /**
     * Gets the name of the method called when the verb is invoked.
     */
    @Override
    public String getMethodName() {
        return getInternalEntityVerb().getMethodName();
    }

    /**
     * Gets the code behind.
     */
    @Override
    public String getCodeBehind() {
        return getInternalEntityVerb().getCodebehind();
    }

    /**
     * The cast matches the constructor, which only takes an Internal as the internal element.
     */
    public Internal getInternalEntityVerb() {
        return (Internal) getInternalElement();
    }

    @Override
    public <TResult> TResult accept(
            final SchemaElementVisitor<TResult> visitor) {
        // Double dispatch: the visitor's Visit overload for EntityVerb runs and its result is
        // passed back to the caller.
        return visitor.Visit(this);
    }
}
