/*
 * Describes a provider declared in the schema. ProviderElement.Internal keeps the type name plus
 * lists of internal setting and function elements; Internal.Read builds it from a "provider" XML
 * element and its "setting" and "function" children. The outer ProviderElement wraps an Internal
 * under a parent. On first access it turns each internal setting or function into an outer element
 * whose parent is this provider. These wrappers are kept in a SchemaElementDictionary that is
 * built once and returned on every later call.
 */
package com.telletix.data.entity.schemamodel;

import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.util.XmlUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A data provider declared by the schema, with its settings and functions.
 */
public class ProviderElement extends SchemaElement implements IProviderElement
{
    /**
     * Both lookups stay null until their getter first runs, and are then reused.
     */
    private SchemaElementDictionary<SettingElement> _settings;
    private SchemaElementDictionary<FunctionElement> _functions;

    ProviderElement(SchemaElement parent, Internal internalElement)
    {
        super(parent, internalElement);
    }

    @Override
    public String getTypeName()
    {
        return getInternalProviderElement().getTypeName();
    }

    @Override
    public ISchemaElementLookup<SettingElement> getSettings()
    {
        if (_settings == null)
        {
            _settings = new SchemaElementDictionary<SettingElement>();
            // Each internal setting is wrapped with this provider as parent. Later changes to the
            // internal list are not picked up once the dictionary exists.
            for (SettingElement.Internal s : getInternalProviderElement().getSettings())
            {
                _settings.add(s.getOuterSchemaElement(this));
            }
        }
        return _settings;
    }

    @Override
    public ISchemaElementLookup<FunctionElement> getFunctions()
    {
        if (_functions == null)
        {
            _functions = new SchemaElementDictionary<FunctionElement>();
            // Same lazy pattern as getSettings: each internal function becomes an outer
            // FunctionElement parented to this provider.
            for (FunctionElement.Internal f : getInternalProviderElement().getFunctions())
            {
                _functions.add(f.getOuterSchemaElement(this));
            }
        }
        return _functions;
    }

    Internal getInternalProviderElement()
    {
        return (Internal)getInternalElement();
    }

    @Override
    public <TResult> TResult accept(SchemaElementVisitor<TResult> visitor)
    {
        return visitor.Visit(this);
    }

    static class Internal extends SchemaElement.Internal<ProviderElement>
    {
        private final String _typeName;
        private final SchemaElementListInternal<SettingElement.Internal> _settings;
        private final SchemaElementListInternal<FunctionElement.Internal> _functions;

        Internal(String name, String typeName, Iterable<SettingElement.Internal> settings, Iterable<FunctionElement.Internal> functions)
        {
            super(name);
            // typeName must be non-null and non-empty. Settings and functions are copied into
            // SchemaElementListInternal containers.
            ArgumentCheck.notNullOrEmpty(typeName, "typeName");

            _typeName = typeName;
            _settings = new SchemaElementListInternal<SettingElement.Internal>(settings);
            _functions = new SchemaElementListInternal<FunctionElement.Internal>(functions);
        }

        String getTypeName()
        {
            return _typeName;
        }

        SchemaElementListInternal<SettingElement.Internal> getSettings()
        {
            return _settings;
        }

        SchemaElementListInternal<FunctionElement.Internal> getFunctions()
        {
            return _functions;
        }

        @Override
        public ProviderElement getOuterSchemaElement(SchemaElement parent)
        {
            return new ProviderElement(parent, this);
        }

        static Internal Read(ParserContext context, Element element)
        {
            ArgumentCheck.notNull(context, "context");
            ArgumentCheck.notNull(element, "element");
            verifyElement(element, "provider");

            // Missing name or type is reported here, but reading goes on.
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

            // Settings and functions are read even when name or type is missing, so their errors
            // show up in the same pass before null is returned.
            List<SettingElement.Internal> settings = new ArrayList<SettingElement.Internal>();
            for (Element settingElement : XmlUtils.getElements(element, "setting"))
            {
                settings.add(SettingElement.Internal.Read(context, settingElement));
            }

            List<FunctionElement.Internal> functions = new ArrayList<FunctionElement.Internal>();
            for (Element functionElement : XmlUtils.getElements(element, "function"))
            {
                functions.add(FunctionElement.Internal.read(context, functionElement));
            }

            // Returns null only after every missing attribute and every child element has been
            // reported.
            if (name == null || typeName == null)
            {
                return null;
            }

            return SchemaElementInternalFactory.ProviderElement(name, typeName, settings, functions);
        }
    }
}
