/*
 * Rebuilds a SWQL expression tree bottom-up, copying only where needed. Each visit method sends
 * its children through this visitor and builds a new node only when a child comes back as a
 * different object, compared by reference. Otherwise it returns the original node. Constants and
 * entity expressions come back as is, so with only these methods an unchanged tree yields its own
 * root. An override that returns a new leaf causes new ancestors to be built along the path to the
 * root, while untouched siblings stay shared between both trees.
 */
package com.telletix.data.query.swql;

import com.telletix.data.swql.IParameterValueExpression;
import com.telletix.data.swql.ISwqlExpression;
import com.telletix.data.swql.IWhenClause;
import com.telletix.data.swql.ast.AggregateExpression;
import com.telletix.data.swql.ast.BinaryExpression;
import com.telletix.data.swql.ast.ColumnExpression;
import com.telletix.data.swql.ast.ConstantExpression;
import com.telletix.data.swql.ast.EntityExpression;
import com.telletix.data.swql.ast.EntityRef;
import com.telletix.data.swql.ast.FunctionCallExpression;
import com.telletix.data.swql.ast.ParameterValueExpression;
import com.telletix.data.swql.ast.SearchedCaseExpression;
import com.telletix.data.swql.ast.SimpleCaseExpression;
import com.telletix.data.swql.ast.SourceExpression;
import com.telletix.data.swql.ast.SwqlExpression;
import com.telletix.data.swql.ast.UnaryExpression;
import com.telletix.data.swql.ast.WhenClause;
import com.telletix.data.util.IterableUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes a copy of the given query parse tree.
 */
public class ParseTreeDuplicator extends ParseTreeDuplicatorNoState {

    public ParseTreeDuplicator() {
        super();
    }

    @Override
    public SwqlExpression visit(ColumnExpression column) {
        SwqlExpression expression = column.getExpression().accept(this);
        // Identity, not equals, decides whether to rebuild, so an equal but distinct expression
        // still produces a new column.
        return  column.getExpression() != expression
                ? new ColumnExpression(column, expression) : column;
    }

    @Override
    public SwqlExpression visit(UnaryExpression unary) {
        SwqlExpression expression = unary.getExpression().accept(this);
        // The rebuilt node takes only the operator and the new operand from the original.
        if (unary.getExpression() != expression) {
            return new UnaryExpression(unary.getOperator(), expression);
        } else {
            return unary;
        }
    }

    @Override
    public SwqlExpression visit(BinaryExpression binary) {
        // Both sides are always visited before the comparison, so a change on either side triggers
        // a rebuild; the negate flag and result type are carried over.
        SwqlExpression left = binary.getLeft().accept(this);
        SwqlExpression right = binary.getRight().accept(this);
        if (binary.getLeft() != left || binary.getRight() != right) {
            return new BinaryExpression(
                    binary.getExpressionKind(),
                    left,
                    right,
                    binary.getNegate(),
                    binary.getResultType());
        } else {
            return binary;
        }
    }

    @Override
    public SwqlExpression visit(FunctionCallExpression function) {
        // Example: f(a, b) where only b comes back as b2 gives the list [a, b2] with a shared,
        // changed becomes true, and a new call is built with the original name and result type.
        boolean changed = false;
        List<SwqlExpression> parameters = new ArrayList<SwqlExpression>();
        for (ISwqlExpression param : function.getParameters()) {
            SwqlExpression expression = param.accept(this);
            parameters.add(expression);
            changed |= param != expression;
        }

        return changed
                ? new FunctionCallExpression(
                        function.getFunctionName(),
                        parameters,
                        function.getResultType()) : function;
    }

    @Override
    public SwqlExpression visit(SourceExpression source) {
        // This stays null when the source has no argument list, so a rebuilt source also gets null
        // rather than an empty list.
        List<ParameterValueExpression> arguments = null;

        boolean changed = false;
        if (source.getArguments() != null) {
            // The list is presized to the argument count, which is computed by iterating the
            // arguments once.
            arguments = new ArrayList<ParameterValueExpression>(
                    IterableUtils.count(source.getArguments()));

            for (IParameterValueExpression arg : source.getArguments()) {
                SwqlExpression argument = arg.accept(this);
                // The cast requires that visiting a parameter value returns a
                // ParameterValueExpression; any other node type throws ClassCastException.
                arguments.add((ParameterValueExpression)argument);
                changed |= arg != argument;
            }
        }

        SwqlExpression expression = source.getExpression().accept(this);
        changed |= source.getExpression() != expression;

        // An alias that was not explicitly defined is passed as null, and the expansion flag and
        // EntityRef are taken from the original source.
        return changed
                ? new SourceExpression(expression,
                       source.getAliasDefined() ? source.getAlias() : null,
                       arguments,
                       source.getBaseEntityExpansionRequired(),
                       (EntityRef)source.getEntityRef()) : source;
    }

    // Reuse object for ConstantExpression and EntityExpression
    public SwqlExpression visit(ConstantExpression literal) {
        // Because leaves are shared, the copy and the original hold the same constant and entity
        // objects, so a change made through either tree is seen by both.
        return literal;
    }

    public SwqlExpression visit(EntityExpression entityExpression) {
        return entityExpression;
    }
    
    public SwqlExpression visit(AggregateExpression aggregateExpression) {
        // An aggregate has a single argument expression; a rebuild keeps the function name and
        // distinct flag.
        SwqlExpression argument =  aggregateExpression.getArguments().accept(this);
        return aggregateExpression.getArguments() != argument 
            ? new AggregateExpression(aggregateExpression.getFunctionName(), 
                                        argument, 
                                        aggregateExpression.isDistinct())
                                            : aggregateExpression;
    }

    @Override
    public SwqlExpression visit(SearchedCaseExpression searchedCaseExpression) {
        boolean changed = false;
        List<WhenClause> whens = new ArrayList<WhenClause>(
                IterableUtils.count(searchedCaseExpression.getWhenClauses()));

        for (IWhenClause when : searchedCaseExpression.getWhenClauses()) {
            // The cast holds because visit(WhenClause) always returns a WhenClause.
            WhenClause processedWhen = (WhenClause)when.accept(this);
            whens.add(processedWhen);
            changed |= when != processedWhen;
        }

        // A missing ELSE stays null, and null equals null in the following check, so it never
        // counts as a change; for example, CASE WHEN x THEN y END with x and y unchanged returns
        // the original node.
        SwqlExpression elseClause = searchedCaseExpression.getElseExpression() == null
                ? null : searchedCaseExpression.getElseExpression().accept(this);
        changed |= searchedCaseExpression.getElseExpression() != elseClause;

        return changed
                ? new SearchedCaseExpression(whens, elseClause, searchedCaseExpression.getResultType())
                : searchedCaseExpression;
    }

    @Override
    public SwqlExpression visit(SimpleCaseExpression simpleCaseExpression) {
        boolean changed = false;
        // Same scheme as the searched form, with the input expression visited and compared first.
        SwqlExpression input = simpleCaseExpression.getInputExpression().accept(this);
        changed |= simpleCaseExpression.getInputExpression() != input;

        List<WhenClause> whens = new ArrayList<WhenClause>(
                IterableUtils.count(simpleCaseExpression.getWhenClauses()));

        for (IWhenClause when : simpleCaseExpression.getWhenClauses()) {
            WhenClause processedWhen = (WhenClause)when.accept(this);
            whens.add(processedWhen);
            changed |= when != processedWhen;
        }

        SwqlExpression elseClause = simpleCaseExpression.getElseExpression() == null
                ? null : simpleCaseExpression.getElseExpression().accept(this);
        changed |= simpleCaseExpression.getElseExpression() != elseClause;

        return changed
                ? new SimpleCaseExpression(
                        input, whens, elseClause, simpleCaseExpression.getResultType())
                : simpleCaseExpression;
    }

    @Override
    public SwqlExpression visit(WhenClause whenClause) {
        // Both parts are visited before the comparison; a rebuild keeps the clause's result type.
        SwqlExpression whenExpression = whenClause.getWhenExpression().accept(this);
        SwqlExpression resultExpression = whenClause.getResultExpression().accept(this);
        if (whenClause.getWhenExpression() != whenExpression
                || whenClause.getResultExpression() != resultExpression) {
            return new WhenClause(whenExpression, resultExpression, whenClause.getResultType());
        } else {
            return whenClause;
        }
    }
}
