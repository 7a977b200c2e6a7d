/*
 * Callback contract for walking an SWQL tree without returning values, with one visit overload per
 * node interface. Java picks the overload from the argument's static type at compile time, so a
 * node must be passed as its specific interface to reach the matching method.
 */
package com.telletix.data.swql;

public interface ISwqlExpressionVisitor
	{
	void visit(IAggregateExpression node);
	void visit(IBinaryExpression node);
	void visit(IColumnExpression node);
	void visit(IConstantExpression node);
	void visit(IEntityExpression node);
	void visit(IExpressionListExpression node);
	void visit(IFromClause node);
	void visit(IFunctionCallExpression node);
	void visit(IGroupByClause node);
	void visit(IHavingExpression node);
	void visit(IJoinClause node);
	void visit(IOrderByClause node);
	void visit(IOrderByColumn node);
	void visit(IParameterExpression node);
	void visit(IParameterValueExpression node);
	void visit(IQueryExpr node);
	void visit(ISearchedCaseExpression node);
	void visit(ISelectClause node);
	void visit(ISelectStatement node);
	void visit(ISimpleCaseExpression node);
	void visit(ISourceExpression node);
	/**
	 * Reached when the argument is typed only as the base interface, which acts as the catch-all
	 * for nodes without a more specific static type.
	 */
	void visit(ISwqlExpression node);
	void visit(ITopExpression node);
	void visit(IUnaryExpression node);
	void visit(IUnionClause node);
	void visit(IWhenClause node);
	void visit(IWhereClause node);
	void visit(IWithLimitationClause node);
	void visit(IWithQueryPlanClause node);
	void visit(IWithRowWindowClause node);
	void visit(IReturnClause node);
	}
