/*
 * Turns an argument value into text for a SWIS uri. Values whose declared type is boolean, byte,
 * guid or one of the integer types are returned as plain toString text. Any other value is wrapped
 * in double quotes, with each embedded double quote doubled. A DBNull value is returned as is.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.query.DBNull;
import com.telletix.data.query.IToople;
import com.telletix.data.util.TypeInformation;

/**
 * Escape value for use in a SWIS uri.
 */

public class EscapeSwisUriValueFunctionExpression extends BaseFunctionExpression
{
    /**
     * Converts the input to a SWIS uri entity value.
     */

    public EscapeSwisUriValueFunctionExpression(final IExpression inputExpression)
    {
        super(FunctionExpressionType.EscapeSwisUriValue, TypeInformation.String, inputExpression);

        // The check runs after super, so the base class receives the argument before it is
        // validated.
        if (inputExpression == null)
        {
            throw new ArgumentNullException("inputExpression");
        }
    }

    @Override
    public String getName()
    {
        return "EscapeSwisUriValue";
    }

    public Object evaluate(final IToople tuple)
    {
        final Object value = this._argumentExpressions.get(0).evaluate(tuple);

        // An identity comparison with the DBNull.Value instance, whereas the other functions use
        // equals.
        if (value == DBNull.Value)
        {
            return value;
        }
        // if value is boolean/integer/byte/guid then we do not need escape it:
        final TypeInformation exprType = this._argumentExpressions.get(0).getType();
        if (exprType == TypeInformation.Boolean || exprType == TypeInformation.Byte || exprType == TypeInformation.Guid
            || exprType == TypeInformation.Int16 || exprType == TypeInformation.Int32
            || exprType == TypeInformation.Int64)
        {
            return value.toString();
        }
        else
        {
            return EscapeString(value.toString());
        }
    }

    private String EscapeString(final String input)
    {
        // For example, the input say "hi" becomes "say ""hi""", quotes included.
        return "\"" + input.replace("\"", "\"\"") + "\"";
    }
}
