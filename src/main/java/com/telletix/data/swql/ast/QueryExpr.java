/*
 * Represents a whole query as an ordered list of select statements. The statements are held
 * through a read-only view of the list passed in. It writes them out in order with a separator
 * between them, compares them element by element for equality, and dispatches itself to both kinds
 * of expression visitor.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.IQueryExpr;
import com.telletix.data.swql.ISelectStatement;
import com.telletix.data.swql.ISwqlExpressionVisitor;
import com.telletix.data.swql.ISwqlExpressionVisitorOfT;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QueryExpr extends SwqlExpression implements IQueryExpr {

    /**
     * Read-only view over the caller's list. Later changes the caller makes to the original list
     * remain visible here.
     */
    private final List<SelectStatement> _selectStatements;

    public List<SelectStatement> getSelectStatementsList() {
        return _selectStatements;
    }

    @Override
    public Iterable<? extends ISelectStatement> getSelectStatements() {
        return _selectStatements;
    }

    /**
     * Creates an empty query. Because the list is exposed only read-only, statements cannot be
     * added afterwards through getSelectStatementsList.
     */
    public QueryExpr() {
        this(new ArrayList<SelectStatement>());
    }

    public QueryExpr(final List<SelectStatement> selects) {
        super(ExpressionKind.Query);

        _selectStatements = Collections.unmodifiableList(selects);
    }

    /**
     * Writes "\n;" between statements, never before the first or after the last. Two statements
     * produce "S1\n;S2", and an empty query writes nothing.
     */
    @Override
    public void writeTo(final Writer writer) throws IOException {
        boolean appendNewLine = false;
        for (SelectStatement stat : _selectStatements) {
            if (appendNewLine) {
                writer.write("\n;");
            }

            stat.writeTo(writer);
            appendNewLine = true;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        QueryExpr expr = obj instanceof QueryExpr ? (QueryExpr) obj : null;
        if (expr == null) {
            return false;
        }

        // The base-class comparison and a size match are required first, so the loop below can
        // index both lists safely.
        boolean ret = super.equals(expr) && _selectStatements.size() == expr._selectStatements.size();
        if (ret) {
            for (int i = 0; (i < _selectStatements.size())
                    && ret; i++) {
                ret = ret && _selectStatements.get(i).equals(expr._selectStatements.get(i));
            }
        }

        return ret;
    }

    /**
     * Uses only the statement list. That stays consistent with equals, because equal queries have
     * element-wise equal lists.
     */
    @Override
    public int hashCode() {
        return _selectStatements.hashCode();
    }

    @Override
    public void accept(final ISwqlExpressionVisitor visitor) {
        if(visitor == null) {
            throw new ArgumentNullException("visitor");
        }

        visitor.visit(this);
    }

    @Override
    public <T> T accept(final ISwqlExpressionVisitorOfT<T> visitor) {
        if(visitor == null) {
            throw new ArgumentNullException("visitor");
        }

        return visitor.visit(this);
    }

}
