/*
 * Copies a SWQL parse tree bottom-up with a visitor, rebuilding a node only when a child came back
 * as a different object or when the node holds resolved data (result type, property, entity or
 * navigation references) that the rebuilt node is not given. Each visit method calls accept(this)
 * on its children and compares each result with the original by reference. It ORs those
 * comparisons into a changed flag and returns either a new node built from the visited children or
 * the untouched original. Unchanged subtrees therefore keep their identity, so a caller can
 * compare the returned root with its input to learn whether anything was rebuilt. The class has no
 * fields, so no state is carried between calls or trees.
 */
package com.telletix.data.query.swql;

import com.telletix.data.swql.IColumnExpression;
import com.telletix.data.swql.IJoinClause;
import com.telletix.data.swql.IOrderByColumn;
import com.telletix.data.swql.IParameterValueExpression;
import com.telletix.data.swql.ISelectStatement;
import com.telletix.data.swql.ISourceExpression;
import com.telletix.data.swql.ISwqlExpression;
import com.telletix.data.swql.IUnionClause;
import com.telletix.data.swql.IWhenClause;
import com.telletix.data.swql.IWithClause;
import com.telletix.data.swql.ast.AggregateExpression;
import com.telletix.data.swql.ast.BinaryExpression;
import com.telletix.data.swql.ast.ColumnExpression;
import com.telletix.data.swql.ast.ConstantExpression;
import com.telletix.data.swql.ast.DefaultSwqlExpressionVisitorOfT;
import com.telletix.data.swql.ast.EntityExpression;
import com.telletix.data.swql.ast.ExpressionListExpression;
import com.telletix.data.swql.ast.FromClause;
import com.telletix.data.swql.ast.FunctionCallExpression;
import com.telletix.data.swql.ast.GroupByClause;
import com.telletix.data.swql.ast.HavingExpression;
import com.telletix.data.swql.ast.JoinClause;
import com.telletix.data.swql.ast.OrderByClause;
import com.telletix.data.swql.ast.OrderByColumn;
import com.telletix.data.swql.ast.ParameterExpression;
import com.telletix.data.swql.ast.ParameterValueExpression;
import com.telletix.data.swql.ast.QualifiedName;
import com.telletix.data.swql.ast.QueryExpr;
import com.telletix.data.swql.ast.ReturnClause;
import com.telletix.data.swql.ast.SearchedCaseExpression;
import com.telletix.data.swql.ast.SelectClause;
import com.telletix.data.swql.ast.SelectStatement;
import com.telletix.data.swql.ast.SimpleCaseExpression;
import com.telletix.data.swql.ast.SourceExpression;
import com.telletix.data.swql.ast.SwqlExpression;
import com.telletix.data.swql.ast.TopExpression;
import com.telletix.data.swql.ast.UnaryExpression;
import com.telletix.data.swql.ast.UnionClause;
import com.telletix.data.swql.ast.WhenClause;
import com.telletix.data.swql.ast.WhereClause;
import com.telletix.data.swql.ast.WithClause;
import com.telletix.data.swql.ast.WithLimitationClause;
import com.telletix.data.swql.ast.WithQueryPlanClause;
import com.telletix.data.swql.ast.WithRowWindowClause;
import com.telletix.data.swql.ast.WithSchemaOnlyClause;
import com.telletix.data.util.IterableUtils;
import com.telletix.data.util.TypeInformation;

import java.util.ArrayList;
import java.util.List;

/**
 * Every visit returns the base SwqlExpression, so parents cast results back to the concrete node
 * type they store; a child visit that returned another kind would make that cast throw
 * ClassCastException.
 */
public class ParseTreeDuplicatorNoState extends DefaultSwqlExpressionVisitorOfT<SwqlExpression> {

    @Override
    public SwqlExpression visit(QueryExpr query) {

        // Filled on every call even when nothing changes; the list is simply dropped if the
        // original query is returned.
        List<SelectStatement> selectStatements = new ArrayList<>();

        boolean changed = false;
        SwqlExpression statement;
        for (ISelectStatement selectStatement : query.getSelectStatements()) {
            statement = selectStatement.accept(this);
            // Reference comparison, so a rebuilt statement marks the query changed even if its
            // content is equal.
            changed |= statement != selectStatement;

            selectStatements.add((SelectStatement) statement);
        }

        // Example: in a query "a = 1" where the constant's inferred and result types differ, the
        // constant is rebuilt, then its binary, where clause and statement, and finally this
        // query.
        return changed ? new QueryExpr(selectStatements) : query;
    }

    @Override
    public SwqlExpression visit(SelectStatement statement) {

        boolean changed = false;

        // From and select clauses are visited with no null check, so every statement must have
        // both; the optional clauses below are visited only when present.
        FromClause fromClause = (FromClause) statement.getFromClause().accept(this);
        changed |= statement.getFromClause() != fromClause;

        SelectClause selectClause = (SelectClause) statement.getSelectClause().accept(this);
        changed |= statement.getSelectClause() != selectClause;

        WhereClause whereClause = null;
        if (statement.getWhereClause() != null) {
            whereClause = (WhereClause) statement.getWhereClause().accept(this);
        }
        // A missing clause leaves null on both sides of the comparison, so absence alone never
        // marks a change.
        changed |= statement.getWhereClause() != whereClause;

        GroupByClause groupByClause = null;
        if (statement.getGroupBy() != null) {
            groupByClause = (GroupByClause) statement.getGroupBy().accept(this);
        }
        changed |= statement.getGroupBy() != groupByClause;

        OrderByClause orderByClause = null;
        if (statement.getOrderBy() != null) {
            orderByClause = (OrderByClause) statement.getOrderBy().accept(this);
        }
        changed |= statement.getOrderBy() != orderByClause;

        ReturnClause returnClause = null;
        if (statement.getReturn() != null) {
            returnClause = (ReturnClause) statement.getReturn().accept(this);
        }
        changed |= statement.getReturn() != returnClause;

        List<UnionClause> unions = null;
        // A null unions list stays null in the rebuilt statement instead of becoming an empty
        // list.
        if (statement.getUnions() != null) {

            unions = new ArrayList<UnionClause>();
            for (IUnionClause union : statement.getUnions()) {

                SwqlExpression swqlExpression = union.accept(this);
                // A union whose select visited to null is left out of the list, yet still marks a
                // change because null differs from the original union; a non-null result of
                // another type is stored as a null entry.
                if (swqlExpression != null) {
                    unions.add(swqlExpression instanceof UnionClause ? (UnionClause) swqlExpression : null);
                }

                changed |= union != swqlExpression;
            }
        }

        List<WithClause> withs = null;
        if (statement.getWiths() != null) {

            withs = new ArrayList<WithClause>();
            for (IWithClause with : statement.getWiths()) {
                SwqlExpression swqlExpression = with.accept(this);
                // Same handling as unions: null results are skipped but counted as a change.
                if (swqlExpression != null) withs.add(swqlExpression instanceof WithClause ? (WithClause) swqlExpression : null);

                changed |= with != swqlExpression;
            }
        }

        // The statement tag is passed through unchanged, since it is never visited.
        return changed ? new SelectStatement(selectClause, fromClause, whereClause, groupByClause, orderByClause, unions, withs, returnClause, statement.getTag()) : statement;
    }

    @Override
    public SwqlExpression visit(SelectClause select) {

        boolean changed = false;

        TopExpression topExpression = null;
        // Top is visited only when isTopDefined reports it, so getTop is not dereferenced when no
        // top is defined.
        if (select.isTopDefined()) {
            topExpression = (TopExpression) select.getTop().accept(this);
        }
        changed |= select.getTop() != topExpression;

        // columns
        List<ColumnExpression> columns = new ArrayList<>();
        for (IColumnExpression column : select.getColumns()) {
            SwqlExpression columnExpression = column.accept(this);
            columns.add((ColumnExpression) columnExpression);

            changed |= column != columnExpression;
        }

        // The distinct flag is copied as is; only top and columns are visited.
        return changed ? new SelectClause(topExpression, select.isDistinct(), columns) : select;
    }

    @Override
    public SwqlExpression visit(FromClause from) {

        boolean changed = false;

        // create sources
        List<SourceExpression> sources = new ArrayList<>();
        // Sources are visited in order so the rebuilt list keeps the original positions.
        for (ISourceExpression source : from.getSources()) {
            SwqlExpression sourceExpression = source.accept(this);
            sources.add((SourceExpression) sourceExpression);

            changed |= source != sourceExpression;
        }

        // clone joins
        List<JoinClause> joins = new ArrayList<>();
        // Joins are kept after the sources in their original order; each join rebuilds itself only
        // if its source or ON condition changed.
        for (IJoinClause joinClause : from.getJoins()) {
            SwqlExpression clause = joinClause.accept(this);
            joins.add((JoinClause) clause);

            changed |= joinClause != clause;
        }

        return changed ? new FromClause(sources, joins) : from;
    }

    @Override
    public SwqlExpression visit(WhereClause where) {

        SwqlExpression expression = null;
        if (where.getExpression() != null) {
            expression = where.getExpression().accept(this);
        }

        // A where with a null expression yields null == null and is returned as itself.
        return expression == where.getExpression() ? where : new WhereClause(expression);
    }

    @Override
    public SwqlExpression visit(OrderByClause orderBy) {
        List<OrderByColumn> columns = new ArrayList<>();

        boolean changed = false;
        for (IOrderByColumn sortColumn : orderBy.getColumns()) {
            SwqlExpression orderByColumn = sortColumn.accept(this);
            columns.add((OrderByColumn) orderByColumn);

            changed |= orderByColumn != sortColumn;
        }

        // The row window is visited only when present, and the constructor without it is used
        // otherwise so no null window is passed.
        if (orderBy.getRowWindow() != null) {
            SwqlExpression withRowWindowClause = orderBy.getRowWindow().accept(this);
            changed |= orderBy.getRowWindow() != withRowWindowClause;

            return changed ? new OrderByClause(columns, (WithRowWindowClause) withRowWindowClause) : orderBy;
        } else {
            return changed ? new OrderByClause(columns) : orderBy;
        }
    }

    @Override
    public SwqlExpression visit(GroupByClause groupByClause) {

        boolean changed = false;

        List<SwqlExpression> groups = new ArrayList<>();
        for (ISwqlExpression groupBy : groupByClause.getExpressions()) {
            SwqlExpression swqlExpression = groupBy.accept(this);
            groups.add(swqlExpression);

            changed |= groupBy != swqlExpression;
        }

        // Having is visited without a null check, so a group-by clause must always carry a having
        // node; an undefined having is handled inside visit(HavingExpression).
        HavingExpression having = (HavingExpression) groupByClause.getHaving().accept(this);
        changed |= groupByClause.getHaving() != having;

        return changed ? new GroupByClause(groups, having) : groupByClause;
    }

    @Override
    public SwqlExpression visit(ColumnExpression column) {

        // create expression for the column
        SwqlExpression expression = column.getExpression().accept(this);

        // prepare new instance
        boolean changed = column.getExpression() != expression || column.getPropertyRef() != null;
        // Columns holding a property reference or result type are rebuilt even with an unchanged
        // child, because the new column is built with null in those two positions.
        changed |= column.getResultType() != null;

        // The alias is copied only when explicitly defined; XML path and processing state are
        // carried over.
        return changed ? new ColumnExpression(expression, column.getAliasDefined() ? column.getAlias() : null, null, column.getXmlPath(), null, column.getProcessingState())
                : column;
    }

    @Override
    public SwqlExpression visit(OrderByColumn sortColumn) {

        SwqlExpression expression = sortColumn.getExpression().accept(this);

        // Only the inner expression is visited; sort direction is copied when rebuilding.
        return sortColumn.getExpression() != expression ? new OrderByColumn(expression, sortColumn.getSortDirection()) : sortColumn;
    }

    @Override
    public SwqlExpression visit(UnaryExpression unary) {

        SwqlExpression expression = unary.getExpression().accept(this);

        // A set result type alone forces a rebuild, since the new node is created from operator
        // and operand only.
        return unary.getExpression() == expression && unary.getResultType() == null ? unary : new UnaryExpression(unary.getOperator(), expression);
    }

    @Override
    public SwqlExpression visit(BinaryExpression binary) {

        SwqlExpression left = binary.getLeft().accept(this);
        SwqlExpression right = binary.getRight().accept(this);

        // Both sides are always visited, left before right; the expression kind and negate flag
        // are copied into any rebuilt node.
        return binary.getLeft() == left && binary.getRight() == right && binary.getResultType() == null ? binary : new BinaryExpression(binary.getExpressionKind(), left, right,
                binary.getNegate());
    }

    @Override
    public SwqlExpression visit(SwqlExpression inExpression) {
        // Fallback for node types lacking a dedicated overload here; it throws
        // UnsupportedOperationException naming the runtime class instead of returning a node.
        throw new UnsupportedOperationException(String.format("Visit is not implemented for the declaring type %s", inExpression.getClass().getName()));
    }

    @Override
    public SwqlExpression visit(FunctionCallExpression function) {

        // clone parameters
        boolean changed = false;
        List<SwqlExpression> parameters = new ArrayList<>();
        for (ISwqlExpression param : function.getParameters()) {

            SwqlExpression expression = param.accept(this);
            parameters.add(expression);

            changed |= param != expression;
        }

        // A resolved result type forces a rebuild even when no parameter changed; the function
        // name is reused as is.
        changed |= function.getResultType() != null;
        // create clone
        return changed ? new FunctionCallExpression(function.getFunctionName(), parameters) : function;
    }

    @Override
    public SwqlExpression visit(SourceExpression source) {

        // prepare parameters
        List<ParameterValueExpression> arguments = null;
        boolean changed = false;

        // Null arguments stay null in the rebuilt source; otherwise the list is presized to the
        // argument count.
        if (source.getArguments() != null) {

            arguments = new ArrayList<>(IterableUtils.count(source.getArguments()));
            SwqlExpression argument;

            for (IParameterValueExpression arg : source.getArguments()) {

                argument = arg.accept(this);
                arguments.add((ParameterValueExpression) argument);

                changed |= arg != argument;
            }
        }

        SwqlExpression expression = source.getExpression().accept(this);
        changed |= source.getExpression() != expression;

        // A resolved entity reference forces a rebuild, and the new source is not given that
        // reference.
        changed |= source.getEntityRef() != null;

        // clone source
        return changed ? new SourceExpression(expression, source.getAliasDefined() ? source.getAlias() : null, arguments, source.getBaseEntityExpansionRequired()) : source;
    }

    @Override
    public SwqlExpression visit(ConstantExpression literal) {
        // Compared by reference: a constant whose inferred type is the same object as its result
        // type is reused, otherwise a new constant is built from its declared type and value.
        return literal.getInferredType() == literal.getResultType() ? literal : new ConstantExpression(literal.getType(), literal.getValue());
    }

    @Override
    public SwqlExpression visit(EntityExpression entityExpression) {
        // Rebuilt whenever any resolved reference or result type is set, from a qualified name of
        // the entity and member only.
        return entityExpression.getPropertyRef() == null && entityExpression.getNavigationPropertyRef() == null && entityExpression.getResultType() == null ? entityExpression
                : new EntityExpression(new QualifiedName(entityExpression.getQualifiedEntity(), entityExpression.getMember()));
    }

    @Override
    public SwqlExpression visit(ReturnClause returnClause) {
        // Return clauses are not traversed, so any nodes under them are shared with the original
        // tree.
        return returnClause;
    }

    @Override
    public SwqlExpression visit(AggregateExpression aggregateExpression) {
        // clone paramters
        SwqlExpression argument = aggregateExpression.getArguments().accept(this);

        // Unlike other nodes, the result type is compared with TypeInformation.Void rather than
        // null, so an aggregate with any other result type is rebuilt with its name, visited
        // argument and distinct flag.
        return aggregateExpression.getArguments() == argument && aggregateExpression.getResultType() == TypeInformation.Void ? aggregateExpression
                : new AggregateExpression(aggregateExpression.getFunctionName(), argument, aggregateExpression.isDistinct());
    }

    @Override
    public SwqlExpression visit(JoinClause joinClause) {

        // Source and ON condition are both visited without null checks; the join type and tag are
        // copied into a rebuilt join.
        SourceExpression identifier = (SourceExpression) joinClause.getSource().accept(this);
        SwqlExpression onExpression = joinClause.getOnFragment().accept(this);

        return joinClause.getSource() == identifier && joinClause.getOnFragment() == onExpression ? joinClause
                : new JoinClause(identifier, joinClause.getType(), onExpression, joinClause.getTag());
    }

    @Override
    public SwqlExpression visit(UnionClause unionClause) {

        SelectStatement select = (SelectStatement) unionClause.getSelect().accept(this);

        // A null select propagates as null, which visit(SelectStatement) then drops from its
        // unions list.
        if (select == null) {
            return null;
        }

        return unionClause.getSelect() != select ? new UnionClause(select, unionClause.isDistinct()) : unionClause;
    }

    @Override
    public SwqlExpression visit(TopExpression topExpression) {
        SwqlExpression top = topExpression.getCount().accept(this);

        // Only the count is visited; the percentage flag is copied on rebuild.
        return topExpression.getCount() != top ? new TopExpression(top, topExpression.isPercentage()) : topExpression;
    }

    @Override
    public SwqlExpression visit(HavingExpression havingExpression) {
        BinaryExpression expression = null;
        // When no having condition is defined, the expression stays null and compares equal to a
        // null original, so the node is returned as is.
        if (havingExpression.isDefined()) {
            // The result is cast to BinaryExpression, so a having condition must visit to a binary
            // expression.
            expression = (BinaryExpression) havingExpression.getExpression().accept(this);
        }

        return havingExpression.getExpression() != expression ? new HavingExpression(expression) : havingExpression;
    }

    @Override
    public SwqlExpression visit(ExpressionListExpression expressionList) {

        // Items are visited in order and collected into a presized list, keeping list positions
        // stable.
        List<SwqlExpression> clonedItems = new ArrayList<>(IterableUtils.count(expressionList.getExpressions()));
        SwqlExpression expression;

        boolean changed = false;
        for (ISwqlExpression expr : expressionList.getExpressions()) {

            expression = expr.accept(this);
            clonedItems.add(expression);

            changed |= expr != expression;
        }

        return changed ? new ExpressionListExpression(clonedItems) : expressionList;
    }

    @Override
    public SwqlExpression visit(WithLimitationClause withLimitationClause) {
        // Limitation, query plan and schema-only clauses are returned as is without visiting
        // anything beneath them.
        return withLimitationClause;
    }

    @Override
    public SwqlExpression visit(WithQueryPlanClause withQueryPlanClause) {
        return withQueryPlanClause;
    }

    @Override
    public SwqlExpression visit(WithSchemaOnlyClause withSchemaOnlyClause) {
        return withSchemaOnlyClause;
    }

    @Override
    public SwqlExpression visit(WithRowWindowClause withRowWindowClause) {

        // Both row bounds must be non-null since they are visited without checks; the total rows
        // flag is copied.
        SwqlExpression fromClone = withRowWindowClause.getFromRowNumber().accept(this);
        SwqlExpression toClone = withRowWindowClause.getToRowNumber().accept(this);

        return fromClone == withRowWindowClause.getFromRowNumber() && toClone == withRowWindowClause.getToRowNumber() ? withRowWindowClause
                : new WithRowWindowClause(fromClone, toClone, withRowWindowClause.getWithTotalRows());
    }

    @Override
    public SwqlExpression visit(ParameterExpression parameterExpression) {
        // Parameters are leaf nodes and are shared with the original tree.
        return parameterExpression;
    }

    @Override
    public SwqlExpression visit(ParameterValueExpression parameterValueExpression) {

        SwqlExpression swqlExpression = parameterValueExpression.getValue().accept(this);

        // Only the value is visited; the parameter name is reused in a rebuilt node.
        return parameterValueExpression.getValue() != swqlExpression ? new ParameterValueExpression(parameterValueExpression.getName(), swqlExpression) : parameterValueExpression;
    }

    @Override
    public SwqlExpression visit(SearchedCaseExpression searchedCaseExpression) {

        // clone when clauses
        boolean changed = false;
        // Each when clause is cast back to WhenClause, so visit(WhenClause) must not return
        // another node type.
        List<WhenClause> whens = new ArrayList<>(IterableUtils.count(searchedCaseExpression.getWhenClauses()));
        for (IWhenClause when : searchedCaseExpression.getWhenClauses()) {
            WhenClause processedWhen = (WhenClause) when.accept(this);
            whens.add(processedWhen);

            changed |= when != processedWhen;
        }

        // clone else clause
        SwqlExpression elseClause = searchedCaseExpression.getElseExpression() == null ? null : searchedCaseExpression.getElseExpression().accept(this);
        // A missing else stays null on both sides, so it never marks a change by itself.
        changed |= searchedCaseExpression.getElseExpression() != elseClause;

        // A resolved result type forces a rebuild, since the new case expression receives only
        // whens and else.
        changed |= searchedCaseExpression.getResultType() != null;

        // create new searched case expression
        return changed ? new SearchedCaseExpression(whens, elseClause) : searchedCaseExpression;
    }

    @Override
    public SwqlExpression visit(SimpleCaseExpression simpleCaseExpression) {

        boolean changed = false;

        // duplicate input expression
        SwqlExpression input = simpleCaseExpression.getInputExpression().accept(this);
        // The input expression is visited first, then whens in order, then the else branch.
        changed |= simpleCaseExpression.getInputExpression() != input;

        // clone when clauses
        List<WhenClause> whens = new ArrayList<>(IterableUtils.count(simpleCaseExpression.getWhenClauses()));
        for (IWhenClause when : simpleCaseExpression.getWhenClauses()) {
            WhenClause processedWhen = (WhenClause) when.accept(this);
            whens.add(processedWhen);

            changed |= when != processedWhen;
        }

        // clone else clause
        SwqlExpression elseClause = simpleCaseExpression.getElseExpression() == null ? null : simpleCaseExpression.getElseExpression().accept(this);
        changed |= simpleCaseExpression.getElseExpression() != elseClause;

        // As with searched case, a set result type alone causes a rebuild without that type.
        changed |= simpleCaseExpression.getResultType() != null;

        // create new simple case expression
        return changed ? new SimpleCaseExpression(input, whens, elseClause) : simpleCaseExpression;
    }

    @Override
    public SwqlExpression visit(WhenClause whenClause) {

        SwqlExpression whenExpression = whenClause.getWhenExpression().accept(this);
        SwqlExpression resultExpression = whenClause.getResultExpression().accept(this);

        // Rebuilt when either part changed or a result type is set; both condition and result are
        // always visited first.
        return whenClause.getWhenExpression() == whenExpression && whenClause.getResultExpression() == resultExpression && whenClause.getResultType() == null
                ? whenClause : new WhenClause(whenExpression, resultExpression);
    }
}
