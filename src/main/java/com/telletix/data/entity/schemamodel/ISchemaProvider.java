package com.telletix.data.entity.schemamodel;

public interface ISchemaProvider
{
    /**
     * Initializes the provider.
     *
     * @param factory The factory.
     * @param settings The settings.
     * @param functions The functions.
     */
    void initialize(ISchemaFactory factory,
                    ISchemaElementLookup<? extends ISettingElement> settings,
                    ISchemaElementLookup<? extends IFunctionElement> functions);

    /**
     * Gets the entity columns.
     *
     * @param entityTypeName Name of the entity type.
     *
     * @return the columns of the entity type. 
     */
    Iterable<IProperty> getEntityColumns(String entityTypeName);
}
