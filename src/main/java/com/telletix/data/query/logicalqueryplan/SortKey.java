/*
 * Immutable pair of a sort expression and its direction.
 */
package com.telletix.data.query.logicalqueryplan;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.swql.ast.SwqlExpression;

public class SortKey {
    private boolean ascending;
    private SwqlExpression expression;

    /**
     * A null expression is rejected, so getExpression never returns null.
     */
    SortKey(SwqlExpression expression, boolean ascending) {
        if (expression == null) {
            throw new ArgumentNullException("expression");
        }

        this.expression = expression;
        this.ascending = ascending;
    }

    public SwqlExpression getExpression() {
        return expression;
    }

    public boolean isAscending() {
        return ascending;
    }
}
