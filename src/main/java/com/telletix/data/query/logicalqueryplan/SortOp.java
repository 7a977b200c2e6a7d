/*
 * Plan operator that orders rows by a list of sort keys.
 */
package com.telletix.data.query.logicalqueryplan;

import com.telletix.data.ArgumentNullException;

import java.util.List;

public class SortOp extends Op {
    private List<SortKey> sortKeys;

    /**
     * The list is stored by reference, not copied, so later changes by the caller show through
     * getSortKeys. An empty list is accepted; only null is rejected.
     */
    SortOp(List<SortKey> sortKeys) {
        if (sortKeys == null) {
            throw new ArgumentNullException("sortKeys");
        }
        this.sortKeys = sortKeys;
    }

    public List<SortKey> getSortKeys() {
        return sortKeys;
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
