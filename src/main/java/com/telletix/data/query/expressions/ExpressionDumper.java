/*
 * Renders an expression tree as readable text for debugging. dump starts a visit, and each visit
 * method recursively calls accept with this same dumper on child expressions, building the string
 * from the inside out. Binary expressions are wrapped in parentheses with their operator,
 * functions and aggregates use their class simple name, and case expressions are spread over
 * lines, one for each WHEN. Scalars, fields and the base Expression fall back to toString.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.util.IterableUtils;

public class ExpressionDumper extends QueryExpressionVisitorOfT<String>
{
    public static String dump(final Expression expr)
    {
        // A new dumper is created for each call, though it holds no state between visits.
        return expr.accept(new ExpressionDumper());
    }

    public String visit(final ArithmeticExpression expr)
    {
        return String.format(
            "(%s %s %s)",
            expr.getLeftOperand().accept(this),
            expr.getOperator(),
            expr.getRightOperand().accept(this));
    }

    public String visit(final BaseFunctionExpression expr)
    {
        // The action visits each argument with this dumper and collects the resulting text; its
        // toString gives the combined argument text.
        final ExpressionStringAppenderAction<IExpression> action =
            new ExpressionStringAppenderAction<IExpression>(this);

        IterableUtils.foreach(expr.getArgumentExpressions(), action);
        // The simple class name is printed, not getName. For example, a date-part function prints
        // as DatePartFunctionExpression(...), with its part scalar listed first.
        return expr.getClass().getSimpleName() + "(" + action.toString() + ")";
    }

    public String visit(final ColumnExpression expr)
    {
        return expr.getPropertyRef().toString();
    }

    public String visit(final ComparisonExpression expr)
    {
        return String.format(
            "(%s %s %s)",
            expr.getLeftOperand().accept(this),
            expr.getOperator(),
            expr.getRightOperand().accept(this));
    }

    public String visit(final Expression expr)
    {
        return expr.toString();
    }

    public String visit(final IsAExpression expr)
    {
        // No parentheses are added here, unlike the other binary forms, so nested ISA text has no
        // grouping marks.
        return expr.getLeftOperand().accept(this) + " ISA " + expr.getRightOperand().accept(this);
    }

    public String visit(final LogicalExpression expr)
    {
        return String.format(
            "(%s %s %s)",
            expr.getLeftOperand().accept(this),
            expr.getConnector(),
            expr.getRightOperand().accept(this));
    }

    public String visit(final NullExpression expr)
    {
        return "NULL";
    }

    public <SType> String visit(final ScalarExpression<SType> expr)
    {
        return expr.toString();
    }

    public String visit(final TextExpression expr)
    {
        return String.format(
            "(%s %s %s)",
            expr.getLeftOperand().accept(this),
            expr.getOperator(),
            expr.getRightOperand().accept(this));
    }

    public String visit(final UnaryExpression expr)
    {
        return String.format("(%s%s)", expr.getOperator(), expr.getOperand().accept(this));
    }

    public String visit(final AggregateExpression expr)
    {
        return String.format("%s(%s)", expr.getClass().getSimpleName(), expr.getArgument().accept(this));
    }

    public String visit(final ExpressionListExpression expr)
    {
        final ExpressionStringAppenderAction<Expression> action =
            new ExpressionStringAppenderAction<Expression>(this);

        IterableUtils.foreach(expr.getExpressionList(), action);
        return "(" + action.toString() + ")";
    }

    public String visit(final ParameterExpression expr)
    {
        // A parameter is shown as its name prefixed with "@", for example @id.
        return "@" + expr.getName();
    }

    public String visit(final SimpleCaseExpression expr)
    {
        // For example, the input x with one when clause 1 → 'a' and no else renders as CASE (x),
        // then WHEN 1 : 'a', then END, each on its own line.
        final StringBuilder sb = new StringBuilder("CASE (" + expr.getInputExpression().accept(this) + ")");
        for (final IWhenClause whenClause : expr.getWhenClauses())
        {
            sb.append(
                String.format(
                    "\nWHEN %s : %s",
                    whenClause.getWhenExpression().accept(this),
                    whenClause.getResultExpression().accept(this)));
        }

        // The ELSE line is emitted only when an else expression exists; otherwise the output goes
        // straight to END.
        if (expr.getElseExpression() != null)
        {
            sb.append(String.format("\nELSE %s", expr.getElseExpression().accept(this)));
        }

        sb.append("\nEND");
        return sb.toString();
    }

    public String visit(final SearchedCaseExpression expr)
    {
        final StringBuilder sb = new StringBuilder("CASE");
        for (final IWhenClause whenClause : expr.getWhenClauses())
        {
            sb.append(
                String.format(
                    "\nWHEN %s : %s",
                    whenClause.getWhenExpression().accept(this),
                    whenClause.getResultExpression().accept(this)));
        }

        if (expr.getElseExpression() != null)
        {
            sb.append(String.format("\nELSE %s", expr.getElseExpression().accept(this)));
        }

        sb.append("\nEND");
        return sb.toString();
    }

    @Override
    public String visit(FieldExpression expr)
    {
        return expr.toString();
    }

    @Override
    public String visit(SearchedCaseExpression.WhenClause expr)
    {
        // When clauses are rendered inside the case visitors above, so a when clause visited on
        // its own yields an empty string.
        return "";
    }

}
