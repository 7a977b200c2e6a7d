package com.telletix.data.swql.ast;

import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.IWithClause;

/** Base class for clauses of a WITH statement. */
public abstract class WithClause extends SwqlExpression implements IWithClause {

    protected WithClause(ExpressionKind type) {
        super(type);
    }
}
