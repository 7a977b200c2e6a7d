/*
 * Converts its single argument to the runtime class of the DateTime type through
 * Convert.changeType, returning DBNull unchanged.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.query.DBNull;
import com.telletix.data.query.IToople;
import com.telletix.data.util.Convert;
import com.telletix.data.util.TypeInformation;

public class DateTimeFunctionExpression extends BaseFunctionExpression
{

    public DateTimeFunctionExpression(IExpression inputValue)
    {
        super(FunctionExpressionType.DateTime, TypeInformation.DateTime, inputValue);
    }

    public Object evaluate(final IToople tuple)
    {
        final Object value = this._argumentExpressions.get(0).evaluate(tuple);

        if (DBNull.Value.equals(value))
        {
            return DBNull.Value;
        }

        // Conversion failures surface from Convert.changeType; this method does not catch them.
        return Convert.changeType(value, getType().getClrType());
    }

    @Override
    public String getName()
    {
        return "DateTime";
    }

}
