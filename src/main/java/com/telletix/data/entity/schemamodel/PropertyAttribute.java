package com.telletix.data.entity.schemamodel;

/**
 * Keys of the attribute map passed to {@link ISchemaFactory#createProperty(java.util.Map)}.
 */
public enum PropertyAttribute
{
    Name,

    TypeName,

    DisplayName,

    Description,

    DefaultValue,

    MinValue,

    MaxValue,

    Values,

    Units,

    IsKey,

    IsMetric,

    IsSortable,

    GroupBy,

    FilterBy,

    IsUtc,

    IsLocalAuto
}
