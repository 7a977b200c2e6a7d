/*
 * Provides a visitor that answers null for every SWQL node kind, so a subclass can override just
 * the visit methods for the nodes it handles and get null for the rest. Two overloads do more than
 * return null. A QueryExpr is forwarded to its first select statement, whose accept dispatches
 * back into this visitor. An expression list walks each child through accept and discards the
 * results. No state is kept between calls.
 */
package com.telletix.data.swql.ast;

public class DefaultSwqlExpressionVisitorOfT<T> extends SwqlExpressionVisitorOfT<T> {

    /**
     * Shared fallback for the plain overloads: the node is ignored and T is inferred from the
     * caller's return type, so null comes back for any T.
     */
    private static <T> T visitDefault(SwqlExpression node) {
        return null;
    }

    @Override
    public T visit(SelectStatement statement) {
        return visitDefault(statement);
    }

    @Override
    public T visit(QueryExpr query) {
        // Only the select statement at index 0 is visited, and any later statements in the list
        // are not reached. The result of that statement's visit becomes this call's result, so an
        // override of visit(SelectStatement) also takes effect for queries.
        return query.getSelectStatementsList().get(0).accept(this);
    }

    @Override
    public T visit(SelectClause select) {
        return visitDefault(select);
    }

    @Override
    public T visit(FromClause from) {
        return visitDefault(from);
    }

    @Override
    public T visit(WhereClause where) {
        return visitDefault(where);
    }

    @Override
    public T visit(OrderByClause orderBy) {
        return visitDefault(orderBy);
    }

    @Override
    public T visit(GroupByClause groupByClause) {
        return visitDefault(groupByClause);
    }

    @Override
    public T visit(ColumnExpression column) {
        return visitDefault(column);
    }

    @Override
    public T visit(OrderByColumn sortColumn) {
        return visitDefault(sortColumn);
    }

    @Override
    public T visit(BinaryExpression binary) {
        return visitDefault(binary);
    }

    @Override
    public T visit(UnaryExpression unary) {
        return visitDefault(unary);
    }

    @Override
    public T visit(FunctionCallExpression function) {
        return visitDefault(function);
    }

    @Override
    public T visit(SourceExpression tableSource) {
        return visitDefault(tableSource);
    }

    @Override
    public T visit(ConstantExpression literal) {
        return visitDefault(literal);
    }

    /**
     * Java picks overloads by compile-time type, so this one runs only when the argument's static
     * type is SwqlExpression itself.
     */
    @Override
    public T visit(SwqlExpression expression) {
        return visitDefault(expression);
    }

    @Override
    public T visit(EntityExpression entity) {
        return visitDefault(entity);
    }

    @Override
    public T visit(ReturnClause returnClause) {
        return visitDefault(returnClause);
    }

    @Override
    public T visit(AggregateExpression aggregateExpression) {
        return visitDefault(aggregateExpression);
    }

    @Override
    public T visit(JoinClause joinClause) {
        return visitDefault(joinClause);
    }

    @Override
    public T visit(UnionClause unionClause) {
        return visitDefault(unionClause);
    }

    @Override
    public T visit(TopExpression topExpression) {
        return visitDefault(topExpression);
    }

    @Override
    public T visit(HavingExpression havingExpression) {
        return visitDefault(havingExpression);
    }

    @Override
    public T visit(ExpressionListExpression expressionList) {
        // Visits children in list order only for the side effects of overriding subclasses. Each
        // child's return value is dropped, and the list always yields null, even when it has
        // children.
        for(SwqlExpression expression : expressionList.getExpressionsList())
            expression.accept(this);
        return null;
    }

    @Override
    public T visit(ParameterExpression parameterExpression) {
        return visitDefault(parameterExpression);
    }

    @Override
    public T visit(ParameterValueExpression parameterValueExpression) {
        return visitDefault(parameterValueExpression);
    }

    @Override
    public T visit(WithLimitationClause withLimitationClause) {
        return visitDefault(withLimitationClause);
    }

    @Override
    public T visit(WithRowWindowClause withRowWindowClause) {
        return visitDefault(withRowWindowClause);
    }

    @Override
    public T visit(WithQueryPlanClause withQueryPlanClause) {
        return visitDefault(withQueryPlanClause);
    }

    @Override
    public T visit(SimpleCaseExpression simpleCaseExpression) {
        return visitDefault(simpleCaseExpression);
    }

    @Override
    public T visit(SearchedCaseExpression searchedCaseExpression) {
        return visitDefault(searchedCaseExpression);
    }

    @Override
    public T visit(WhenClause whenClause) {
        return visitDefault(whenClause);
    }

    @Override
    public T visit(WithSchemaOnlyClause withSchemaOnlyClause) {
        return visitDefault(withSchemaOnlyClause);
    }
}
