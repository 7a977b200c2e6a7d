/*
 * Represents an optional WHERE filter over one condition expression. A clause built with no
 * condition, or with null, is undefined: isDefined returns false, writeTo writes nothing and
 * referencesEntity defers to the base class. When the clause is defined, writeTo prints the WHERE
 * keyword, a space and then the condition. In equals, two undefined clauses match on the
 * expression part.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.ISwqlExpression;
import com.telletix.data.swql.ISwqlExpressionVisitor;
import com.telletix.data.swql.ISwqlExpressionVisitorOfT;
import com.telletix.data.swql.IWhereClause;

import java.io.IOException;
import java.io.Writer;

public class WhereClause extends SwqlExpression implements IWhereClause {

    private final SwqlExpression _expression;

    public ISwqlExpression getExpression() {
        return _expression;
    }

    public SwqlExpression getExpressionFull() {
        return _expression;
    }

    /**
     * Null is the no-filter state, so the other methods check this before touching the expression.
     */
    public boolean isDefined() {
        return _expression != null;
    }

    public WhereClause() {
        this(null);
    }

    public WhereClause(SwqlExpression expr) {
        super(ExpressionKind.Where);

        _expression = expr;
    }

    @Override
    boolean referencesEntity(String path) {
        if (isDefined() && _expression.referencesEntity(path)) return true;

        return super.referencesEntity(path);
    }

    @Override
    public void writeTo(Writer writer) throws IOException {
        // An undefined clause emits no text at all, not even the keyword.
        if (!isDefined()) return;

        writer.write("WHERE");
        writer.write(" ");
        _expression.writeTo(writer);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;

        WhereClause expr = (obj instanceof WhereClause) ? (WhereClause)obj : null;

        if (expr == null) return false;

        // The comparison is null-aware: a null condition matches only another null condition.
        return super.equals(expr) && ((_expression != null) ? _expression.equals(expr._expression): expr._expression == null);
    }

    @Override
    public int hashCode() {
        // An undefined clause hashes to 0; otherwise the hash is the condition's own hash.
        return _expression != null ? _expression.hashCode() : 0;
    }

    public void accept(ISwqlExpressionVisitor visitor) {
        if(visitor == null) {
            throw new ArgumentNullException("visitor");
        }
        visitor.visit(this);
   }

   public <T> T accept(ISwqlExpressionVisitorOfT<T> visitor) {
       if(visitor == null) {
           throw new ArgumentNullException("visitor");
       }
       return visitor.visit(this);
   }
}
