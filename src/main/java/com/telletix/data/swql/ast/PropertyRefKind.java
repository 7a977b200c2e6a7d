/*
 * Lists the roles a property reference can take within a query.
 */
package com.telletix.data.swql.ast;

public enum PropertyRefKind {
    ConceptualProperty,
    ComputedExpression,
    StorageColumn,
    NavigationProperty,
    SubQuery
}
