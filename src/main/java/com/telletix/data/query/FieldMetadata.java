/*
 * Holds an immutable description of one result field: its position, name, type and an optional XML
 * path.
 */
package com.telletix.data.query;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.XmlPath;
import com.telletix.data.util.TypeInformation;

/**
 * Field metadata information.
 */
public final class FieldMetadata {
    private final String name;
    private final int ordinal;
    private final TypeInformation fieldType;
    private final XmlPath xmlPath;

    /**
     * Only name is checked: fieldType and xmlPath may be null, and ordinal is stored without a
     * range check.
     */
    public FieldMetadata(int ordinal, String name, TypeInformation fieldType, XmlPath xmlPath) {
        if (name == null)
            throw new ArgumentNullException("name");

        this.ordinal = ordinal;
        this.name = name;
        this.fieldType = fieldType;
        this.xmlPath = xmlPath;
    }

    /**
     * Builds a field with no XML path, so getXmlPath returns null.
     */
    public FieldMetadata(int ordinal, String name, TypeInformation fieldType) {
        this(ordinal, name, fieldType, null);
    }

    public String getName() {
        return name;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public TypeInformation getFieldType() {
        return fieldType;
    }

    public XmlPath getXmlPath() {
        return xmlPath;
    }
}
