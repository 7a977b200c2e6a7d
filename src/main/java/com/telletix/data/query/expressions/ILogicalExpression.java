/*
 * Binary expression node that exposes the logical connector joining its operands.
 */
package com.telletix.data.query.expressions;

public interface ILogicalExpression extends IBinaryExpression {
    LogicalConnector getConnector();
}
