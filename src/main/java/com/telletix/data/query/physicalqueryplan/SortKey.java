/*
 * Holds one sort criterion: an expression, which the constructor rejects when null, and a flag
 * that is true for ascending order.
 */
package com.telletix.data.query.physicalqueryplan;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.query.expressions.Expression;

public class SortKey
{
    private final boolean ascending;
    private final Expression expression;

    SortKey(final Expression expression, final boolean ascending)
    {
        if (expression == null)
        {
            throw new ArgumentNullException("expression");
        }
        this.expression = expression;
        this.ascending = ascending;
    }

    Expression getExpression()
    {
        return expression;
    }

    boolean isAscending()
    {
        return ascending;
    }
}
