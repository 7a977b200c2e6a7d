/*
 * Value-returning counterpart of the default visitor. Each overload for a specific expression type
 * returns the result of visitDefault, which is null. The overload taking the plain Expression type
 * throws InvalidOperationException naming the runtime class. A subclass can override only the
 * expression types it handles and receive null for the rest.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.InvalidOperationException;

class DefaultQueryExpressionVisitorOfT<T> extends QueryExpressionVisitorOfT<T>
{

    public T visit(ArithmeticExpression expr)
    {
        return visitDefault(expr);
    }

    public T visit(BaseFunctionExpression expr)
    {
        return visitDefault(expr);
    }

    public T visit(ColumnExpression expr)
    {
        return visitDefault(expr);
    }

    public T visit(ComparisonExpression expr)
    {
        return visitDefault(expr);
    }

    public T visit(Expression expr)
    {
        // Chosen only when the argument's static type is Expression itself, so a caller holding an
        // unspecified Expression gets an exception instead of null.
        throw new InvalidOperationException(
            String.format("Visit method not implemtend for type %s", expr.getClass().getName()));
    }

    public T visit(IsAExpression expr)
    {
        return visitDefault(expr);
    }

    public T visit(LogicalExpression expr)
    {
        return visitDefault(expr);
    }

    public T visit(NullExpression expr)
    {
        return visitDefault(expr);
    }

    public <SType> T visit(ScalarExpression<SType> expr)
    {
        return visitDefault(expr);
    }

    public T visit(TextExpression expr)
    {
        return visitDefault(expr);
    }

    public T visit(UnaryExpression expr)
    {
        return visitDefault(expr);
    }

    public T visit(AggregateExpression expr)
    {
        return visitDefault(expr);
    }

    public T visit(ExpressionListExpression expr)
    {
        return visitDefault(expr);
    }

    public T visit(ParameterExpression expr)
    {
        return visitDefault(expr);
    }

    public T visit(SearchedCaseExpression expr)
    {
        return visitDefault(expr);
    }

    public T visit(SimpleCaseExpression expr)
    {
        return visitDefault(expr);
    }

    public T visit(SearchedCaseExpression.WhenClause expr)
    {
        return visitDefault(expr);
    }

    @Override
    public T visit(FieldExpression expr)
    {
        return visitDefault(expr);
    }

    /**
     * Every specific overload routes through this method, so a changed default result needs
     * changing in this one place.
     */
    private T visitDefault(final Expression expr)
    {
        return null;
    }
}
