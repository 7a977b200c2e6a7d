/*
 * Bridges the visitor interface, whose visit overloads take expression interfaces, to abstract
 * overloads that take the concrete expression classes. Each interface overload casts its argument
 * to one concrete class and calls the matching abstract overload. Subclasses implement only the
 * concrete overloads. Every node must therefore be an instance of the class its interface is
 * mapped to; otherwise the cast throws ClassCastException.
 */
package com.telletix.data.query.expressions;

abstract class QueryExpressionVisitorOfT<T> implements IQueryExpressionVisitorOfT<T> {
    public abstract T visit(ArithmeticExpression expr);

    public abstract T visit(BaseFunctionExpression expr);

    public abstract T visit(ColumnExpression expr);

    public abstract T visit(ComparisonExpression expr);

    public abstract T visit(Expression expr);

    public abstract T visit(IsAExpression expr);

    public abstract T visit(LogicalExpression expr);

    public abstract T visit(NullExpression expr);

    /**
     * Generic over the scalar's value type, so one overload handles scalars of every type.
     */
    public abstract <SType> T visit(ScalarExpression<SType> expr);

    public abstract T visit(TextExpression expr);

    public abstract T visit(UnaryExpression expr);

    public abstract T visit(AggregateExpression expr);

    public abstract T visit(ExpressionListExpression expr);

    public abstract T visit(ParameterExpression expr);

    public abstract T visit(SearchedCaseExpression expr);

    public abstract T visit(SimpleCaseExpression expr);

    public abstract T visit(FieldExpression expr);

    /**
     * When clauses are visited through the nested class of SearchedCaseExpression.
     */
    public abstract T visit(SearchedCaseExpression.WhenClause expr);


    @Override
    public T visit(IArithmeticExpression expr) {
        // The cast makes the compiler choose the abstract concrete overload. Without it the call
        // would pick this same method and recurse without end.
        return visit((ArithmeticExpression) expr);
    }


    @Override
    public T visit(IFunctionExpression expr) {
        // Any IFunctionExpression must extend BaseFunctionExpression to be visited.
        return visit((BaseFunctionExpression) expr);
    }

    @Override
    public T visit(IColumnExpression expr) {
        return visit((ColumnExpression) expr);
    }

    @Override
    public T visit(IComparisonExpression expr) {
        return visit((ComparisonExpression) expr);
    }

    @Override
    public T visit(IExpression expr) {
        // Overloads are chosen at compile time, so a node typed only as IExpression reaches
        // visit(Expression) rather than its specific overload.
        return visit((Expression) expr);
    }

    @Override
    public T visit(IIsAExpression expr) {
        return visit((IsAExpression) expr);
    }

    @Override
    public T visit(ILogicalExpression expr) {
        return visit((LogicalExpression) expr);
    }

    @Override
    public T visit(INullExpression expr) {
        return visit((NullExpression) expr);
    }

    @Override
    public <SType> T visit(IScalarExpression<SType> expr) {
        // The type argument is not checked at runtime; only the class ScalarExpression is.
        return visit((ScalarExpression<SType>) expr);
    }

    @Override
    public T visit(ITextExpression expr) {
        return visit((TextExpression) expr);
    }

    @Override
    public T visit(IUnaryExpression expr) {
        return visit((UnaryExpression) expr);
    }

    @Override
    public T visit(IAggregateExpression expr) {
        return visit((AggregateExpression) expr);
    }

    @Override
    public T visit(IExpressionListExpression expr) {
        return visit((ExpressionListExpression) expr);
    }

    @Override
    public T visit(IParameterExpression expr) {
        return visit((ParameterExpression) expr);
    }

    @Override
    public T visit(ISearchedCaseExpression expr) {
        return visit((SearchedCaseExpression) expr);
    }

    @Override
    public T visit(ISimpleCaseExpression expr) {
        return visit((SimpleCaseExpression) expr);
    }

    @Override
    public T visit(IWhenClause expr) {
        // Every IWhenClause must be a SearchedCaseExpression.WhenClause.
        return visit((SearchedCaseExpression.WhenClause) expr);
    }

    @Override
    public T visit(IFieldExpression expr) {
        return visit((FieldExpression) expr);
    }
}
