/*
 * Represents one WHEN ... THEN branch: a search condition paired with the value produced when it
 * holds. Both parts are required, and they are checked after the base constructor runs, so a null
 * argument fails with ArgumentNullException. writeTo prints the condition and the result with the
 * THEN keyword between them. Each part writes its own text through its writeTo.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.ISwqlExpression;
import com.telletix.data.swql.ISwqlExpressionVisitor;
import com.telletix.data.swql.ISwqlExpressionVisitorOfT;
import com.telletix.data.swql.IWhenClause;
import com.telletix.data.util.TypeInformation;

import java.io.IOException;
import java.io.Writer;

public class WhenClause extends SwqlExpression implements IWhenClause {

    private final SwqlExpression whenExpression;
    private final SwqlExpression resultExpression;

    /** Logical search condition. */
    public ISwqlExpression getWhenExpression() {
        return whenExpression;
    }

    /** Expression returned when the condition holds. */
    public ISwqlExpression getResultExpression() {
        return resultExpression;
    }

    public WhenClause(SwqlExpression whenExpression, SwqlExpression resultExpression) {
        this(whenExpression, resultExpression, null);
    }

    public WhenClause(SwqlExpression whenExpression, SwqlExpression resultExpression, TypeInformation type) {
        super(ExpressionKind.WhenClause, type);

        // Null parts are rejected here so that writeTo and the getters can rely on both parts
        // being present.
        if (whenExpression == null) throw new ArgumentNullException("whenExpression");
        if (resultExpression == null) throw new ArgumentNullException("resultExpression");

        this.whenExpression = whenExpression;
        this.resultExpression = resultExpression;
    }

    @Override
    public void writeTo(Writer writer) throws IOException {
        // The output has no leading or trailing space, for example WHEN a THEN b, so any spacing
        // around the branch comes from the code that writes it.
        writer.write("WHEN ");
        whenExpression.writeTo(writer);
        writer.write(" THEN ");
        resultExpression.writeTo(writer);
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
}
