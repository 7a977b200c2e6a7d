/*
 * Base for operators with one input, which the constructor rejects when null and stores as child 0
 * for getOp.
 */
package com.telletix.data.query.physicalqueryplan;

import com.telletix.data.ArgumentNullException;

abstract class SingleInputOp extends OpBase{
    SingleInputOp(final OpBase op) {
        if (op == null) {
            throw new ArgumentNullException("op");
        }
        getChildren().add(op);
    }

    protected OpBase getOp()
    {
        return getChildren().get(0);
    }
}
