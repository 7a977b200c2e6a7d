package com.telletix.data.entity.schemamodel;

public interface IEntityArgument extends ISchemaElement {
    /**
     * Gets the argument type name
     */
    String getArgumentType();
}
