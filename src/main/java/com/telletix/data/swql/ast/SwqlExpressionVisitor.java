/*
 * Adapts the interface-typed visit callbacks of ISwqlExpressionVisitor to this package's concrete
 * AST node classes. Each interface overload casts its argument to the matching concrete class and
 * calls the abstract overload for that class. A subclass therefore implements only the concrete
 * overloads and receives nodes already typed as ast classes. The class has no access modifier, so
 * only classes in this package can extend it. It holds no state, needs no call order and does no
 * traversal of its own; any walk into child nodes happens inside the subclasses' concrete
 * overloads.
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
import com.telletix.data.swql.ISwqlExpressionVisitor;
import com.telletix.data.swql.ITopExpression;
import com.telletix.data.swql.IUnaryExpression;
import com.telletix.data.swql.IUnionClause;
import com.telletix.data.swql.IWhenClause;
import com.telletix.data.swql.IWhereClause;
import com.telletix.data.swql.IWithLimitationClause;
import com.telletix.data.swql.IWithQueryPlanClause;
import com.telletix.data.swql.IWithRowWindowClause;

abstract class SwqlExpressionVisitor implements ISwqlExpressionVisitor {
    /**
     * One abstract overload exists per concrete node type, and these are the only methods a
     * subclass must write. Each one receives the very object passed to the matching interface
     * overload below.
     */
    public abstract void visit(SelectStatement selectStatement);
    public abstract void visit(QueryExpr queryExpr);
    public abstract void visit(SelectClause selectClause);
    public abstract void visit(FromClause fromClause);
    public abstract void visit(WhereClause whereClause);
    public abstract void visit(OrderByClause orderByClause);
    public abstract void visit(GroupByClause groupByClause);
    public abstract void visit(ColumnExpression columnExpression);
    public abstract void visit(OrderByColumn orderByColumn);
    public abstract void visit(SwqlExpression swqlExpression);
    public abstract void visit(FunctionCallExpression functionCallExpression);
    public abstract void visit(SourceExpression sourceExpression);
    public abstract void visit(ConstantExpression constantExpression);
    public abstract void visit(BinaryExpression binaryExpression);
    public abstract void visit(UnaryExpression unaryExpression);
    public abstract void visit(EntityExpression entityExpression);
    public abstract void visit(ReturnClause returnClause);
    public abstract void visit(AggregateExpression aggregateExpression);
    public abstract void visit(JoinClause joinClause);
    public abstract void visit(UnionClause unionClause);
    public abstract void visit(TopExpression topExpression);
    public abstract void visit(HavingExpression havingExpression);
    public abstract void visit(ExpressionListExpression expressionListExpression);
    public abstract void visit(ParameterExpression parameterExpression);
    public abstract void visit(ParameterValueExpression parameterValueExpression);
    public abstract void visit(SimpleCaseExpression simpleCaseExpression);
    public abstract void visit(SearchedCaseExpression searchedCaseExpression);
    public abstract void visit(WhenClause whenClause);
    public abstract void visit(WithLimitationClause withLimitationClause);
    public abstract void visit(WithQueryPlanClause withQueryPlanClause);
    public abstract void visit(WithRowWindowClause withRowWindowClause);

    /**
     * Every interface overload follows this pattern. The cast gives the argument the static type
     * of the concrete class, so Java overload resolution picks the abstract concrete overload
     * rather than this method. A node that implements IAggregateExpression but is not an
     * AggregateExpression makes the cast throw ClassCastException, so this adapter works only on
     * trees built from this package's classes. A null argument passes through the cast unchanged.
     */
    @Override
    public void visit(IAggregateExpression aggregateExpression) {
        visit((AggregateExpression)aggregateExpression);
    }

    @Override
    public void visit(IBinaryExpression binary) {
        visit((BinaryExpression)binary);
    }

    @Override
    public void visit(IColumnExpression column) {
        visit((ColumnExpression)column);
    }

    @Override
    public void visit(IConstantExpression literal) {
        visit((ConstantExpression)literal);
    }

    @Override
    public void visit(IEntityExpression entity) {
        visit((EntityExpression)entity);
    }

    @Override
    public void visit(IExpressionListExpression expressionList) {
        visit((ExpressionListExpression)expressionList);
    }

    @Override
    public void visit(IFromClause from) {
        visit((FromClause)from);
    }

    @Override
    public void visit(IFunctionCallExpression function) {
        visit((FunctionCallExpression)function);
    }

    /**
     * Without the cast, the call would have static type IGroupByClause, resolve back to this same
     * overload and recurse until StackOverflowError.
     */
    @Override
    public void visit(IGroupByClause groupByClause) {
        visit((GroupByClause) groupByClause);
    }
    
    @Override
    public void visit(IHavingExpression havingExpression) {
        visit((HavingExpression)havingExpression);
    }
    @Override
    public void visit(IJoinClause joinClause) {
        visit((JoinClause)joinClause);
    }
    @Override
    public void visit(IOrderByClause orderBy) {
        visit((OrderByClause) orderBy);
    }
    @Override
    public void visit(IOrderByColumn sortColumn) {
        visit((OrderByColumn) sortColumn);
    }
    @Override
    public void visit(IParameterExpression parameter) {
        visit((ParameterExpression) parameter);
    }
    @Override
    public void visit(IParameterValueExpression parameterValue) {
        visit((ParameterValueExpression) parameterValue);
    }

    @Override
    public void visit(IQueryExpr query) {
        visit((QueryExpr) query);
    }
    @Override
    public void visit(ISearchedCaseExpression searchedCaseExpression) {
        visit((SearchedCaseExpression) searchedCaseExpression);
    }
    @Override
    public void visit(ISelectClause select) {
        visit((SelectClause) select);
    }

    @Override
    public void visit(ISelectStatement statement) {
        visit((SelectStatement) statement);
    }
    
    @Override
    public void visit(ISimpleCaseExpression simpleCaseExpression) {
        visit((SimpleCaseExpression) simpleCaseExpression);
    }

    @Override
    public void visit(ISourceExpression tableSource) {
        visit((SourceExpression) tableSource);
    }

    /**
     * Overloads are chosen by static type, so a node whose declared type at the call site is
     * ISwqlExpression lands here. That holds even when its runtime class also implements a
     * narrower interface, and it is then handled by the SwqlExpression overload.
     */
    @Override
    public void visit(ISwqlExpression inExp) {
        visit((SwqlExpression) inExp);
    }

    @Override
    public void visit(ITopExpression topExpression) {
        visit((TopExpression) topExpression);
    }

    @Override
    public void visit(IUnaryExpression unary) {
        visit((UnaryExpression)unary);
    }

    @Override
    public void visit(IUnionClause unionClause) {
        visit((UnionClause)unionClause);
    }

    @Override
    public void visit(IWhenClause whenClause) {
        visit((WhenClause) whenClause);
    }

    @Override
    public void visit(IWhereClause where) {
        visit((WhereClause)where);
    }

    /**
     * The three WITH clause kinds each forward to their own abstract method, so a subclass must
     * handle limitation, query plan and row window clauses separately.
     */
    @Override
    public void visit(IWithLimitationClause withLimitationClause) {
        visit((WithLimitationClause) withLimitationClause);
    }

    @Override
    public void visit(IWithQueryPlanClause withQueryPlanClause) {
        visit((WithQueryPlanClause) withQueryPlanClause);
    }

    @Override
    public void visit(IWithRowWindowClause withRowWindowClause) {
        visit((WithRowWindowClause) withRowWindowClause);
    }

    /**
     * The position of an overload in this class has no effect on which one Java selects; only the
     * argument's static type matters.
     */
    @Override
    public void visit(IReturnClause returnClause) {
        visit((ReturnClause)returnClause);
    }
}
