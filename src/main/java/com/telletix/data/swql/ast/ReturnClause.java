/*
 * Abstract base for return clauses that pairs an expression kind, supplied by the subclass, with
 * the return format that getFormat reports.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.IReturnClause;
import com.telletix.data.swql.ReturnFormat;

public abstract class ReturnClause extends SwqlExpression implements IReturnClause{

    protected final ReturnFormat returnFormat;

    protected ReturnClause(final ExpressionKind kind, final ReturnFormat returnFormat) {
        super(kind);
        this.returnFormat = returnFormat;
    }

    @Override
    public ReturnFormat getFormat() {
        return this.returnFormat;
    }
}
