/*
 * Plan operator that carries a row-percentage expression, with a range check at construction when
 * that expression is a constant.
 */
package com.telletix.data.query.logicalqueryplan;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.IndexOutOfRangeException;
import com.telletix.data.swql.ast.ConstantExpression;
import com.telletix.data.swql.ast.SwqlExpression;

public class RowPercentageOp extends Op {
    private SwqlExpression percentage;

    public SwqlExpression getPercentage() {
        return percentage;
    }

    void setPercentage(SwqlExpression value) {
        percentage = value;
    }

    /**
     * Only ConstantExpression values are checked, and they are parsed with Integer.parseInt. A
     * constant of 0 or 100 passes, while 101 or -1 throws IndexOutOfRangeException, and a
     * non-integer constant throws NumberFormatException. Non-constant expressions are stored
     * unchecked.
     */
    RowPercentageOp(SwqlExpression percent) {
        if (percent instanceof ConstantExpression) {
            int value = Integer.parseInt(((ConstantExpression) percent).getValue());
            if (value < 0 || value > 100)
                throw new IndexOutOfRangeException("percent");
        }
        setPercentage(percent);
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
