/*
 * Marker subtype of a WITH clause that adds no members.
 */
package com.telletix.data.swql;

public interface IWithSchemaOnlyClause extends IWithClause {
}
