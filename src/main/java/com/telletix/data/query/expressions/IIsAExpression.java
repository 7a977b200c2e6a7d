/*
 * Marker interface for binary nodes that test entity-type membership; it adds no members.
 */
package com.telletix.data.query.expressions;

public interface IIsAExpression extends IBinaryExpression {

}
