/*
 * Computes the difference between two dates in a chosen unit. The two date arguments are evaluated
 * against a tuple, converted to ZonedDateTime, and passed to DateTimeHelper.getDateDiff with the
 * stored interval. The result is converted to the expression's Int32 runtime class. The interval
 * lives both in argument slot 0, as a string scalar, and in the _interval field, and evaluation
 * reads only the field. A DBNull in either date gives DBNull.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.query.DBNull;
import com.telletix.data.query.IToople;
import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.util.Convert;
import com.telletix.data.util.DateTimeHelper;
import com.telletix.data.util.TypeInformation;

import java.time.ZonedDateTime;

public class DateDiffFunctionExpression extends BaseFunctionExpression
{

    public DateDiffFunctionExpression(
        final DateInterval interval,
        final IExpression date1,
        final IExpression date2)
    {
        // The enum name is wrapped as a string scalar in slot 0, so both constructors produce the
        // same three-slot argument layout: interval, date1, date2.
        super(
            FunctionExpressionType.DateDiff,
            TypeInformation.Int32,
            new ScalarExpression(interval.toString(), TypeInformation.String),
            date1,
            date2);

        // The checks can only run after super, so the base class receives the arguments before
        // they are validated.
        ArgumentCheck.notNull(date1, "date1");
        ArgumentCheck.notNull(date2, "date2");

        _interval = interval;
    }

    public DateDiffFunctionExpression(
        final IExpression interval,
        final IExpression date1,
        final IExpression date2)
    {
        super(
            FunctionExpressionType.DateDiff,
            TypeInformation.Int32,
            interval,
            date1,
            date2);

        ArgumentCheck.notNull(interval, "interval");
        ArgumentCheck.notNull(date1, "date1");
        ArgumentCheck.notNull(date2, "date2");

        final ScalarExpression<?> scalar = interval instanceof ScalarExpression ? (ScalarExpression) interval : null;
        // The scalar's raw value must read exactly like a DateInterval constant name, such as
        // "Day"; Enum.valueOf throws IllegalArgumentException for any other text.
        _interval = Enum.valueOf(DateInterval.class, scalar.getRawValue().toString());

    }

    @Override
    public String getName()
    {
        return "DateDiff";
    }

    public DateInterval getDateInterval()
    {
        return this._interval;
    }

    private DateInterval _interval;

    public Object evaluate(final IToople tuple)
    {
        // Slots 1 and 2 hold the dates because slot 0 holds the interval.
        final Object date1Value = this._argumentExpressions.get(1).evaluate(tuple);
        final Object date2Value = this._argumentExpressions.get(2).evaluate(tuple);

        if (DBNull.Value.equals(date1Value) || DBNull.Value.equals(date2Value))
        {
            return DBNull.Value;
        }
        
        ZonedDateTime date1 = (ZonedDateTime) Convert.changeType(date1Value, ZonedDateTime.class);
        ZonedDateTime date2 = (ZonedDateTime) Convert.changeType(date2Value, ZonedDateTime.class);
        double diff = DateTimeHelper.getDateDiff(date1, date2, _interval);
        // getDateDiff yields a double, which is converted to the Int32 type declared in the
        // constructor.
        return Convert.changeType(diff, getType().getClrType());
                
    }
}
