/*
 * Renders a query expression tree as readable text by appending each visited node to a
 * StringBuilder supplied by the caller. Binary, function-call and order-by nodes recurse into
 * their children through accept, so the text is built depth first and left to right. Node types
 * without an override here are handled by the inherited visitor.
 */
package com.telletix.data.query.swql;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.swql.ast.AggregateExpression;
import com.telletix.data.swql.ast.BinaryExpression;
import com.telletix.data.swql.ast.ConstantExpression;
import com.telletix.data.swql.ast.DefaultSwqlExpressionVisitor;
import com.telletix.data.swql.ast.EntityExpression;
import com.telletix.data.swql.ast.FunctionCallExpression;
import com.telletix.data.swql.ast.OrderByColumn;
import com.telletix.data.swql.ast.ParameterExpression;
import com.telletix.data.swql.ast.SwqlExpression;

public class ParseTreeDumper extends DefaultSwqlExpressionVisitor {
    /**
     * Output buffer owned by the caller; the dumper only appends and never clears it, so repeated
     * dumps into one buffer accumulate.
     */
    private StringBuilder sb;

    /**
     * Rejects a null buffer up front, so the visit methods need no null check.
     */
    public ParseTreeDumper(final StringBuilder sb) {
        if (sb == null) {
            throw new ArgumentNullException("sb");
        }

        this.sb = sb;
    }

    @Override
    public void visit(BinaryExpression binary) {
        // Every binary expression is fully parenthesised so nesting stays visible: operands
        // rendering as x and y give "(x KIND y) ", with a trailing space after the closing
        // parenthesis.
        this.sb.append("(");
        binary.getLeft().accept(this);
        this.sb.append(" "+binary.getExpressionKind()+" ");
        binary.getRight().accept(this);
        this.sb.append(") ");
    }

    @Override
    public void visit(EntityExpression entity) {
        this.sb.append(entity.getFullName());
    }

    @Override
    public void visit(OrderByColumn sortColumn) {
        sortColumn.getExpression().accept(this);
        this.sb.append(" "+sortColumn.getSortDirection());
    }

    @Override
    public void visit(ConstantExpression literal) {
        this.sb.append(literal.getValue());
    }

    @Override
    public void visit(FunctionCallExpression function) {
        this.sb.append(function.getFunctionName().toString());
        this.sb.append("(");
        // The first flag puts ", " only between arguments: arguments rendering as a, b, c give
        // f(a, b, c), and an empty list gives f().
        boolean first = true;
        for (SwqlExpression arg : function.getParametersList()) {
            if (!first) {
                this.sb.append(", ");
            }
            arg.accept(this);
            first = false;
        }
        this.sb.append(")");
    }

    @Override
    public void visit(ParameterExpression parameter) {
        // A parameter named id is written as @id.
        this.sb.append("@");
        this.sb.append(parameter.getName());
    }
    
    @Override
    public void visit(AggregateExpression aggregateExpression) {
        // Aggregates are not walked into; their own toString supplies the whole text.
        sb.append(aggregateExpression.toString());
    }
}
