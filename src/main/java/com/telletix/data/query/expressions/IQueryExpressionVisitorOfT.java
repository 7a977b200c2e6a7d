/*
 * Result-returning counterpart of IQueryExpressionVisitor, with the same set of overloads. A
 * node's accept(IQueryExpressionVisitorOfT) returns whatever visit(this) yields, so a visitor can
 * compute a value, such as text or a rewritten tree, per node.
 */
package com.telletix.data.query.expressions;

public interface IQueryExpressionVisitorOfT<T> {
    T visit(IArithmeticExpression expr);

    T visit(IFunctionExpression expr);

    T visit(IColumnExpression expr);

    T visit(IComparisonExpression expr);

    T visit(IExpression expr);

    T visit(IIsAExpression expr);

    T visit(ILogicalExpression expr);

    T visit(INullExpression expr);

    <SType> T visit(IScalarExpression<SType> expr);

    T visit(ITextExpression expr);

    T visit(IUnaryExpression expr);

    T visit(IAggregateExpression expr);

    T visit(IExpressionListExpression expr);

    T visit(IParameterExpression expr);

    T visit(ISearchedCaseExpression expr);

    T visit(ISimpleCaseExpression expr);

    T visit(IWhenClause expr);

    T visit(IFieldExpression expr);
}
