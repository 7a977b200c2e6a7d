/*
 * Expression node of the Null kind, typed Boolean, whose evaluation returns true for every tuple
 * regardless of its contents. Its accept methods dispatch to the INullExpression overloads.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.query.IToople;
import com.telletix.data.util.TypeInformation;

public class NullExpression extends Expression implements INullExpression {
    public NullExpression() {
        super(TypeInformation.Boolean, ExpressionType.Null);
    }

    @Override
    public Object evaluate(IToople tuple) {
        return true;
    }

    @Override
    public <T> T accept(IQueryExpressionVisitorOfT<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public void accept(IQueryExpressionVisitor visitor) {
        visitor.visit(this);
    }
}
