/*
 * Represents a SWQL simple CASE node: an input expression compared against an ordered list of WHEN
 * clauses, with an optional ELSE result. The constructor checks and stores the parts. The getters
 * expose them either through the query interfaces or as the concrete AST classes. writeTo renders
 * the node back to SWQL text, and the accept overloads send visitors to the visit overload for
 * this node type.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.ISimpleCaseExpression;
import com.telletix.data.swql.ISwqlExpression;
import com.telletix.data.swql.ISwqlExpressionVisitor;
import com.telletix.data.swql.ISwqlExpressionVisitorOfT;
import com.telletix.data.swql.IWhenClause;
import com.telletix.data.util.TypeInformation;

import java.io.IOException;
import java.io.Writer;
import java.util.Collections;
import java.util.List;

public class SimpleCaseExpression extends SwqlExpression implements ISimpleCaseExpression {

    /**
     * Leaves the result type null by passing it through to the four-argument constructor.
     */
    public SimpleCaseExpression(SwqlExpression inputExpression, List<WhenClause> whenClauses, SwqlExpression elseExpression) {
        this(inputExpression, whenClauses, elseExpression, null);
    }

    public SimpleCaseExpression(SwqlExpression inputExpression, List<WhenClause> whenClauses, SwqlExpression elseExpression, TypeInformation resultType) {
        super(ExpressionKind.SimpleCase, resultType);

        if (inputExpression == null)
            throw new ArgumentNullException ("inputExpression");
        if (whenClauses == null)
            throw new ArgumentNullException ("whenClauses");

        this.inputExpression = inputExpression;
        // Wrapped as a read-only view, so the getters cannot be used to add or remove clauses; an
        // empty list is accepted.
        this.whenClauses = Collections.unmodifiableList(whenClauses);
        // May be null, meaning there is no ELSE branch; writeTo checks for this.
        this.elseExpression = elseExpression;
    }

    @Override
    public ISwqlExpression getInputExpression() {
        return inputExpression;
    }

    public SwqlExpression getInputExpressionFull() {
        return inputExpression;
    }

    public List<WhenClause> getWhenClausesList() {
        return whenClauses;
    }

    @Override
    public Iterable<? extends IWhenClause> getWhenClauses() {
        return whenClauses;
    }

    @Override
    public ISwqlExpression getElseExpression() {
        return elseExpression;
    }

    public SwqlExpression getElseExpressionFull() {
        return elseExpression;
    }

    @Override
    public void writeTo(Writer writer) throws IOException {
        // Each WHEN clause goes on its own line, then a newline, an optional ELSE line and END.
        // For input x, two clauses and an else e, the output is five lines: CASE x, WHEN...,
        // WHEN..., ELSE e, END. With no clauses and no else, it is CASE x then END.
        writer.write("CASE ");

        inputExpression.writeTo(writer);

        for (WhenClause whenClause : whenClauses) {
            writer.write("\n");
            whenClause.writeTo(writer);
        }
        writer.write("\n");
        if (elseExpression != null) {
            writer.write("ELSE ");
            elseExpression.writeTo(writer);
            writer.write("\n");
        }
        writer.write("END");
    }

    @Override
    public void accept(ISwqlExpressionVisitor visitor) {
        if (visitor == null)
            throw new ArgumentNullException("visitor");

        // Dispatches to the visitor overload for SimpleCaseExpression, so the visitor needs no
        // type checks.
        visitor.visit(this);
    }

    @Override
    public <T> T accept(ISwqlExpressionVisitorOfT<T> visitor) {
        if (visitor == null)
            throw new ArgumentNullException("visitor");

        return visitor.visit(this);
    }

    private final SwqlExpression inputExpression;
    private final List<WhenClause> whenClauses;
    private final SwqlExpression elseExpression;
}
