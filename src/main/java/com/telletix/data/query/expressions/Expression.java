/*
 * Root class for query expressions. It stores the result type and expression kind given at
 * construction and returns them through the IExpression getters. It also supplies a typed evaluate
 * overload that runs the untyped evaluate and converts the result through TypeHelper.changeType.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.query.IToople;
import com.telletix.data.util.TypeHelper;
import com.telletix.data.util.TypeInformation;

public abstract class Expression implements IExpression
{
    public Expression(final TypeInformation type, final ExpressionType expressionType)
    {
        this.type = type;
        this.expressionType = expressionType;
    }

    @Override
    public TypeInformation getType()
    {
        return this.type;
    }

    @Override
    public ExpressionType getExpressionType()
    {
        return this.expressionType;
    }

    @Override
    public <T extends Object> T evaluate(final IToople tuple, final Class<?> type)
    {

        // The cast is unchecked, so a T that does not match the converted value fails at the
        // caller's assignment, not here.
        return (T) TypeHelper.changeType(this.evaluate(tuple), type);
    }

    private final TypeInformation type;

    private final ExpressionType expressionType;
}
