/*
 * Adapts the public visitor interface, whose visit overloads take the query-tree interfaces, onto
 * package-private abstract overloads that take the concrete ast classes. Each public overload
 * casts its argument to the matching concrete class, and that static type makes Java pick the
 * abstract overload for that class. A subclass therefore implements only the concrete-typed
 * methods and returns a T from each. Because the abstract methods have package access, subclasses
 * must live in this package.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.swql.IAggregateExpression;
import com.telletix.data.swql.IBinaryExpression;
import com.telletix.data.swql.IColumnExpression;
import com.telletix.data.swql.IConstantExpression;
import com.telletix.data.swql.IEntityExpression;
import com.telletix.data.swql.IExpressionListExpression;
import com.telletix.data.swql.IFromClause;
import com.telletix.data.swql.IFunctionCallExpression;
import com.telletix.data.swql.IGroupByClause;
import com.telletix.data.swql.IHavingExpression;
import com.telletix.data.swql.IJoinClause;
import com.telletix.data.swql.IOrderByClause;
import com.telletix.data.swql.IOrderByColumn;
import com.telletix.data.swql.IParameterExpression;
import com.telletix.data.swql.IParameterValueExpression;
import com.telletix.data.swql.IQueryExpr;
import com.telletix.data.swql.IReturnClause;
import com.telletix.data.swql.ISearchedCaseExpression;
import com.telletix.data.swql.ISelectClause;
import com.telletix.data.swql.ISelectStatement;
import com.telletix.data.swql.ISimpleCaseExpression;
import com.telletix.data.swql.ISourceExpression;
import com.telletix.data.swql.ISwqlExpression;
import com.telletix.data.swql.ISwqlExpressionVisitorOfT;
import com.telletix.data.swql.ITopExpression;
import com.telletix.data.swql.IUnaryExpression;
import com.telletix.data.swql.IUnionClause;
import com.telletix.data.swql.IWhenClause;
import com.telletix.data.swql.IWhereClause;
import com.telletix.data.swql.IWithLimitationClause;
import com.telletix.data.swql.IWithQueryPlanClause;
import com.telletix.data.swql.IWithRowWindowClause;
import com.telletix.data.swql.IWithSchemaOnlyClause;

/**
 * T is whatever a concrete visitor produces per node; this class keeps no state, so every result
 * is built by the subclass.
 */
abstract class SwqlExpressionVisitorOfT<T> implements ISwqlExpressionVisitorOfT<T> {
    /**
     * Package-private, so only subclasses in this package can implement or call these
     * concrete-typed overloads; each one receives a node that a public overload below has already
     * cast.
     */
    abstract T visit(SelectStatement selectStatement);
    abstract T visit(QueryExpr queryExpr);
    abstract T visit(SelectClause selectClause);
    abstract T visit(FromClause fromClause);
    abstract T visit(WhereClause whereClause);
    abstract T visit(OrderByClause orderByClause);
    abstract T visit(GroupByClause groupByClause);
    abstract T visit(ColumnExpression columnExpression);
    abstract T visit(OrderByColumn orderByColumn);
    abstract T visit(SwqlExpression swqlExpression);
    abstract T visit(FunctionCallExpression functionCallExpression);
    abstract T visit(SourceExpression sourceExpression);
    abstract T visit(ConstantExpression constantExpression);
    abstract T visit(BinaryExpression binaryExpression);
    abstract T visit(UnaryExpression unaryExpression);
    abstract T visit(EntityExpression entityExpression);
    abstract T visit(ReturnClause returnClause);
    abstract T visit(AggregateExpression aggregateExpression);
    abstract T visit(JoinClause joinClause);
    abstract T visit(UnionClause unionClause);
    abstract T visit(TopExpression topExpression);
    abstract T visit(HavingExpression havingExpression);
    abstract T visit(ExpressionListExpression expressionListExpression);
    abstract T visit(ParameterExpression parameterExpression);
    abstract T visit(ParameterValueExpression parameterValueExpression);
    abstract T visit(WithLimitationClause withLimitationClause);
    abstract T visit(WithRowWindowClause withRowWindowClause);
    abstract T visit(WithQueryPlanClause withQueryPlanClause);
    abstract T visit(SimpleCaseExpression simpleCaseExpression);
    abstract T visit(SearchedCaseExpression searchedCaseExpression);
    abstract T visit(WhenClause whenClause);
    abstract T visit(WithSchemaOnlyClause withSchemaOnlyClause);

    /**
     * The argument must be an AggregateExpression; any other implementation of
     * IAggregateExpression makes the cast throw ClassCastException before the subclass is reached,
     * and the same rule holds for every public overload in this class.
     */
    public T visit(IAggregateExpression aggregateExpression) {
        return visit((AggregateExpression)aggregateExpression);
    }
    
    public T visit(IBinaryExpression binary) {
        return visit((BinaryExpression)binary);
    }
    public T visit(IColumnExpression column) {
        return visit((ColumnExpression)column);
    }

    public T visit(IConstantExpression literal) {
        return visit((ConstantExpression)literal);
    }

    public T visit(IEntityExpression entity) {
        return visit((EntityExpression)entity);
    }

    public T visit(IExpressionListExpression expressionList) {
        return visit((ExpressionListExpression)expressionList);
    }

    public T visit(IFromClause from) {
        return visit((FromClause)from);
    }

    public T visit(IFunctionCallExpression function) {
        return visit((FunctionCallExpression)function);
    }

    public T visit(IGroupByClause groupByClause) {
        return visit((GroupByClause) groupByClause);
    }

    public T visit(IHavingExpression havingExpression) {
        return visit((HavingExpression)havingExpression);
    }

    public T visit(IJoinClause joinClause) {
        return visit((JoinClause)joinClause);
    }

    public T visit(IOrderByClause orderBy) {
        return visit((OrderByClause) orderBy);
    }

    /**
     * Sort columns get their own overload, separate from visit(OrderByClause), so a visitor can
     * handle each ordering item on its own.
     */
    public T visit(IOrderByColumn sortColumn) {
        return visit((OrderByColumn) sortColumn);
    }

    public T visit(IParameterExpression parameter) {
        return visit((ParameterExpression) parameter);
    }

    public T visit(IParameterValueExpression parameterValue) {
        return visit((ParameterValueExpression) parameterValue);
    }

    /**
     * A query expression and a full select statement have separate overloads, so a visitor may
     * treat a nested query differently from the top-level statement.
     */
    public T visit(IQueryExpr query) {
        return visit((QueryExpr) query);
    }

    public T visit(ISearchedCaseExpression searchedCaseExpression) {
        return visit((SearchedCaseExpression) searchedCaseExpression);
    }

    public T visit(ISelectClause select) {
        return visit((SelectClause) select);
    }

    public T visit(ISelectStatement statement) {
        return visit((SelectStatement) statement);
    }

    public T visit(ISimpleCaseExpression simpleCaseExpression) {
        return visit((SimpleCaseExpression) simpleCaseExpression);
    }

    public T visit(ISourceExpression tableSource) {
        return visit((SourceExpression) tableSource);
    }

    /**
     * Catch-all for the base interface: the cast targets SwqlExpression, so this reaches
     * visit(SwqlExpression) even when the runtime object is a subclass such as TopExpression,
     * because Java chooses overloads by static type, not runtime type.
     */
    public T visit(ISwqlExpression inExp) {
        return visit((SwqlExpression) inExp);
    }

    public T visit(ITopExpression topExpression) {
        return visit((TopExpression) topExpression);
    }

    public T visit(IUnaryExpression unary) {
        return visit((UnaryExpression)unary);
    }

    public T visit(IUnionClause unionClause) {
        return visit((UnionClause)unionClause);
    }

    public T visit(IWhenClause whenClause) {
        return visit((WhenClause) whenClause);
    }

    public T visit(IWhereClause where) {
        return visit((WhereClause)where);
    }

    /**
     * Same cast-and-dispatch pattern; a null argument passes the cast unchanged and reaches the
     * abstract overload as null.
     */
    @Override
    public T visit(IWithLimitationClause withLimitationClause) {
        return visit((WithLimitationClause) withLimitationClause);
    }

    @Override
    public T visit(IWithQueryPlanClause withQueryPlanClause) {
        return visit((WithQueryPlanClause) withQueryPlanClause);
    }

    @Override
    public T visit(IWithSchemaOnlyClause withSchemaOnlyClause) {
        return visit((WithSchemaOnlyClause) withSchemaOnlyClause);
    }

    @Override
    public T visit(IWithRowWindowClause withRowWindowClause) {
        return visit((WithRowWindowClause) withRowWindowClause);
    }

    /**
     * It sits after the WITH overloads but works like the rest: the cast selects
     * visit(ReturnClause).
     */
    public T visit(IReturnClause returnClause) {
        return visit((ReturnClause)returnClause);
    }
}
