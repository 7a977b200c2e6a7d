/*
 * Base visitor in which each overload for a specific expression type does nothing, so a subclass
 * overrides only the cases it handles. The overload taking the base Expression type is different:
 * it throws InvalidOperationException naming the runtime class. Java overload resolution picks it
 * whenever the argument's static type is Expression and no more specific overload applies.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.InvalidOperationException;

class DefaultQueryExpressionVisitor extends QueryExpressionVisitor
{
    public void visit(final ArithmeticExpression expr)
    {
    }

    public void visit(BaseFunctionExpression expr)
    {
    }

    public void visit(final ColumnExpression expr)
    {
    }

    public void visit(final ComparisonExpression expr)
    {
    }

    public void visit(final Expression expr)
    {
        // The message names the runtime class, which shows which concrete type reached the
        // fallback.
        throw new InvalidOperationException(
            String.format("Visit method not implemeted for type %s", expr.getClass().getName()));
    }

    public void visit(IsAExpression expr)
    {
    }

    public void visit(final LogicalExpression expr)
    {
    }

    public void visit(final NullExpression expr)
    {
    }

    public <SType> void visit(final ScalarExpression<SType> expr)
    {
    }

    public void visit(final TextExpression expr)
    {
    }

    public void visit(final UnaryExpression expr)
    {
    }

    public void visit(AggregateExpression expr)
    {
    }

    public void visit(ExpressionListExpression expr)
    {
    }

    public void visit(ParameterExpression expr)
    {
    }

    public void visit(SearchedCaseExpression expr)
    {
    }

    public void visit(SimpleCaseExpression expr)
    {
    }

    public void visit(SearchedCaseExpression.WhenClause expr)
    {
    }

    @Override
    public void visit(final FieldExpression expr)
    {
    }
}
