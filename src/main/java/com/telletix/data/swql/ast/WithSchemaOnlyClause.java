/*
 * Represents a WITH SCHEMAONLY clause, a marker with no data of its own. writeTo prints the fixed
 * keywords with no trailing space, and equality and hashing come from the base class.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.ISwqlExpressionVisitor;
import com.telletix.data.swql.ISwqlExpressionVisitorOfT;
import com.telletix.data.swql.IWithSchemaOnlyClause;

import java.io.IOException;
import java.io.Writer;

public class WithSchemaOnlyClause extends WithClause implements IWithSchemaOnlyClause {

    public WithSchemaOnlyClause() {
        super(ExpressionKind.WithSchemaOnly);
    }

    @Override
    public void writeTo(Writer writer) throws IOException {
        writer.write("WITH SCHEMAONLY");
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
