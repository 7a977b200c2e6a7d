/*
 * Exposes an element's entity arguments as a lookup, a count, and an iterable.
 */
package com.telletix.data.entity.schemamodel;

public interface IEntityArguments extends ISchemaElement,
        Iterable<IEntityArgument> {

    /**
     * Gets the arguments.
     */
    ISchemaElementLookup<? extends IEntityArgument> getArguments();

    /**
     * Gets count.
     */
    int count();

}
