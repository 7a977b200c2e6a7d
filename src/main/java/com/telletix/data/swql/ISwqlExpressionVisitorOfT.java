/*
 * Result-returning counterpart of the void visitor. Each overload maps one node interface to a
 * TResult, so an implementation can return a value per node instead of accumulating state. As with
 * the void visitor, the overload is chosen by the argument's static type.
 */
package com.telletix.data.swql;

public interface ISwqlExpressionVisitorOfT<TResult>
	{
	TResult visit(ISelectStatement node);
	TResult visit(IQueryExpr node);
	TResult visit(ISelectClause node);
	TResult visit(IFromClause node);
	TResult visit(IWhereClause node);
	TResult visit(IOrderByClause node);
	TResult visit(IGroupByClause node);
	TResult visit(IColumnExpression node);
	TResult visit(IOrderByColumn node);
	/**
	 * Catch-all overload, chosen when the caller holds the node only as the base expression type.
	 */
	TResult visit(ISwqlExpression node);
	TResult visit(IFunctionCallExpression node);
	TResult visit(ISourceExpression node);
	TResult visit(IConstantExpression node);
	TResult visit(IBinaryExpression node);
	TResult visit(IUnaryExpression node);
	TResult visit(IEntityExpression node);
	TResult visit(IReturnClause node);
	TResult visit(IAggregateExpression node);
	TResult visit(IJoinClause node);
	TResult visit(IUnionClause node);
	TResult visit(ITopExpression node);
	TResult visit(IHavingExpression node);
	TResult visit(IExpressionListExpression node);
	TResult visit(IParameterExpression node);
	TResult visit(IParameterValueExpression node);
	TResult visit(IWithLimitationClause node);
	TResult visit(IWithRowWindowClause node);
	TResult visit(IWithQueryPlanClause node);
	TResult visit(ISimpleCaseExpression node);
	TResult visit(ISearchedCaseExpression node);
	TResult visit(IWhenClause node);
	/**
	 * Gives the schema-only WITH clause its own visit method alongside the other WITH clause
	 * kinds.
	 */
	TResult visit(IWithSchemaOnlyClause node);
	}
