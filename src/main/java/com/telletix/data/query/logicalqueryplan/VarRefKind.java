/*
 * Kinds of plan variables, each with a fixed numeric value.
 */
package com.telletix.data.query.logicalqueryplan;

public enum VarRefKind {
    Column(0),
    Computed(1),
    SetOp(2);

    public int getValue() {
        return this.value;
    }

    /**
     * The values are 0, 1 and 2, in declaration order.
     */
    private final int value;

    VarRefKind(int value) {
        this.value = value;
    }
}
