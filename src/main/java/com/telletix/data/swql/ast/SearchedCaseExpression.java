/*
 * Represents a CASE expression built from a list of WHEN clauses and an optional ELSE expression.
 * It renders itself as text, and it dispatches to visitors that either return nothing or return a
 * value.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.ISearchedCaseExpression;
import com.telletix.data.swql.ISwqlExpression;
import com.telletix.data.swql.ISwqlExpressionVisitor;
import com.telletix.data.swql.ISwqlExpressionVisitorOfT;
import com.telletix.data.swql.IWhenClause;
import com.telletix.data.util.TypeInformation;

import java.io.IOException;
import java.io.Writer;
import java.util.Collections;
import java.util.List;

public class SearchedCaseExpression extends SwqlExpression implements ISearchedCaseExpression {

    private final List<WhenClause> whenClauses;
    private final SwqlExpression elseExpression;

    /**
     * Passes a null type on to the base constructor.
     */
    public SearchedCaseExpression(final List<WhenClause> whenClauses, final SwqlExpression elseExpression) {
        this(whenClauses, elseExpression, null);
    }

    public SearchedCaseExpression(final List<WhenClause> whenClauses, final SwqlExpression elseExpression, final TypeInformation type) {
        // The null check on whenClauses runs after the base constructor has already executed.
        super(ExpressionKind.SearchedCase, type);
        if (whenClauses == null) {
            throw new ArgumentNullException("whenClauses");
        }
        this.whenClauses = Collections.unmodifiableList(whenClauses);
        this.elseExpression = elseExpression;
    }

    /**
     * Returns the same read-only list as getWhenClauses, typed as concrete WhenClause objects.
     */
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

    /**
     * Each WHEN clause starts on its own line, and a newline always precedes ELSE or END. Two
     * clauses with an else give "CASE \nW1\nW2\nELSE x\nEND", and one clause without an else gives
     * "CASE \nW1\nEND".
     */
    @Override
    public void writeTo(final Writer writer) throws IOException {
        writer.write("CASE ");

        for (final WhenClause whenClause : whenClauses) {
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
    public void accept(final ISwqlExpressionVisitor visitor) {
        if (visitor == null) {
            throw new ArgumentNullException("visitor");
        }

        visitor.visit(this);
    }

    @Override
    public <T> T accept(final ISwqlExpressionVisitorOfT<T> visitor) {
        if (visitor == null) {
            throw new ArgumentNullException("visitor");
        }

        return visitor.visit(this);
    }

}
