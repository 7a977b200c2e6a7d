package com.telletix.data.entity.schemamodel;

/**
 * Class representing a Provider element on the schema.
 *
 */
public interface IProviderElement extends ISchemaElement {

    /**
     * A functions element.
     */
    ISchemaElementLookup<? extends IFunctionElement> getFunctions();

    /**
     * A settings element.
     */
    ISchemaElementLookup<? extends ISettingElement> getSettings();

    /**
     * Gets the name of the provider type.
     */
    String getTypeName();

}
