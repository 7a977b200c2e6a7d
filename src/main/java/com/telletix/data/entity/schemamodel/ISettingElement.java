package com.telletix.data.entity.schemamodel;

public interface ISettingElement extends ISchemaElement
{
    /**
     * The name or key of the setting
     */
    String getKey();

    /**
     * The value of the setting
     */
    String getValue();
}
