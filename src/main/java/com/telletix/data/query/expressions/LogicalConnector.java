/*
 * Two logical connectors with integer codes 0 and 1; LogicalExpression uses these codes as indices
 * into its symbol table.
 */
package com.telletix.data.query.expressions;

public enum LogicalConnector {
    And(0),
    Or(1);

    private final int value;

    LogicalConnector(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
