/*
 * Represents a WITH LIMITATION clause that carries a single integer identifier. The identifier is
 * fixed at construction and returned by getLimitationID. equals compares it alongside base
 * equality, and hashCode folds it into the base hash. writeTo prints it in decimal after the
 * keywords.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.ISwqlExpressionVisitor;
import com.telletix.data.swql.ISwqlExpressionVisitorOfT;
import com.telletix.data.swql.IWithLimitationClause;

import java.io.IOException;
import java.io.Writer;

public class WithLimitationClause extends WithClause implements IWithLimitationClause {

    private final int limitationId;

    public WithLimitationClause(int limitationId) {
        super(ExpressionKind.WithLimitation);

        this.limitationId = limitationId;
    }

    @Override
    public int getLimitationID() {
        return limitationId;
    }

    @Override
    public void accept(ISwqlExpressionVisitor visitor) {
        if(visitor == null) throw new ArgumentNullException("visitor");

        visitor.visit(this);
    }

    @Override
    public <T> T accept(ISwqlExpressionVisitorOfT<T> visitor) {
        if(visitor == null) throw new ArgumentNullException("visitor");

        return visitor.visit(this);
    }

    @Override
    public void writeTo(Writer writer) throws IOException {
        // The output ends with a space; for id 5 it is WITH LIMITATION 5 followed by one space.
        writer.write(String.format("WITH LIMITATION %d ", limitationId));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;

        WithLimitationClause expr = (obj instanceof WithLimitationClause) ? (WithLimitationClause)obj : null;

        if (expr == null) return false;

        return super.equals(expr) && limitationId == expr.limitationId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Standard 31-based combination, so a base hash h and id 5 give 31*h + 5.
        result = prime * result + limitationId;
        return result;
    }
}
