/*
 * Marker interface for null expression nodes, adding no members.
 */
package com.telletix.data.query.expressions;

public interface INullExpression extends IExpression {
}
