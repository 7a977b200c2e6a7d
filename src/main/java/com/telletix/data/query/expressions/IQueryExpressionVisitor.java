/*
 * Void visitor with one overload per expression node interface. Each node's
 * accept(IQueryExpressionVisitor) calls visit(this), so the static type of the node picks the
 * overload at compile time.
 */
package com.telletix.data.query.expressions;

public interface IQueryExpressionVisitor {
    void visit(IArithmeticExpression expr);

    void visit(IFunctionExpression expr);

    void visit(IColumnExpression expr);

    void visit(IComparisonExpression expr);

    /**
     * General overload, chosen only when the argument is typed as IExpression and no more specific
     * interface applies.
     */
    void visit(IExpression expr);

    void visit(IIsAExpression expr);

    void visit(ILogicalExpression expr);

    void visit(INullExpression expr);

    <SType> void visit(IScalarExpression<SType> expr);

    void visit(ITextExpression expr);

    void visit(IUnaryExpression expr);

    void visit(IAggregateExpression expr);

    void visit(IExpressionListExpression expr);

    void visit(IParameterExpression expr);

    void visit(ISearchedCaseExpression expr);

    void visit(ISimpleCaseExpression expr);

    void visit(IWhenClause expr);

    void visit(IFieldExpression expr);
}
