/*
 * Represents a WITH QUERYPLAN clause, a marker with no data of its own. writeTo prints the fixed
 * keywords with no trailing space, and equals treats any two instances as equal.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.ISwqlExpressionVisitor;
import com.telletix.data.swql.ISwqlExpressionVisitorOfT;
import com.telletix.data.swql.IWithQueryPlanClause;

import java.io.IOException;
import java.io.Writer;

/** Represents SQL WITH QueryPlan clause. */
public class WithQueryPlanClause extends WithClause implements IWithQueryPlanClause {

public WithQueryPlanClause() {
        super(ExpressionKind.WithQueryPlan);
    }

    @Override
    public void writeTo(Writer writer) throws IOException {
        writer.write("WITH QUERYPLAN");
    }

    @Override
    public boolean equals(Object obj) {
        // There are no fields to compare, so any instance of this class equals any other.
        return obj instanceof WithQueryPlanClause;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public void accept(ISwqlExpressionVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public <T> T accept(ISwqlExpressionVisitorOfT<T> visitor) {
        return visitor.visit(this);
    }
}
