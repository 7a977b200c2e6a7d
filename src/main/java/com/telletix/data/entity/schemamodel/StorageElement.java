/*
 * Wraps a parsed storage definition (the Internal holder) in an outer schema element that exposes
 * its properties, keys, arguments and storage attributes. Internal.Read builds the holder from a
 * Storage XML element and reports missing required attributes to the ParserContext.
 * getOuterSchemaElement then attaches the holder to a parent as a StorageElement. The outer object
 * creates its child wrappers lazily, parents them to itself and caches them. resolve walks
 * properties, then keys, then arguments against the shared ResolveContext, and Update produces a
 * new holder with a replaced property list while keeping every other value.
 */
package com.telletix.data.entity.schemamodel;

import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.util.XmlUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * An entity storage element
 */
public class StorageElement extends SchemaType implements IStorageElement {
    /**
     * These cache the outer child wrappers; each stays null until its getter is first called and
     * is then reused on later calls.
     */
    private ISchemaElementLookup<Property> properties;
    private EntityTypeKeys keys;
    private EntityArguments arguments;

    public StorageElement(SchemaElement parent, Internal internalElement) {
        super(parent, internalElement);
    }

    @Override
    public ISchemaElementLookup<Property> getProperties() {
        // Built on first access by asking each internal property for an outer element whose parent
        // is this storage element, so repeated calls return the same dictionary and the same
        // Property objects.
        if (this.properties == null) {
            List<Property> props = new ArrayList<Property>();
            for (com.telletix.data.entity.schemamodel.Property.Internal p : this.getInternalStorageElement().getProperties()) {
                props.add(p.getOuterSchemaElement(this));
            }
            this.properties = new SchemaElementDictionary<Property>(props);
        }
        return this.properties;
    }

    @Override
    public String getType() {
        return this.getInternalStorageElement().getStorageType();
    }

    @Override
    public String getProviderName() {
        return this.getInternalStorageElement().getProviderName();
    }

    @Override
    public String getDefiningQuery() {
        return this.getInternalStorageElement().getDefiningQuery();
    }

    @Override
    public String getTableName() {
        // A missing TableName attribute leaves the internal value null, and then the storage's
        // identity is used instead; for example, a Storage named Orders with no TableName reports
        // Orders.
        return this.getInternalStorageElement().getTableName() != null ? this.getInternalStorageElement().getTableName() : this.getIdentity();
    }

    @Override
    public EntityTypeKeys getKeys() {
        if (this.keys == null) {
            this.keys = this.getInternalStorageElement().getKeys().getOuterSchemaElement(this);
        }
        return this.keys;
    }

    @Override
    public EntityArguments getArguments() {
        if (this.arguments == null) {
            this.arguments = this.getInternalStorageElement().getArguments().getOuterSchemaElement(this);
        }
        return this.arguments;
    }

    @Override
    public void resolve(ResolveContext context) {
        for (Property p : this.getProperties()) {
            p.resolve(context);
        }

        // Keys are resolved only when at least one key reference exists, and ReadKeys returns an
        // empty key set when there is no Keys element, so storage without keys skips this step;
        // arguments are always resolved.
        if (this.getKeys().count() > 0) {
            this.getKeys().resolve(context);
        }

        this.getArguments().resolve(context);
    }

    @Override
    public <TResult> TResult accept(SchemaElementVisitor<TResult> visitor) {
        return visitor.Visit(this);
    }

    Internal getInternalStorageElement() {
        return (Internal) this.getInternalElement();
    }

    /**
     * Holds the parsed values of a storage element in final fields; the outer StorageElement reads
     * all of its data from here.
     */
    public static class Internal extends SchemaType.InternalSchemaType<StorageElement> {
        private final String storageType;
        private final String tableName;
        private final String definingQuery;
        private final String providerName;
        private final SchemaElementListInternal<com.telletix.data.entity.schemamodel.Property.Internal> properties;
        private final EntityTypeKeys.Internal keys;
        private final EntityArguments.Internal arguments;

        public Internal(String typeName,
                        String providerName,
                        String storageType,
                        Iterable<com.telletix.data.entity.schemamodel.Property.Internal> properties,
                        EntityTypeKeys.Internal keys,
                        EntityArguments.Internal arguments,
                        String tableName,
                        String definingQuery) {
            // Java requires the super call to come first, so validation follows it: typeName and
            // providerName must be non-empty, storageType and the three collections need only be
            // non-null, and tableName and definingQuery may be null.
            super(typeName);
            ArgumentCheck.notNullOrEmpty(typeName, "typeName");
            ArgumentCheck.notNullOrEmpty(providerName, "providerName");
            ArgumentCheck.notNull(storageType, "storageType");
            ArgumentCheck.notNull(properties, "properties");
            ArgumentCheck.notNull(keys, "keys");
            ArgumentCheck.notNull(arguments, "arguments");

            this.properties = new SchemaElementListInternal<com.telletix.data.entity.schemamodel.Property.Internal>(properties);
            this.keys = keys;
            this.arguments = arguments;
            this.providerName = providerName;
            this.storageType = storageType;
            this.tableName = tableName;
            this.definingQuery = definingQuery;
        }

        public String getStorageType() {
            return this.storageType;
        }

        public String getTableName() {
            return this.tableName;
        }

        public String getDefiningQuery() {
            return this.definingQuery;
        }

        public String getProviderName() {
            return this.providerName;
        }

        public SchemaElementListInternal<com.telletix.data.entity.schemamodel.Property.Internal> getProperties() {
            return this.properties;
        }

        public EntityTypeKeys.Internal getKeys() {
            return this.keys;
        }

        public EntityArguments.Internal getArguments() {
            return this.arguments;
        }

        @Override
        public StorageElement getOuterSchemaElement(SchemaElement parent) {
            return new StorageElement(parent, this);
        }

        /**
         * Parses a Storage element. Name, type and provider are all checked before giving up, so
         * every missing required attribute is reported to the context in one pass, and null is
         * returned when any of them is absent.
         */
        static Internal Read(ParserContext context, Element element) {
            ArgumentCheck.notNull(context, "context");
            ArgumentCheck.notNull(element, "element");

            verifyElement(element, XmlNames.Storage);

            String name = explicitAttribute(element, XmlNames.Name, null);
            if (name == null)
                context.MissingAttribute(element, XmlNames.Name);

            String storageType = explicitAttribute(element, XmlNames.Type, null);
            if (storageType == null)
                context.MissingAttribute(element, XmlNames.Type);

            String providerName = explicitAttribute(element, XmlNames.Provider, null);
            if (providerName == null)
                context.MissingAttribute(element, XmlNames.Provider);

            if (name == null || storageType == null || providerName == null) {
                return null;
            }

            // Optional table name
            String tableName = attribute(element, XmlNames.TableName, null);

            // Get the keys if any
            EntityTypeKeys.Internal keys = ReadKeys(context, name, getElement(element, XmlNames.Keys));

            // Each Property child is parsed in document order and kept in that order.
            List<com.telletix.data.entity.schemamodel.Property.Internal> properties = new ArrayList<com.telletix.data.entity.schemamodel.Property.Internal>();
            for (Element propElement : XmlUtils.getElements(element, XmlNames.Property)) {
                properties.add(Property.Internal.Read(context, propElement));
            }

            Element argumentsElement = getElement(element, XmlNames.Arguments);
            // A missing Arguments element yields an empty argument set rather than null, so
            // getArguments and resolve can always call into it.
            EntityArguments.Internal arguments = argumentsElement == null
                    ? new EntityArguments.Internal()
                    : EntityArguments.Internal.Read(context, argumentsElement);

            Element definingQueryElement = getElement(element, XmlNames.DefiningQuery);
            // The defining query text is trimmed of surrounding whitespace; without the element it
            // stays null.
            String definingQuery = definingQueryElement == null ? null : XmlUtils.getTextContent(definingQueryElement).trim();

            return new Internal(name, providerName, storageType, properties, keys, arguments, tableName, definingQuery);
        }

        /**
         * Returns an empty key set when there is no Keys element. Each PropertyRef that lacks a
         * Name is reported and skipped, so the remaining references are still kept, and each kept
         * reference pairs the storage name with the property name.
         */
        private static EntityTypeKeys.Internal ReadKeys(ParserContext context, String storageName, Element element) {
            if (element == null) {
                return new EntityTypeKeys.Internal();
            }

            List<PropertyReference.Internal> refs = new ArrayList<PropertyReference.Internal>();

            for (Element pRefElement : XmlUtils.getElements(element, XmlNames.PropertyRef)) {
                String name = explicitAttribute(pRefElement, XmlNames.Name, null);
                if (name == null) {
                    context.MissingAttribute(pRefElement, XmlNames.Name);
                    continue;
                }

                refs.add(new PropertyReference.Internal(storageName, name));
            }

            return new EntityTypeKeys.Internal(refs);
        }

        /**
         * Returns a new holder with the given properties and every other value of this one,
         * leaving this instance unchanged; the new holder passes through the same constructor
         * checks.
         */
        Internal Update(Iterable<com.telletix.data.entity.schemamodel.Property.Internal> newProperties) {
            return new StorageElement.Internal(
                    this.getIdentity(),
                    this.providerName,
                    this.storageType,
                    newProperties,
                    this.keys,
                    this.arguments,
                    this.tableName,
                    this.definingQuery);
        }
    }
}
