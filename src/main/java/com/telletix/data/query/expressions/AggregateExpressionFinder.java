package com.telletix.data.query.expressions;

import java.util.ArrayList;
import java.util.List;

/**
 * Methods for discovery of AggregateExpression instances that appear within an
 * IExpression being visited.
 * 
 */
public class AggregateExpressionFinder extends DefaultQueryExpressionVisitorOfT<Integer> {
	private List<AggregateExpression> aggregateExpressions = new ArrayList<>();

	public static List<AggregateExpression> find(Expression expr) {
		AggregateExpressionFinder finder = new AggregateExpressionFinder();
		expr.accept(finder);
		return finder.aggregateExpressions;
	}

	/*
	* This class collects all AggregateExpressions found while visiting.
	* 
	* Instead of visiting all expressions in the same manner, visitors for each
	* expression type should have custom implementations based on what is
	* possible for that expression type, for example, a ColumnExpression cannot
	* have an AggregateExpression below it. It may be an AggregateExpression
	* itself, but other than that, there are no AggregateExpressions to visit.
	*/

	@Override
	public Integer visit(ArithmeticExpression expr) {
		expr.getLeftOperand().accept(this);
		expr.getRightOperand().accept(this);
		return 0;
	}

	@Override
	public Integer visit(BaseFunctionExpression expr) {
		for (IExpression arg : expr.getArgumentExpressions()) {
			arg.accept(this);
		}
		return 0;
	}

	@Override
	public Integer visit(ColumnExpression expr) {
		return 0;
	}

	@Override
	public Integer visit(ComparisonExpression expr) {
		expr.getLeftOperand().accept(this);
		expr.getRightOperand().accept(this);
		return 0;
	}

	@Override
	public Integer visit(Expression expr) {
		throw new UnsupportedOperationException(
				"QueryExpressionVisitor<T> needs an overload for " + expr.getClass().getName());
	}

	@Override
	public Integer visit(IsAExpression expr) {
		return 0;
	}

	@Override
	public Integer visit(LogicalExpression expr) {
		expr.getLeftOperand().accept(this);
		expr.getRightOperand().accept(this);
		return 0;
	}

	@Override
	public Integer visit(NullExpression expr) {
		return 0;
	}

	@Override
	public <SType> Integer visit(ScalarExpression<SType> expr) {
		return 0;
	}

	@Override
	public Integer visit(TextExpression expr) {
		expr.getLeftOperand().accept(this);
		expr.getRightOperand().accept(this);
		return 0;
	}

	@Override
	public Integer visit(UnaryExpression expr) {
		expr.getOperand().accept(this);
		return 0;
	}

	@Override
	public Integer visit(AggregateExpression expr) {
		expr.getArgument().accept(this);
		aggregateExpressions.add(expr);
		return 0;
	}

	@Override
	public Integer visit(SearchedCaseExpression expr) {
		for (IWhenClause whenClause : expr.getWhenClauses()) {
			whenClause.getWhenExpression().accept(this);
			whenClause.getResultExpression().accept(this);
		}
		if (expr.getElseExpression() != null) {
			expr.getElseExpression().accept(this);
		}

		return 0;
	}

	@Override
	public Integer visit(SimpleCaseExpression expr) {
		expr.getInputExpression().accept(this);
		visit((SearchedCaseExpression) expr);
		return 0;
	}
}
