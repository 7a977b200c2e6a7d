/*
 * Turns ordered property descriptions into FieldMetadata, giving each field an ordinal equal to
 * its position in the input, starting at 0. Property references supply their own identity and
 * type. Schema properties supply only a type name, which TypeHelper, or for create a data
 * provider, turns into TypeInformation. An empty input gives an empty result.
 */
package com.telletix.data.query;

import com.telletix.data.entity.schemamodel.IProperty;
import com.telletix.data.swql.IPropertyReference;
import com.telletix.data.util.TypeHelper;
import com.telletix.data.util.TypeInformation;

import java.util.ArrayList;
import java.util.List;

public final class FieldMetadataFactory {

    /**
     * For three references the ordinals are 0, 1 and 2 in iteration order, and each identity
     * becomes the field name.
     */
    public static List<FieldMetadata> createFromPropertyRefs(Iterable<? extends IPropertyReference> properties) {
        List<FieldMetadata> data = new ArrayList<FieldMetadata>();
        int index = 0;
        for (IPropertyReference property : properties) {
            data.add(new FieldMetadata(index, property.getIdentity(), property.getType()));
            index++;
        }
        return data;
    }

    /**
     * Same mapping as the Iterable overload, but returns an array sized to the input.
     */
    public static FieldMetadata[] createFromPropertyRefs(IPropertyReference[] properties) {
        List<FieldMetadata> data = new ArrayList<FieldMetadata>();
        int index = 0;
        for (IPropertyReference property : properties) {
            data.add(new FieldMetadata(index, property.getIdentity(), property.getType()));
            index++;
        }
        return data.toArray(new FieldMetadata[data.size()]);
    }

    /**
     * Resolves each type name through TypeHelper alone, with no provider fallback.
     */
    public static List<FieldMetadata> createFromProperties(Iterable<? extends IProperty> properties) {
        List<FieldMetadata> data = new ArrayList<FieldMetadata>();
        int index = 0;
        for (IProperty property : properties) {
            data.add(new FieldMetadata(index, property.getName(), TypeHelper.getDataType(property.getTypeName())));
            index++;
        }
        return data;
    }

    /**
     * Unlike createFromProperties, this hands type names that TypeHelper does not know to the
     * provider.
     */
    public static List<FieldMetadata> create(IDataProvider provider, Iterable<? extends IProperty> properties) {
        List<FieldMetadata> data = new ArrayList<FieldMetadata>();
        int index = 0;
        for (IProperty property : properties) {
            data.add(new FieldMetadata(index, property.getName(), getDataType(provider, property)));
            index++;
        }
        return data;
    }

    /**
     * Known type names resolve through TypeHelper first, and only unknown ones reach
     * provider.translateType. A provider therefore cannot override a type that TypeHelper knows.
     */
    private static TypeInformation getDataType(IDataProvider provider, IProperty property) {
        if (TypeHelper.isKnownType(property.getTypeName()))
            return TypeHelper.getDataType(property.getTypeName());
        return provider.translateType(property.getTypeName());
    }
}
