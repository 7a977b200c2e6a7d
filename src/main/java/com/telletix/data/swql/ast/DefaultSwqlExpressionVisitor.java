/*
 * Walks a SWQL query tree depth-first by passing itself to each child node's accept, so a subclass
 * can override only the visit methods it needs and still reach the nested nodes. A query visits
 * its select statements in list order, and each statement is walked clause by clause. Expressions
 * recurse into their operands, parameters, case branches and union selects. Leaf nodes such as
 * constants, entities, parameters and TOP have empty bodies. The class has no fields, so it keeps
 * no state between calls.
 */
package com.telletix.data.swql.ast;

public class DefaultSwqlExpressionVisitor extends SwqlExpressionVisitor {

    @Override
    public void visit(QueryExpr query) {
        for (SelectStatement selectStatement : query.getSelectStatementsList()) {
            selectStatement.accept(this);
        }
    }

    @Override
    public void visit(SelectStatement statement) {

        // FROM is walked before the SELECT columns, then WHERE, ORDER BY, GROUP BY, RETURN, unions
        // and WITH clauses, so a subclass that collects sources has them before it meets column
        // expressions.
        statement.getFromClause().accept(this);
        statement.getSelectClause().accept(this);
        if (statement.getWhereClause() != null)
            statement.getWhereClause().accept(this);
        if (statement.getOrderBy() != null)
            statement.getOrderBy().accept(this);
        // GROUP BY is skipped both when it is absent and when it is present but not defined.
        if (statement.getGroupBy() != null && statement.getGroupBy().isDefined())
            statement.getGroupBy().accept(this);
        if (statement.getReturn() != null)
            statement.getReturn().accept(this);
        // A null union or WITH list is skipped, and an empty list simply runs no iterations.
        if (statement.getUnionList() != null)
            for (UnionClause unionClause : statement.getUnionList()) {
                unionClause.accept(this);
            }
        if (statement.getWithList() != null)
            for (WithClause with : statement.getWithList()) {
                with.accept(this);
            }
    }

    @Override
    public void visit(SelectClause select) {
        // TOP is visited only when it is set, and always before the columns.
        if (select.isTopDefined()) {
            select.getTop().accept(this);
        }
        for (ColumnExpression column : select.getColumnsList()) {
            column.accept(this);
        }
    }

    @Override
    public void visit(FromClause from) {
        for (SourceExpression source : from.getSourcesList())
            source.accept(this);

        for (JoinClause joinClause : from.getJoinsList())
            joinClause.accept(this);

    }

    @Override
    public void visit(WhereClause where) {
        // A WHERE clause can exist with no expression, in which case nothing below it is visited.
        if (where.getExpression() != null)
            where.getExpression().accept(this);
    }

    @Override
    public void visit(OrderByClause orderBy) {
        for (OrderByColumn sortColumn : orderBy.getColumnList()) {
            sortColumn.accept(this);
        }

        // The row window is optional; when present, it is walked after all the sort columns.
        if (orderBy.getRowWindow() != null) {
            orderBy.getRowWindow().accept(this);
        }
    }

    @Override
    public void visit(GroupByClause groupByClause) {
        for (SwqlExpression expression: groupByClause.getExpressionList())
            expression.accept(this);
        // HAVING is passed on without a check here, because the HavingExpression visit below tests
        // isDefined before descending.
        groupByClause.getHaving().accept(this);
    }

    @Override
    public void visit(ColumnExpression column) {
        column.getExpression().accept(this);
    }

    @Override
    public void visit(OrderByColumn sortColumn) {
        sortColumn.getExpression().accept(this);
    }

    @Override
    public void visit(UnaryExpression unary) {
        unary.getExpression().accept(this);
    }


    @Override
    public void visit(BinaryExpression binary) {
        // The whole left subtree is walked before the right one, so callbacks for a chain of
        // binary operators arrive left to right.
        binary.getLeft().accept(this);
        binary.getRight().accept(this);
    }

    /**
     * Overload for the base expression type; it does not descend into anything.
     */
    @Override
    public void visit(SwqlExpression inExp) {

    }

    @Override
    public void visit(FunctionCallExpression function) {
        for (SwqlExpression param : function.getParametersList())
            param.accept(this);
    }

    @Override
    public void visit(SourceExpression source) {
        // A source may have a null argument list; otherwise each argument is visited first, and
        // the source's own expression comes afterwards.
        if (source.getArgumentsList()!=null)
        {
            for (ParameterValueExpression argument : source.getArgumentsList()) {
                 argument.accept(this);
            }
        }
        source.getExpression().accept(this);
    }

    /**
     * Constants have no children, so the walk stops here, as it does in the other empty visits
     * below.
     */
    @Override
    public void visit(ConstantExpression literal) {
    }

    @Override
    public void visit(EntityExpression entityExpression) {

    }

    @Override
    public void visit(ReturnClause returnClause) {
    }

    @Override
    public void visit(AggregateExpression aggregateExpression) {
        // Aggregate arguments are held in a single node rather than a list, and that node is
        // visited once.
        aggregateExpression.getArguments().accept(this);
    }

    @Override
    public void visit(JoinClause joinClause) {
        joinClause.getSource().accept(this);
        // The joined source is walked before its ON condition.
        joinClause.getOnFragment().accept(this);
    }

    @Override
    public void visit(UnionClause unionClause) {
        // Each union branch is a full SelectStatement, so this call recurses through the statement
        // visit above.
        unionClause.getSelect().accept(this);
    }

    @Override
    public void visit(TopExpression topExpression) {

    }

    @Override
    public void visit(HavingExpression havingExpression) {
        if (havingExpression.isDefined())
            havingExpression.getExpression().accept(this);
    }

    @Override
    public void visit(ExpressionListExpression expressionList) {
        for(SwqlExpression expression : expressionList.getExpressionsList())
            expression.accept(this);
    }

    @Override
    public void visit(WithLimitationClause withLimitationClause) {
    }

    @Override
    public void visit(WithQueryPlanClause withQueryPlanClause) {

    }

    @Override
    public void visit(WithRowWindowClause withRowWindowClause) {
        // The from row number is visited before the to row number.
        withRowWindowClause.getFromRowNumber().accept(this);
        withRowWindowClause.getToRowNumber().accept(this);
    }

    @Override
    public void visit(ParameterExpression parameter) {

    }

    @Override
    public void visit(ParameterValueExpression parameterValue) {

    }

    @Override
    public void visit(SimpleCaseExpression simpleCaseExpression) {
        // The input expression comes first, then each WHEN clause in list order, then ELSE if
        // present; the searched form below follows the same order without an input.
        simpleCaseExpression.getInputExpression().accept(this);
        for(WhenClause when: simpleCaseExpression.getWhenClausesList())
            when.accept(this);

        if (simpleCaseExpression.getElseExpression() != null)
            simpleCaseExpression.getElseExpression().accept(this);
    }

    @Override
    public void visit(SearchedCaseExpression searchedCaseExpression) {
        for(WhenClause when: searchedCaseExpression.getWhenClausesList())
            when.accept(this);

        if (searchedCaseExpression.getElseExpression() != null)
            searchedCaseExpression.getElseExpression().accept(this);
    }

    @Override
    public void visit(WhenClause whenClause) {
        // Each WHEN pair is walked condition first, then result, before the next pair starts.
        whenClause.getWhenExpression().accept(this);
        whenClause.getResultExpression().accept(this);
    }

}
