package com.telletix.data.addons;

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
import com.telletix.data.swql.IWithClause;
import com.telletix.data.swql.IWithLimitationClause;
import com.telletix.data.swql.IWithQueryPlanClause;
import com.telletix.data.swql.IWithRowWindowClause;

/**
 * Swql traversal class that traverses all swql nodes
 * 
 */
public class DefaultSwqlExpressionVisitor implements ISwqlExpressionVisitor {

	/**
	 * Visits the specified query.
	 * 
	 * @param query
	 *            The query to visit.
	 */
	@Override
	public void visit(final IQueryExpr query) {
		for (final ISelectStatement selectStatement : query.getSelectStatements()) {
			selectStatement.accept(this);
		}
	}

	/**
	 * Visits the specified statement.
	 * 
	 * @param statement
	 *            The statement to visit.
	 */
	@Override
	public void visit(final ISelectStatement statement) {
		statement.getFromClause().accept(this);
		statement.getSelectClause().accept(this);
		if (statement.getWhereClause() != null) {
			statement.getWhereClause().accept(this);
		}
		if (statement.getOrderBy() != null) {
			statement.getOrderBy().accept(this);
		}
		if (statement.getGroupBy() != null && statement.getGroupBy().isDefined()) {
			statement.getGroupBy().accept(this);
		}
		if (statement.getReturn() != null) {
			statement.getReturn().accept(this);
		}

		if (statement.getUnions() != null) {
			for (final IUnionClause unionClause : statement.getUnions()) {
				unionClause.accept(this);
			}
		}

		if (statement.getWiths() != null) {
			for (final IWithClause with : statement.getWiths()) {
				with.accept(this);
			}
		}
	}

	/**
	 * Visits the specified select.
	 * 
	 * @param select
	 *            The select to visit.
	 */
	@Override
	public void visit(final ISelectClause select) {
		if (select.isTopDefined()) {
			select.getTop().accept(this);
		}
		for (final IColumnExpression column : select.getColumns()) {
			column.accept(this);
		}
	}

	/**
	 * Visits the specified from.
	 * 
	 * @param from
	 *            The from to visit.
	 */
	@Override
	public void visit(final IFromClause from) {
		for (final ISourceExpression source : from.getSources()) {
			source.accept(this);
		}
		for (final IJoinClause joinClause : from.getJoins()) {
			joinClause.accept(this);
		}
	}

	/**
	 * Visits the specified where.
	 * 
	 * @param where
	 *            The where to visit.
	 */
	@Override
	public void visit(final IWhereClause where) {
		if (where.getExpression() != null) {
			where.getExpression().accept(this);
		}
	}

	/**
	 * Visits the specified order by.
	 * 
	 * @param orderBy
	 *            The order by to visit.
	 */
	@Override
	public void visit(final IOrderByClause orderBy) {
		for (final IOrderByColumn sortColumn : orderBy.getColumns()) {
			sortColumn.accept(this);
		}

		if (orderBy.getRowWindow() != null) {
			orderBy.getRowWindow().accept(this);
		}
	}

	@Override
	public void visit(final IGroupByClause groupByClause) {
		for (final ISwqlExpression expression : groupByClause.getExpressions()) {
			expression.accept(this);
		}
		groupByClause.getHaving().accept(this);
	}

	/**
	 * Visits the specified column.
	 * 
	 * @param column
	 *            The column to visit.
	 */
	@Override
	public void visit(final IColumnExpression column) {
		column.getExpression().accept(this);
	}

	/**
	 * Visits the specified sort column.
	 * 
	 * @param sortColumn
	 *            The sort column to visit.
	 */
	@Override
	public void visit(final IOrderByColumn sortColumn) {
		sortColumn.getExpression().accept(this);
	}

	/**
	 * Visits the specified unary.
	 * 
	 * @param unary
	 *            The unary to visit.
	 */
	@Override
	public void visit(final IUnaryExpression unary) {
		unary.getExpression().accept(this);
	}

	/**
	 * Visits the specified binary.
	 * 
	 * @param binary
	 *            The binary to visit.
	 */
	@Override
	public void visit(final IBinaryExpression binary) {
		binary.getLeft().accept(this);
		binary.getRight().accept(this);
	}

	/**
	 * General visitor for for any ISwqlExpression instance in case a specific method is not found.
	 * 
	 * @param expression
	 */
	@Override
	public void visit(ISwqlExpression expression) {

	}

	/**
	 * Visits the specified function.
	 * 
	 * @param function
	 *            The function to visit.
	 */
	@Override
	public void visit(final IFunctionCallExpression function) {
		for (final ISwqlExpression param : function.getParameters()) {
			param.accept(this);
		}
	}

	/**
	 * Visits the specified source.
	 * 
	 * @param source
	 *            The source to visit.
	 */
	@Override
	public void visit(final ISourceExpression source) {
		if (source.getArguments() != null) { 
			for (final IParameterValueExpression argument : source.getArguments()) {
				argument.accept(this);
			}
		}

		source.getExpression().accept(this);
	}

	/**
	 * Visits the specified literal.
	 * 
	 * @param literal
	 *            The literal to visit.
	 */
	@Override
	public void visit(final IConstantExpression literal) {

	}

	/**
	 * Visits the provided entity expression.
	 * 
	 * @param entityExpression
	 *            The entity expression.
	 */
	@Override
	public void visit(final IEntityExpression entityExpression) {
	}

	/**
	 * Visits the specified return clause.
	 * 
	 * @param returnClause
	 *            The Swql return clause.
	 */
	@Override
	public void visit(final IReturnClause returnClause) {

	}

	/**
	 * Visits the provided aggregate expression.
	 * 
	 * @param aggregateExpression
	 *            The aggregate expression.
	 */
	@Override
	public void visit(final IAggregateExpression aggregateExpression) {
		aggregateExpression.getArguments().accept(this);
	}

	/**
	 * Visits the provided join clause.
	 * 
	 * @param joinClause
	 *            The join clause.
	 */
	@Override
	public void visit(final IJoinClause joinClause) {
		joinClause.getSource().accept(this);
		joinClause.getOnFragment().accept(this);
	}

	/**
	 * Visits the specified union clause.
	 * 
	 * @param unionClause
	 *            The Swql union clause.
	 */
	@Override
	public void visit(final IUnionClause unionClause) {
		unionClause.getSelect().accept(this);
	}

	/**
	 * Visits the specified top expression.
	 * 
	 * @param topExpression
	 *            The top expression.
	 */
	@Override
	public void visit(final ITopExpression topExpression) {

	}

	/**
	 * Visits the specified having expression.
	 * 
	 * @param havingExpression
	 *            The having expression.
	 */
	@Override
	public void visit(final IHavingExpression havingExpression) {
		if (havingExpression.isDefined()) {
			havingExpression.getExpression().accept(this);
		}
	}

	@Override
	public void visit(final IExpressionListExpression expressionList) {
		for (final ISwqlExpression expression : expressionList.getExpressions()) {
			expression.accept(this);
		}
	}

	/**
	 * Visits the specified limitation clause.
	 * 
	 * @param withLimitationClause
	 *            The limitation clause.
	 */
	@Override
	public void visit(final IWithLimitationClause withLimitationClause) {

	}

	/**
	 * Visits the specified query plan clause.
	 * 
	 * @param withQueryPlanClause
	 *            The query plan clause.
	 */
	@Override
	public void visit(final IWithQueryPlanClause withQueryPlanClause) {

	}

	/**
	 * Visits the specified row window clause.
	 * 
	 * @param withRowWindowClause
	 *            The row window clause.
	 */
	@Override
	public void visit(final IWithRowWindowClause withRowWindowClause) {
		withRowWindowClause.getFromRowNumber().accept(this);
		withRowWindowClause.getToRowNumber().accept(this);
	}

	@Override
	public void visit(IParameterExpression parameter) {
	}

	@Override
	public void visit(IParameterValueExpression parameterValue) {
	}

	@Override
	public void visit(ISimpleCaseExpression simpleCaseExpression) {
		simpleCaseExpression.getInputExpression().accept(this);
		for (IWhenClause when : simpleCaseExpression.getWhenClauses()){
			when.accept(this);
		}
		if (simpleCaseExpression.getElseExpression() != null) {
			simpleCaseExpression.getElseExpression().accept(this);
		}
	}

	@Override
	public void visit(ISearchedCaseExpression searchedCaseExpression) {
		for (IWhenClause when : searchedCaseExpression.getWhenClauses()){
			when.accept(this);
		}
		if (searchedCaseExpression.getElseExpression() != null) {
			searchedCaseExpression.getElseExpression().accept(this);
		}
	}

	@Override
	public void visit(IWhenClause whenClause) {
		whenClause.getWhenExpression().accept(this);
		whenClause.getResultExpression().accept(this);
	}

}
