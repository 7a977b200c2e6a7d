/*
 * Base for outer schema elements: each one keeps a parent link and takes its name, display name,
 * description and identity from an internal data object. InternalBase holds that data, fixes the
 * name at construction and offers static helpers that read DOM elements and attributes with
 * defaults. Internal<T> adds the factory method that builds the outer wrapper for a given parent.
 * accept dispatches to visitors, and resolve is a no-op hook that subclasses can override.
 */
package com.telletix.data.entity.schemamodel;

import com.telletix.data.ArgumentException;
import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.util.XmlUtils;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;

public abstract class SchemaElement implements ISchemaElement {
    private final InternalBase _internalElement;
    private final SchemaElement _parent;

    protected SchemaElement(SchemaElement parent, InternalBase internalElement) {
        // The internal element is required, while the parent may be null for a root.
        ArgumentCheck.notNull(internalElement, "internalElement");
        _parent = parent;
        _internalElement = internalElement;
    }

    public String getIdentity() {
        return getInternalElement().getIdentity();
    }

    /**
     * Full name is the same as identity at this level.
     */
    public String getFullName() {
        return getInternalElement().getIdentity();
    }

    public String getName() {
        return getInternalElement().getName();
    }

    public String getDisplayName() {
        return getInternalElement().getDisplayName();
    }

    public String getDescription() {
        return getInternalElement().getDescription();
    }

    public SchemaElement getParent() {
        return _parent;
    }

    protected InternalBase getInternalElement() {
        return _internalElement;
    }

    public abstract static class InternalBase {
        private final String _name;
        private String _displayName;
        private String _description;
        private SourcePositionInfo _sourcePositionInfo;

        /**
         * Leaves the name, display name and description all null, so the identity is null too;
         * SchemaElementDictionary then keeps such an element out of its key index.
         */
        protected InternalBase() {
            _name = null;
        }

        /**
         * The name must be non-empty. The description defaults to an empty string, while the
         * display name stays null.
         */
        protected InternalBase(String name) {
            ArgumentCheck.notNullOrEmpty(name, "name");
            _name = name;
            _description = "";
        }

        protected InternalBase(String name, String displayName) {
            this(name);
            _displayName = displayName;
        }

        protected InternalBase(String name, String displayName, String description) {
            this(name, displayName);
            // Overwrites the empty default and may set null.
            _description = description;
        }

        protected InternalBase(String name, String displayName, String description, SourcePositionInfo sourcePositionInfo) {

            this(name, displayName, description);
            _sourcePositionInfo = sourcePositionInfo;
        }

        /**
         * Identity defaults to the name.
         */
        public String getIdentity() {
            return getName();
        }

        String getName() {
            return _name;
        }

        String getDisplayName() {
            return _displayName;
        }

        String getDescription() {
            return _description;
        }

        SourcePositionInfo getSourcePositionInfo() {
            return _sourcePositionInfo;
        }

        protected static void verifyElement(Element element, String expectedLocalName) {
            // Compares the full tag name, which includes any namespace prefix.
            if (!element.getTagName().equals(expectedLocalName)) {
                throw new ArgumentException(String.format("Expected '%s' element, but received '%s' element", expectedLocalName, element.getTagName()));
            }
        }

        protected static boolean getBool(Element element, String attributeName, boolean defaultValue) {
            // DOM returns an empty string for a missing attribute, which counts as blank here.
            String value = element.getAttribute(attributeName);
            if (StringUtils.isBlank(value)) {
                return defaultValue;
            } else {
                // Any non-blank text other than "true" (in any case) yields false; for example
                // "yes" gives false, not the default.
                return Boolean.parseBoolean(value);
            }
        }

        protected static org.w3c.dom.Element getElement(Element element, String name) {
            return XmlUtils.getElements(element, name).firstOrDefault();
        }

        /**
         * A missing attribute reads as an empty string, and StringUtils.isWhitespace treats that
         * as whitespace, so both absent and whitespace-only values return the default.
         */
        protected static String explicitAttribute(Element element, String attributeName, String defaultValue) {
            String value = element.getAttribute(attributeName);
            if (StringUtils.isWhitespace(value)) return defaultValue;
            return value;
        }

        /**
         * Unlike explicitAttribute, an attribute that is present but empty returns an empty string
         * rather than the default.
         */
        protected static String attribute(Element element, String attributeName, String defaultValue) {
            if (!element.hasAttribute(attributeName)) {
                return defaultValue;
            } else {
                return element.getAttribute(attributeName);
            }
        }
    }

    public abstract static class Internal<T> extends InternalBase
    {
        /**
         * Builds the outer element that wraps this data, with the given parent.
         */
        public abstract T getOuterSchemaElement(SchemaElement parent);

        protected Internal() {
            super();
        }

        protected Internal(String name) {
            super(name);
        }

        protected Internal(String name, String displayName) {
            super(name, displayName);
        }

        protected Internal(String name, String displayName, String description) {
            super(name, displayName, description);
        }

        protected Internal(String name, String displayName, String description, SourcePositionInfo sourcePositionInfo) {
            super(name, displayName, description, sourcePositionInfo);
        }
    }

    public abstract <TResult> TResult accept(SchemaElementVisitor<TResult> visitor);

    public void resolve(ResolveContext context)
    {
    }

}
