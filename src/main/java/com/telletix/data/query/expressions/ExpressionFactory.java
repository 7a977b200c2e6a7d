/*
 * Converts a parsed query syntax tree into evaluable query expression nodes, building each node's
 * children before wrapping them in the matching query-tree object. A caller hands any syntax node
 * to makeExpression, whose accept call dispatches to the visit overload for that node's runtime
 * type; each overload converts its children by calling accept(this) again. Function calls go to
 * the registry held in the one field, every aggregate shares the state manager singleton, and
 * negated comparison, logical, type-test and text operations are wrapped in a Boolean Not node.
 * Unrecognised kinds end in an InvalidOperationException.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.ArgumentException;
import com.telletix.data.InvalidOperationException;
import com.telletix.data.query.BooleanParser;
import com.telletix.data.query.DBNull;
import com.telletix.data.swql.ISwqlExpression;
import com.telletix.data.swql.ast.ConstantExpression;
import com.telletix.data.swql.ast.DefaultSwqlExpressionVisitorOfT;
import com.telletix.data.swql.ast.EntityExpression;
import com.telletix.data.swql.ast.FunctionCallExpression;
import com.telletix.data.swql.ast.SwqlExpression;
import com.telletix.data.swql.ast.WhenClause;
import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.util.DateTimeHelper;
import com.telletix.data.util.TypeInformation;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * The visitor's type argument fixes the result of every visit overload to Expression, which is
 * what lets the make helpers combine converted children directly.
 */
public class ExpressionFactory extends DefaultSwqlExpressionVisitorOfT<Expression> {
	/**
	 * Read only when a function call node is visited. The constructor does not check it, so a null
	 * registry surfaces only when a query actually contains a function call.
	 */
	private final IFunctionRegistry functionRegistry;

	public ExpressionFactory(IFunctionRegistry functionRegistry) {
		this.functionRegistry = functionRegistry;
	}

	public Expression makeExpression(ISwqlExpression expression) {
		ArgumentCheck.notNull(expression, "expression");

		// Double dispatch: the node calls back the visit overload that matches its own concrete
		// type.
		return expression.accept(this);
	}

	/**
	 * Builds a fresh factory for each call, and both arguments are checked before any conversion
	 * starts.
	 */
	public static Expression makeExpression(ISwqlExpression expression, IFunctionRegistry functionRegistry) {
		ArgumentCheck.notNull(expression, "expression");
		ArgumentCheck.notNull(functionRegistry, "functionRegistry");
		ExpressionFactory factory = new ExpressionFactory(functionRegistry);

		return factory.makeExpression(expression);
	}

	@Override
	public Expression visit(FunctionCallExpression functionCallExpression) {
		// Arguments are converted in list order, so the registry receives them positionally as
		// written in the query.
		List<IExpression> params = new ArrayList<>(functionCallExpression.getParametersList().size());

		for (SwqlExpression param : functionCallExpression.getParametersList()) {
			params.add(param.accept(this));
		}
		// The registry picks the implementation by name; its result is cast to Expression, so it
		// must return an Expression subclass.
		return (Expression)this.functionRegistry.makeFunction(functionCallExpression.getFunctionName(), params, functionCallExpression.getResultType());
	}

	@Override
	public Expression visit(com.telletix.data.swql.ast.AggregateExpression aggregateExpression) {
		// The argument is converted before the name is examined, so an unsupported aggregate name
		// still converts its argument first.
		Expression argumentExpression = aggregateExpression.getArguments().accept(this);
		String funcName = aggregateExpression.getFunctionName();
		// Names are matched case-insensitively, so "Count" and "COUNT" both land here. COUNT is
		// the only aggregate given the distinct flag.
		if (StringUtils.equalsIgnoreCase("count", funcName)) {
			//COUNT function returns Int32 type.
			return new CountExpression(argumentExpression, TypeInformation.Int32, AggregateExpressionStateManager.getInstance(), aggregateExpression.isDistinct());
		}
		if (StringUtils.equalsIgnoreCase("min", funcName)) {
			//MIN function returns the same type as of argument.
			return new MinExpression(argumentExpression, argumentExpression.getType(), AggregateExpressionStateManager.getInstance());
		}
		if (StringUtils.equalsIgnoreCase("max", funcName)) {
			//MAX function returns the same type as of argument.
			return new MaxExpression(argumentExpression, argumentExpression.getType(), AggregateExpressionStateManager.getInstance());
		}
		if (StringUtils.equalsIgnoreCase("avg", funcName)) {
			//AVG function returns Double type.
			return new AvgExpression(argumentExpression, TypeInformation.Double, AggregateExpressionStateManager.getInstance());
		}
		if (StringUtils.equalsIgnoreCase("sum", funcName)) {
			//SUM function returns the same type as of argument.
			return new SumExpression(argumentExpression, argumentExpression.getType(), AggregateExpressionStateManager.getInstance());
		}

		throw new InvalidOperationException(String.format("Aggregate function %s instanceof not supported.", aggregateExpression.getFunctionName()));
	}

	@Override
	public Expression visit(EntityExpression entityExpression) {
		// Entity references become column nodes keyed by the same property reference and result
		// type.
		return new ColumnExpression(entityExpression.getPropertyRef(), entityExpression.getResultType());
	}

	@Override
	public Expression visit(com.telletix.data.swql.ast.ExpressionListExpression expressionListExpression) {
		List<Expression> expressions = new ArrayList<>(expressionListExpression.getExpressionsList().size());
		// Void acts as a "no element seen yet" marker, so an empty list produces a Void-typed
		// list.
		TypeInformation type = TypeInformation.Void;
		for (SwqlExpression expression : expressionListExpression.getExpressionsList()) {
			Expression expr = expression.accept(this);

			// Types are compared by reference. For elements typed Int32, Int32, String, the first
			// sets the type, the second matches, and the third throws.
			if (type != TypeInformation.Void && !(expr.getType() == type)) {
				throw new ArgumentException("Expressions in the expression list must be of same type");
			}
			type = expr.getType();

			expressions.add(expr);
		}
		return new ExpressionListExpression(expressions, type);
	}

	@Override
	public Expression  visit(com.telletix.data.swql.ast.BinaryExpression binaryExpression) {
		// Only the comparison, logical, IsA and text branches honour the node's negate flag; the
		// arithmetic branch ignores it. Any kind not listed here falls through to the exception
		// below.
		switch (binaryExpression.getExpressionKind()) {
			case Equal:
				return makeComparisonExpression(ComparisonKind.Equal, binaryExpression);
			case NotEqual:
				return makeComparisonExpression(ComparisonKind.NotEqual, binaryExpression);
			case LessThan:
				return makeComparisonExpression(ComparisonKind.Lower, binaryExpression);
			case LessThanEqual:
				return makeComparisonExpression(ComparisonKind.LowerOrEqual, binaryExpression);
			case GreaterThan:
				return makeComparisonExpression(ComparisonKind.Greater, binaryExpression);
			case GreaterThanEqual:
				return makeComparisonExpression(ComparisonKind.GreaterOrEqual, binaryExpression);
			case In:
				return makeComparisonExpression(ComparisonKind.In, binaryExpression);
			case NotIn:
				return makeComparisonExpression(ComparisonKind.NotIn, binaryExpression);
			case And:
				return makeLogicalExpression(LogicalConnector.And, binaryExpression);
			case Or:
				return makeLogicalExpression(LogicalConnector.Or, binaryExpression);
			case IsA:
				return makeIsAExpression(binaryExpression);
			case Plus:
				return makeArithmeticExpression(Operator.Add, binaryExpression);
			case Minus:
				return makeArithmeticExpression(Operator.Sub, binaryExpression);
			case Multiply:
				return makeArithmeticExpression(Operator.Mult, binaryExpression);
			case Divide:
				return makeArithmeticExpression(Operator.Div, binaryExpression);
			case Like:
				return makeTextExpression(TextOperator.Like, binaryExpression);
			case NotLike:
				return makeTextExpression(TextOperator.NotLike, binaryExpression);
		}

		throw new InvalidOperationException(String.format("Unsupported binary operation type %s", binaryExpression.getExpressionKind()));
	}

	@Override
	public Expression  visit(ConstantExpression constantExpression) {
		// The literal's text is parsed according to its literal kind, and parse failures propagate
		// unchanged; for example, Integer.parseInt throws NumberFormatException for "12a".
		switch (constantExpression.getType()) {
			case String:
			case Identifier:
				return new ScalarExpression<>(constantExpression.getValue(), constantExpression.getResultType());
			case Int:
				return new ScalarExpression<>(Integer.parseInt(constantExpression.getValue()), constantExpression.getResultType());
			case Long:
				return new ScalarExpression<>(Long.parseLong(constantExpression.getValue()), constantExpression.getResultType());
			case Double:
				return new ScalarExpression<>(Double.parseDouble(constantExpression.getValue()), constantExpression.getResultType());
			case Float:
				// Float literals are parsed at double precision and stored as a Double, just like
				// Double literals.
				return new ScalarExpression<>(Double.parseDouble(constantExpression.getValue()), constantExpression.getResultType());
			case Boolean:
				return new ScalarExpression<>(BooleanParser.Parse(constantExpression.getValue()), constantExpression.getResultType());
			case NULL:
				// A NULL literal holds the DBNull.Value marker rather than a Java null.
				return new ScalarExpression<>(DBNull.Value, constantExpression.getResultType());
			case DateTime:
				// The DateTime result type is forced here instead of being taken from the node's
				// result type.
				return new ScalarExpression<>(DateTimeHelper.parse(constantExpression.getValue()), TypeInformation.DateTime);
		}
		throw new InvalidOperationException("Unsupported literal type");
	}

	@Override
	public Expression  visit(com.telletix.data.swql.ast.UnaryExpression unaryExpression) {
		// SWQL unary expressions include unary plus / minus / bitwise not, IS NULL, IS NOT NULL
		switch (unaryExpression.getOperator()) {
			case Positive:
				// Unary plus does not have any effect
				return unaryExpression.getExpression().accept(this);
			case Negative:
				// The operand is cast because makeUnaryExpression accepts only SwqlExpression.
				return makeUnaryExpression(UnaryOperator.Negate, (SwqlExpression)unaryExpression.getExpression());
			case BitwizeNot:
				return makeUnaryExpression(UnaryOperator.BitwizeNot, (SwqlExpression)unaryExpression.getExpression());
			case IsNull:
				return makeUnaryExpression(UnaryOperator.IsNull, (SwqlExpression)unaryExpression.getExpression());
			case IsNotNull:
				return makeUnaryExpression(UnaryOperator.IsNotNull, (SwqlExpression)unaryExpression.getExpression());

		}
		throw new InvalidOperationException(String.format("Unsupported unary operation type %s", unaryExpression.getOperator()));
	}

    @Override
    public Expression  visit(com.telletix.data.swql.ast.ParameterExpression parameterExpression) {
        // Only the parameter's name and result type are carried into the query node.
        return new ParameterExpression(parameterExpression.getName(), parameterExpression.getResultType());
    }

	@Override
	public Expression visit(com.telletix.data.swql.ast.SearchedCaseExpression searchedCaseExpression) {

		// Both case forms reuse SearchedCaseExpression.WhenClause for their branches.
		List<SearchedCaseExpression.WhenClause> whens = new ArrayList<SearchedCaseExpression.WhenClause>(searchedCaseExpression.getWhenClausesList().size());

		for (WhenClause clause : searchedCaseExpression.getWhenClausesList()) {
			whens.add(makeWhenClause(clause));
		}

		// A missing ELSE is passed on as null rather than as a node.
		return new SearchedCaseExpression(whens, searchedCaseExpression.getElseExpression() == null
				? null
				: searchedCaseExpression.getElseExpression().accept(this) , searchedCaseExpression.getResultType());
	}

	@Override
	public Expression visit(com.telletix.data.swql.ast.SimpleCaseExpression simpleCaseExpression) {
		List<SearchedCaseExpression.WhenClause> whens = new ArrayList<SearchedCaseExpression.WhenClause>(simpleCaseExpression.getWhenClausesList().size());

		for (WhenClause clause : simpleCaseExpression.getWhenClausesList()) {
			whens.add(makeWhenClause(clause));
		}

		// All when clauses are converted in the loop above before the input and ELSE expressions,
		// which are converted next, in that order.
		return new SimpleCaseExpression(simpleCaseExpression.getInputExpression().accept(this),
										whens,
										simpleCaseExpression.getElseExpression() == null
												? null
												: simpleCaseExpression.getElseExpression().accept(this) , simpleCaseExpression.getResultType());
	}

	private Expression makeIsAExpression(com.telletix.data.swql.ast.BinaryExpression binaryExpression) {
		// Java evaluates arguments left to right, so the left operand is converted before the
		// right.
		Expression expression = new IsAExpression(binaryExpression.getLeft().accept(this),
												  binaryExpression.getRight().accept(this));

		if (binaryExpression.getNegate()) {
			expression = makeNotExpression(expression);
		}

		return expression;
	}


	private SearchedCaseExpression.WhenClause makeWhenClause(WhenClause whenClause) {
		// The WHEN condition is converted before its result expression.
		return new SearchedCaseExpression.WhenClause(whenClause.getWhenExpression().accept(this),
													 whenClause.getResultExpression().accept(this));

	}
	private Expression makeUnaryExpression(UnaryOperator unaryOperator, SwqlExpression swqlExpression) {
		Expression operand = swqlExpression.accept(this);
		TypeInformation type;
		// The visit methods never route Not through here; negation is built by makeNotExpression.
		// Any operator not listed reaches the default branch and throws.
		switch (unaryOperator) {
			case BitwizeNot:
			case Negate:
				// Resulting type is the same
				type = operand.getType();
				break;
			case Not:
			case IsNull:
			case IsNotNull:
				// Result type is Boolean
				type = TypeInformation.Boolean;
				break;
			default:
				throw new InvalidOperationException(String.format("Unsupported unary operation type %s", unaryOperator));
		}
		return new UnaryExpression(unaryOperator, operand, type);
	}

	private Expression makeComparisonExpression(ComparisonKind comparison, com.telletix.data.swql.ast.BinaryExpression binaryExpression) {
		Expression expression = new ComparisonExpression(comparison, binaryExpression.getLeft().accept(this),
														 binaryExpression.getRight().accept(this));
		// The flag wraps the comparison rather than inverting it, so a negated Equal becomes
		// Not(Equal) instead of NotEqual.
		if (binaryExpression.getNegate()) {
            expression = makeNotExpression(expression);

		}
		return expression;
	}

	/**
	 * Static because it uses no instance state. The wrapper is always Boolean, whatever the inner
	 * node's type.
	 */
	private static UnaryExpression makeNotExpression(Expression expression) {
		return new UnaryExpression(UnaryOperator.Not, expression, TypeInformation.Boolean);
	}

	private Expression makeLogicalExpression(LogicalConnector connector, com.telletix.data.swql.ast.BinaryExpression binaryExpression) {

		Expression expression =  new LogicalExpression(connector,
													   binaryExpression.getLeft().accept(this),
													   binaryExpression.getRight().accept(this));
		// A negated AND or OR becomes Not(And(...)) or Not(Or(...)); the connector itself is left
		// unchanged.
		if (binaryExpression.getNegate()) {
            expression = makeNotExpression(expression);
            return expression;
		}
		return expression;
	}

	private Expression makeArithmeticExpression(Operator op, com.telletix.data.swql.ast.BinaryExpression binaryExpression) {
		// The result type comes from the syntax node, not from the operand types, and the negate
		// flag is not consulted.
		return new ArithmeticExpression(op,
										binaryExpression.getLeft().accept(this),
										binaryExpression.getRight().accept(this),
																   binaryExpression.getResultType());
	}


	private Expression makeTextExpression(TextOperator op, com.telletix.data.swql.ast.BinaryExpression binaryExpression) {
		Expression expression =  new TextExpression(op, binaryExpression.getLeft().accept(this), binaryExpression.getRight().accept(this));
		// A negated LIKE is wrapped in Not in the same way, in addition to the separate NotLike
		// operator.
		if (binaryExpression.getNegate()) {
			expression = makeNotExpression(expression);
		}
		return expression;
	}

}
