/*
 * Base visitor that bridges the interface-typed visit overloads to abstract overloads on the
 * concrete node classes. Each interface overload casts its argument to the matching class and
 * calls visit again, so subclasses implement only the class-typed methods. The casts require every
 * node reaching it to be this package's own class; any other implementation of an interface fails
 * with ClassCastException.
 */
package com.telletix.data.query.expressions;

abstract class QueryExpressionVisitor implements IQueryExpressionVisitor {
    /**
     * Concrete-class handlers that subclasses must implement; the interface overloads further down
     * all route into these.
     */
    public abstract void visit(ArithmeticExpression expr);

    public abstract void visit(BaseFunctionExpression expr);

    public abstract void visit(ColumnExpression expr);

    public abstract void visit(ComparisonExpression expr);

    public abstract void visit(Expression expr);

    public abstract void visit(IsAExpression expr);

    public abstract void visit(LogicalExpression expr);

    public abstract void visit(NullExpression expr);

    public abstract <SType> void visit(ScalarExpression<SType> expr);

    public abstract void visit(TextExpression expr);

    public abstract void visit(UnaryExpression expr);

    public abstract void visit(AggregateExpression expr);

    public abstract void visit(ExpressionListExpression expr);

    public abstract void visit(ParameterExpression expr);

    public abstract void visit(SearchedCaseExpression expr);

    public abstract void visit(SimpleCaseExpression expr);

    public abstract void visit(FieldExpression expr);

    public abstract void visit(SearchedCaseExpression.WhenClause expr);


    /**
     * After the cast the argument has a class type, so overload resolution picks the abstract
     * class-typed method instead of recursing into this one.
     */
    @Override
    public void visit(IArithmeticExpression expr) {
        visit((ArithmeticExpression) expr);
    }


    @Override
    public void visit(IFunctionExpression expr) {
        // All function nodes map to the common base class BaseFunctionExpression and therefore
        // share a single handler.
        visit((BaseFunctionExpression) expr);
    }

    @Override
    public void visit(IColumnExpression expr) {
        visit((ColumnExpression) expr);
    }

    @Override
    public void visit(IComparisonExpression expr) {
        visit((ComparisonExpression) expr);
    }

    @Override
    public void visit(IExpression expr) {
        // General fallback: a node typed only as IExpression is cast to the Expression base class
        // and handled there.
        visit((Expression) expr);
    }

    @Override
    public void visit(IIsAExpression expr) {
        visit((IsAExpression) expr);
    }

    @Override
    public void visit(ILogicalExpression expr) {
        visit((LogicalExpression) expr);
    }

    @Override
    public void visit(INullExpression expr) {
        visit((NullExpression) expr);
    }

    @Override
    public <SType> void visit(IScalarExpression<SType> expr) {
        // Unchecked cast: at runtime only the raw ScalarExpression class is checked, not the type
        // argument.
        visit((ScalarExpression<SType>) expr);
    }

    @Override
    public void visit(ITextExpression expr) {
        visit((TextExpression) expr);
    }

    @Override
    public void visit(IUnaryExpression expr) {
        visit((UnaryExpression) expr);
    }

    @Override
    public void visit(IAggregateExpression expr) {
        visit((AggregateExpression) expr);
    }

    @Override
    public void visit(IExpressionListExpression expr) {
        visit((ExpressionListExpression) expr);
    }

    @Override
    public void visit(IParameterExpression expr) {
        visit((ParameterExpression) expr);
    }

    @Override
    public void visit(ISearchedCaseExpression expr) {
        visit((SearchedCaseExpression) expr);
    }

    @Override
    public void visit(ISimpleCaseExpression expr) {
        // A SimpleCaseExpression typed as ISimpleCaseExpression lands here. The same object typed
        // as ISearchedCaseExpression goes to the searched-case handler instead, since the overload
        // is chosen statically.
        visit((SimpleCaseExpression) expr);
    }

    @Override
    public void visit(IWhenClause expr) {
        // WHEN clauses must be the nested SearchedCaseExpression.WhenClause class; any other
        // IWhenClause fails this cast.
        visit((SearchedCaseExpression.WhenClause) expr);
    }

    @Override
    public void visit(IFieldExpression expr) {
        visit((FieldExpression) expr);
    }
}
