/*
 * CASE expression built from ordered WHEN clauses plus an ELSE expression.
 */
package com.telletix.data.query.expressions;

public interface ISearchedCaseExpression extends IExpression {
    Iterable<? extends IWhenClause> getWhenClauses();

    IExpression getElseExpression();
}
