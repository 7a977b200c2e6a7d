/*
 * Plan operator for a right outer join, holding the join condition through JoinOp and dispatching
 * to the matching visitor overload.
 */
package com.telletix.data.query.logicalqueryplan;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.swql.ast.SwqlExpression;

public class RightOuterJoinOp extends JoinOp {
    /**
     * The constructor is package-private, so only code in this package creates these ops; the
     * condition is passed unchanged to JoinOp.
     */
    RightOuterJoinOp(SwqlExpression condition) {
        super(condition);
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
