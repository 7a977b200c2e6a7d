/*
 * Leaf plan operator that reads one entity. It publishes one column variable for each column of
 * that entity as its outputs.
 */
package com.telletix.data.query.logicalqueryplan;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.swql.ast.EntityRef;
import com.telletix.data.swql.ast.PropertyRef;

public class ScanOp extends Op {
    private EntityRef entityRef;

    /**
     * Rejects a null entity reference before any outputs are built.
     */
    public ScanOp(EntityRef entityRef) {
        if (entityRef == null) {
            throw new ArgumentNullException("entityRef");
        }
        this.entityRef = entityRef;

        // Outputs are appended in the entity's column order, each made by
        // VarRefFactory.makeColumnVarRef, so the relation part of each name is the entity's alias.
        for (PropertyRef column : entityRef.getColumns()) {
            getOutputs().add(VarRefFactory.makeColumnVarRef(column));
        }
    }

    public EntityRef getEntityRef() {
        return entityRef;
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
