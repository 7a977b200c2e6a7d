/*
 * Plan operator that marks a named subquery. The name is kept for package-internal use through
 * getName.
 */
package com.telletix.data.query.logicalqueryplan;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.util.ArgumentCheck;

public class SubqueryOp extends Op {
    private final String name;

    /**
     * The name passes through ArgumentCheck.notNullOrEmpty before it is stored, and it cannot be
     * changed afterwards.
     */
    SubqueryOp(String name) {
        ArgumentCheck.notNullOrEmpty(name, "name");
        this.name = name;
    }

    String getName() {
        return name;
    }

    /**
     * Null visitor or node raises ArgumentNullException before dispatch.
     */
    @Override
    public void accept(OpVisitor visitor, Node node) {
        if (visitor == null) {
            throw new ArgumentNullException("visitor");
        }

        if (node == null) {
            throw new ArgumentNullException("node");
        }

        visitor.visit(this, node);
    }

    @Override
    public <T> T accept(OpVisitorOfT<T> visitor, Node node) {
        if (visitor == null) {
            throw new ArgumentNullException("visitor");
        }

        if (node == null) {
            throw new ArgumentNullException("node");
        }

        return visitor.visit(this, node);
    }
}
