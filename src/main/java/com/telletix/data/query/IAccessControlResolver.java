/*
 * Declares how a caller asks which access-control operations apply to an entity type, a property
 * or an entity verb. Each method takes a requested set of AccessControlOperation values and
 * returns a set. resolveAccess and operationSupported are each overloaded for these three schema
 * element kinds.
 */
package com.telletix.data.query;

import com.telletix.data.entity.schemamodel.AccessControlOperation;
import com.telletix.data.entity.schemamodel.IEntityType;
import com.telletix.data.entity.schemamodel.IEntityVerb;
import com.telletix.data.entity.schemamodel.IProperty;

import java.util.EnumSet;

/**
 * SWQL access control information.
 */
public interface IAccessControlResolver {

    EnumSet<AccessControlOperation> resolveAccess(IEntityType entityType, EnumSet<AccessControlOperation> operations);

    EnumSet<AccessControlOperation> resolveAccess(IProperty property, EnumSet<AccessControlOperation> operations);

    EnumSet<AccessControlOperation> resolveAccess(IEntityVerb entityVerb, EnumSet<AccessControlOperation> operations);

    /**
     * operationSupported has the same three signatures as resolveAccess, and how the two results
     * differ is left to implementations.
     */
    EnumSet<AccessControlOperation> operationSupported(IEntityType entityType, EnumSet<AccessControlOperation> operations);

    EnumSet<AccessControlOperation> operationSupported(IProperty property, EnumSet<AccessControlOperation> operations);

    EnumSet<AccessControlOperation> operationSupported(IEntityVerb entityVerb, EnumSet<AccessControlOperation> operations);

}
