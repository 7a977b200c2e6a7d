/*
 * Read-only schema view of one property: its type, value bounds and default, key and time flags,
 * metric units, grouping, filtering and sorting options, allowed values, access control and
 * metadata.
 */
package com.telletix.data.entity.schemamodel;

import com.telletix.data.IMap;

/**
 * Schema information for a property.
 */
public interface IProperty extends ISchemaElement {

    IAccessControl getAccessControl();

    IMap<String, IMetadata> getMetadata();

    String getDefaultValue();

    String getMinValue();

    String getMaxValue();

    String getTypeName();

    boolean isKey();

    boolean isUtc();

    boolean getAutoTimeZone();

    boolean isMetric();

    String getUnits();

    boolean groupBy();

    boolean filterBy();

    boolean isSortable();

    boolean isInjectedByRelationship();

    Iterable<String> getValues();

}
