/*
 * Turns a parsed subscription tree back into query text. The static print method wraps a fresh
 * StringBuilder in a printer and starts the double dispatch. Each visit method appends its node's
 * text and recurses into child nodes through accept, so all output lands in the one buffer in tree
 * order. Clauses after the first are separated by CRLF line breaks.
 */
package com.telletix.data.subscriptionswql;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.subscriptionswql.ast.BinaryExpression;
import com.telletix.data.subscriptionswql.ast.ChangeSubscriptionQuery;
import com.telletix.data.subscriptionswql.ast.ChangesExpression;
import com.telletix.data.subscriptionswql.ast.ConstantExpression;
import com.telletix.data.subscriptionswql.ast.EventSubscriptionQuery;
import com.telletix.data.subscriptionswql.ast.Expression;
import com.telletix.data.subscriptionswql.ast.ExpressionVisitor;
import com.telletix.data.subscriptionswql.ast.NullConstantExpression;
import com.telletix.data.subscriptionswql.ast.Operator;
import com.telletix.data.subscriptionswql.ast.PropertyExpression;
import com.telletix.data.subscriptionswql.ast.WithinClause;

import java.time.Duration;

public class SubscriptionPrinter extends ExpressionVisitor {
    /**
     * Output buffer shared by every visit method; only print creates a printer, so each call to
     * print writes into its own buffer.
     */
    private final StringBuilder builder;

    public static String print(Expression expression) {
        if (expression == null) {
            throw new ArgumentNullException("expression");
        }

        StringBuilder buffer = new StringBuilder();
        SubscriptionPrinter printer = new SubscriptionPrinter(buffer);
        expression.accept(printer);
        return buffer.toString();
    }

    private SubscriptionPrinter(StringBuilder strBuilder) {
        builder = strBuilder;
    }

    @Override
    public void visit(EventSubscriptionQuery eventSubscriptionQuery) {
        // The trailing space after the indication type stays in the output even when a WHERE
        // clause follows on the next line.
        builder.append(String.format("SUBSCRIBE %s ", eventSubscriptionQuery.getIndicationType()));
        if (eventSubscriptionQuery.getCondition() != null) {
            builder.append("\r\nWHERE ");
            eventSubscriptionQuery.getCondition().accept(this);
        }
    }

    @Override
    public void visit(ChangeSubscriptionQuery changeSubscriptionQuery) {
        builder.append("SUBSCRIBE CHANGES TO ");
        builder.append(changeSubscriptionQuery.getEntityType());
        // INCLUDE is written only when the property list is non-null and yields at least one name;
        // names are joined with a comma and a space, so a and b give "a, b".
        if (changeSubscriptionQuery.getIncludeProperties() != null &&
                changeSubscriptionQuery.getIncludeProperties().iterator().hasNext()) {
            builder.append("\r\nINCLUDE ");
            builder.append(String.join(", ", changeSubscriptionQuery.getIncludeProperties()));
        }

        // Clauses always come out in the order INCLUDE, WHEN, RETROACTIVE, WITHIN.
        if (changeSubscriptionQuery.getCondition() != null) {
            builder.append("\r\nWHEN ");
            changeSubscriptionQuery.getCondition().accept(this);
        }
        if (changeSubscriptionQuery.isRetroactive()) {
            builder.append("\r\nRETROACTIVE");
        }
        if (changeSubscriptionQuery.getWithinClause() != null) {
            changeSubscriptionQuery.getWithinClause().accept(this);
        }
    }

    @Override
    public void visit(WithinClause withinClause) {
        Duration maxLatency = withinClause.getMaxLatency();
        // getSeconds keeps whole seconds only, so a latency of 1.5 seconds prints as WITHIN 1
        // SECONDS.
        builder.append(String.format("\r\nWITHIN %d SECONDS",
                maxLatency != null ? Long.valueOf(maxLatency.getSeconds()) : null));
    }

    @Override
    public void visit(BinaryExpression binaryExpression) {
        visitOperand(binaryExpression, binaryExpression.getLeftOperand());
        builder.append(' ');
        builder.append(binaryExpression.getOperator());
        builder.append(' ');
        visitOperand(binaryExpression, binaryExpression.getRightOperand());
    }

    private void visitOperand(BinaryExpression parent, Expression operand) {
        // Only an Or directly under an And is wrapped in parentheses, since the printed text has
        // no other way to show grouping: And(Or(a, b), c) prints a, the Or operator and b inside
        // parentheses, followed by the And operator and c, while Or(And(a, b), c) gets no
        // parentheses.
        if (parent.getOperator() == Operator.And && operand instanceof BinaryExpression
                && ((BinaryExpression) operand).getOperator() == Operator.Or) {
            builder.append('(');
            operand.accept(this);
            builder.append(')');
        } else {
            operand.accept(this);
        }
    }

    @Override
    public void visit(ChangesExpression changesExpression) {
        builder.append(String.format("%s CHANGES", changesExpression.getPropertyName()));
    }

    @Override
    public void visit(ConstantExpression constantExpression) {
        // The value is appended through its string form as it stands, with nothing added around
        // it.
        builder.append(constantExpression.getValue());
    }

    @Override
    public void visit(NullConstantExpression nullConstantExpression){
        builder.append("NULL");
    }

    @Override
    public void visit(PropertyExpression propertyExpression) {
        builder.append(propertyExpression.getPropertyName());
    }
}
