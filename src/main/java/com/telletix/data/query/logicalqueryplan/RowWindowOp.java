/*
 * Plan operator that records a row window as two expressions, plus a flag asking for the total row
 * count. Visitors read these values through the getters.
 */
package com.telletix.data.query.logicalqueryplan;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.swql.ast.SwqlExpression;

public class RowWindowOp extends Op {
    /**
     * Stored as an expression, not a number, so no bounds or ordering check against toRowNumber is
     * made here.
     */
    private SwqlExpression fromRowNumber;

    public SwqlExpression getFromRowNumber() {
        return fromRowNumber;
    }

    void setFromRowNumber(SwqlExpression value) {
        fromRowNumber = value;
    }

    private SwqlExpression toRowNumber;

    public SwqlExpression getToRowNumber() {
        return toRowNumber;
    }

    void setToRowNumber(SwqlExpression value) {
        toRowNumber = value;
    }

    /**
     * Passed through as given, for whatever visitor handles this op.
     */
    private boolean withTotalRows;

    public boolean getWithTotalRows() {
        return withTotalRows;
    }

    void setWithTotalRows(boolean value) {
        withTotalRows = value;
    }

    /**
     * No validation is done, so null expressions are accepted and stored.
     */
    RowWindowOp(SwqlExpression fromRowNumber, SwqlExpression toRowNumber, boolean withTotalRows) {
        setFromRowNumber(fromRowNumber);
        setToRowNumber(toRowNumber);
        setWithTotalRows(withTotalRows);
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
