package com.telletix.data.entity.schemamodel;

/**
 * An IFunction element.
 *
 */
public interface IFunctionElement extends ISchemaElement {

    String getInverse();

    /**
     * Gets the name of the return type.
     */
    String getReturnTypeName();

    /**
     * Gets the type name.
     */
    String getTypeName();

    boolean supportsPassthrough();

}
