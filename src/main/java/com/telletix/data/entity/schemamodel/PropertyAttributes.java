package com.telletix.data.entity.schemamodel;

import java.util.EnumSet;

/**
 * Flags of a property.
 */
public enum PropertyAttributes
{
    Key,

    Injected,

    Metric,

    GroupBy,

    Filter,

    Sort,

    Utc,

    AutoTimeZone;

    /**
     * Returns a new, modifiable default attribute set.
     */
    public static EnumSet<PropertyAttributes> getDefault()
    {
        return EnumSet.noneOf(PropertyAttributes.class);
    }
}
