/*
 * Describes one property in two layers. Property.Internal holds the parsed data: name, type name,
 * flag set, units, default, minimum and maximum values, allowed values, metadata and access
 * control. Property wraps an Internal under a parent element, and nearly every getter delegates to
 * it. Internal.Read turns a "property" XML element into an Internal through
 * SchemaElementInternalFactory, reporting missing attributes to the ParserContext. Later, resolve
 * checks each metadata entry against the schema's metadata definitions and then resolves the
 * access control.
 */
package com.telletix.data.entity.schemamodel;

import com.telletix.data.IMap;
import com.telletix.data.util.ArgumentCheck;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * A property of an entity or of a storage element.
 */
public class Property extends SchemaElement implements IProperty
{
    /**
     * Outer access-control wrapper, null until the first getAccessControl call and reused after
     * that.
     */
    private AccessControl _accessControl;

    public Property(SchemaElement parent, Internal internalElement)
    {
        super(parent, internalElement);
    }

    public Internal getInternalPropertyElement()
    {
        return (Internal)getInternalElement();
    }

    @Override
    public AccessControl getAccessControl()
    {
        if (_accessControl == null)
        {
            // Wraps the internal access control with this property as its parent. Caching it means
            // resolve and later callers work on the same AccessControl instance.
            _accessControl = getInternalPropertyElement().getAccessControl().getOuterSchemaElement(this);
        }
        return _accessControl;
    }

    @Override
    public IMap<String, IMetadata> getMetadata()
    {
        return getInternalPropertyElement().getMetaData();
    }

    @Override
    public String getDefaultValue()
    {
        return getInternalPropertyElement().getDefaultValue();
    }

    @Override
    public String getMinValue()
    {
        return getInternalPropertyElement().getMinValue();
    }

    @Override
    public String getMaxValue()
    {
        return getInternalPropertyElement().getMaxValue();
    }

    @Override
    public String getTypeName()
    {
        return getInternalPropertyElement().getTypeName();
    }

    @Override
    public boolean isKey()
    {
        return getInternalPropertyElement().isKey();
    }

    @Override
    public boolean isUtc()
    {
        // Read sets none of Utc, AutoTimeZone or Injected, so these three flags are true only when
        // they are in the attribute set passed directly to an Internal constructor.
        return getInternalPropertyElement().hasFlag(PropertyAttributes.Utc);
    }

    @Override
    public boolean getAutoTimeZone()
    {
        return getInternalPropertyElement().hasFlag(PropertyAttributes.AutoTimeZone);
    }

    @Override
    public boolean isMetric()
    {
        return getInternalPropertyElement().hasFlag(PropertyAttributes.Metric);
    }

    @Override
    public String getUnits()
    {
        return getInternalPropertyElement().getUnits();
    }

    @Override
    public boolean groupBy()
    {
        return getInternalPropertyElement().hasFlag(PropertyAttributes.GroupBy);
    }

    @Override
    public boolean filterBy()
    {
        return getInternalPropertyElement().hasFlag(PropertyAttributes.Filter);
    }

    @Override
    public boolean isSortable()
    {
        return getInternalPropertyElement().hasFlag(PropertyAttributes.Sort);
    }

    @Override
    public boolean isInjectedByRelationship()
    {
        return getInternalPropertyElement().hasFlag(PropertyAttributes.Injected);
    }

    @Override
    public Iterable<String> getValues()
    {
        return getInternalPropertyElement().getValues();
    }

    @Override
    public void resolve(ResolveContext context)
    {
        // Each metadata key is looked up among the schema's Property-target metadata definitions.
        for (IMetadata metadata : getMetadata())
        {
            MetadataInfo metadataInfo = context.getSchema().GetMetadataInfo(MetadataTargetType.Property, metadata.getKey());
            // setType also receives null for keys the schema does not define. Only values of known
            // keys are validated, through validatePropertyValue.
            metadata.setType(metadataInfo);
            if (metadataInfo != null)
            {
                metadataInfo.validatePropertyValue(metadata.getValue());
            }
        }

        getAccessControl().resolve(context);
    }

    @Override
    public <TResult> TResult accept(SchemaElementVisitor<TResult> visitor)
    {
        return visitor.Visit(this);
    }

    public static class Internal extends SchemaElement.Internal<Property>
    {
        /**
         * XML attributes read into fields, so not kept as metadata.
         */
        private final static Set<String> notMetadataAttributes = new HashSet<String>()
        {{
            // Read passes these names to readMetadataAttributes as exclusions, and every other
            // attribute of the element becomes metadata. A newly parsed attribute must be added
            // here or it will also show up as metadata.
            add("name");
            add("type");
            add("displayName");
            add("description");
            add("defaultValue");
            add("minValue");
            add("maxValue");
            add("key");
            add("metric");
            add("units");
            add("sortable");
            add("groupBy");
            add("filterBy");
        }};

        private final String _typeName;
        /**
         * The flag set is stored as passed, not copied, so later changes the caller makes to that
         * set change this property's flags.
         */
        private final EnumSet<PropertyAttributes> _attributes;
        private final AccessControl.Internal _accessControl;
        private final String _units;
        private final String _defaultValue;
        private final String _minValue;
        private final String _maxValue;
        private final Iterable<String> _values;
        private final MetadataCollection _metaData;

        Internal(String name, String typeName, EnumSet<PropertyAttributes> attributes, AccessControl.Internal accessControl)
        {
            // Uses empty strings for display name, description, units, default, minimum and
            // maximum. The null values and metadata become an empty list and a new collection in
            // the full constructor.
            this(name, typeName, attributes, accessControl, "", "", "", "", "", "", null, null);
        }

        Internal(
                final String name,
                final String typeName,
                final EnumSet<PropertyAttributes> attributes,
                final AccessControl.Internal accessControl,
                final String displayName,
                final String description,
                final String units,
                final String defaultValue,
                final String minValue,
                final String maxValue,
                final Iterable<String> values,
                final MetadataCollection metaData)
        {
            // typeName must be non-empty, and attributes and accessControl non-null. Units,
            // default, minimum and maximum are not checked and may be null.
            super(name, displayName, description);
            ArgumentCheck.notNullOrEmpty(typeName, "typeName");
            ArgumentCheck.notNull(attributes, "attributes");
            ArgumentCheck.notNull(accessControl, "accessControl");

            _typeName = typeName;
            _attributes = attributes;
            _accessControl = accessControl;
            _units = units;
            _defaultValue = defaultValue;
            _minValue = minValue;
            _maxValue = maxValue;
            // Null values and metadata are replaced by empty ones, so getValues and getMetaData
            // never return null.
            _values = values != null ? values : Collections.<String>emptyList();
            _metaData = metaData != null ? metaData : new MetadataCollection();
        }

        public String getTypeName()
        {
            return _typeName;
        }

        public boolean isKey()
        {
            return hasFlag(PropertyAttributes.Key);
        }

        public boolean hasFlag(final PropertyAttributes flag)
        {
            return _attributes.contains(flag);
        }

        AccessControl.Internal getAccessControl()
        {
            return _accessControl;
        }

        String getUnits()
        {
            return _units;
        }

        String getDefaultValue()
        {
            return _defaultValue;
        }

        String getMinValue()
        {
            return _minValue;
        }

        String getMaxValue()
        {
            return _maxValue;
        }

        Iterable<String> getValues()
        {
            return _values;
        }

        MetadataCollection getMetaData()
        {
            return _metaData;
        }

        @Override
        public Property getOuterSchemaElement(SchemaElement parent)
        {
            // Each call creates a new Property. Its cached access control belongs to that wrapper
            // alone.
            return new Property(parent, this);
        }

        static Property.Internal Read(final ParserContext context, final Element element)
        {
            ArgumentCheck.notNull(context, "context");
            ArgumentCheck.notNull(element, "element");

            verifyElement(element, "property");

            // Both name and type are checked before returning, so one pass reports both missing
            // attributes. The method then returns null instead of throwing.
            String name = explicitAttribute(element, "name", null);
            if (name == null)
            {
                context.MissingAttribute(element, "name");
            }

            String typeName = explicitAttribute(element, "type", null);
            if (typeName == null)
            {
                context.MissingAttribute(element, "type");
            }

            if (name == null || typeName == null)
            {
                return null;
            }

            // Flags come from boolean attributes. sortable defaults to true and the rest to false.
            // For example, <property name="Id" type="Int32" key="true"/> gets {Key, Sort}, and
            // adding sortable="false" leaves only {Key}.
            EnumSet<PropertyAttributes> attributes = EnumSet.noneOf(PropertyAttributes.class);
            if (getBool(element, "key", false))
            {
                attributes.add(PropertyAttributes.Key);
            }
            if (getBool(element, "metric", false))
            {
                attributes.add(PropertyAttributes.Metric);
            }
            if (getBool(element, "sortable", true))
            {
                attributes.add(PropertyAttributes.Sort);
            }
            if (getBool(element, "groupBy", false))
            {
                attributes.add(PropertyAttributes.GroupBy);
            }
            if (getBool(element, "filterBy", false))
            {
                attributes.add(PropertyAttributes.Filter);
            }

            MetadataCollection metaData = new MetadataCollection();
            MetadataCollection.readMetadataAttributes(element, metaData, notMetadataAttributes);

            // Access control is read from the "accessControl" child element.
            AccessControl.Internal accessControl = AccessControl.Internal.Read(context, getElement(element, "accessControl"));

            // No value list is read from XML, so null is passed for values. Missing optional
            // attributes are passed as empty strings.
            return SchemaElementInternalFactory.PropertyElement(
                    name,
                    typeName,
                    attributes,
                    attribute(element, "units", ""),
                    attribute(element, "defaultValue", ""),
                    attribute(element, "minValue", ""),
                    attribute(element, "maxValue", ""),
                    null,
                    attribute(element, "displayName", ""),
                    attribute(element, "description", ""),
                    accessControl,
                    metaData);
        }
    }
}
