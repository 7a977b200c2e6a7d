package com.telletix.data.entity.schemamodel;

import java.util.EnumSet;

/**
 * An Access Control Rule that authorizes access.
 *
 */
public interface IAccessControlRule extends ISchemaElement {

    /**
     * Gets the granted operations.
     */
    EnumSet<AccessControlOperation> getOperations();

    /**
     * Gets the right.
     */
    String getRight();

}
