/*
 * Extracts a single numeric component, such as minute, month or quarter, from a date argument. The
 * part is held in the _part field and mirrored as argument slot 0, so the date is always read from
 * slot 1. The value is converted to ZonedDateTime and mapped through a switch on the part to
 * java.time accessors. A DBNull date gives DBNull.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.ArgumentOutOfRangeException;
import com.telletix.data.query.DBNull;
import com.telletix.data.query.IToople;
import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.util.Convert;
import com.telletix.data.util.TypeInformation;

import java.time.ZonedDateTime;
import java.time.temporal.ChronoField;

public class DatePartFunctionExpression extends BaseFunctionExpression
{

    public DatePartFunctionExpression(final DatePart part, final IExpression date)
    {
        // Slot 0 receives the part name as a string scalar, matching the layout of the constructor
        // that takes an expression.
        super(
            FunctionExpressionType.DatePart,
            TypeInformation.Int32,
            new ScalarExpression(part.toString(), TypeInformation.String),
            date);

        ArgumentCheck.notNull(date, "date");
        _part = part;
    }

    DatePartFunctionExpression(final Expression part, final IExpression date)
    {
        super(
            FunctionExpressionType.DatePart,
            TypeInformation.Int32,
            part,
            date);

        ArgumentCheck.notNull(date, "date");
        // The part is checked after the date, so when both are null the reported argument is
        // "date".
        ArgumentCheck.notNull(part, "part");

        final ScalarExpression<?> scalar = part instanceof ScalarExpression ? (ScalarExpression) part : null;
        // Only a scalar whose raw text equals a DatePart constant name, such as "Quarter", is
        // accepted; other text makes Enum.valueOf throw IllegalArgumentException.
        _part = Enum.valueOf(DatePart.class, scalar.getRawValue().toString());

    }

    @Override
    public String getName()
    {
        return "DatePart";
    }

    public DatePart getPart()
    {
        return this._part;
    }

    private final DatePart _part;

    public Object evaluate(final IToople tuple)
    {
        final Object dateValue = this._argumentExpressions.get(1).evaluate(tuple);

        if (DBNull.Value.equals(dateValue))
        {
            return DBNull.Value;
        }
        int result;
        // The date is read in its own zone; no zone conversion happens here.
        ZonedDateTime date = (ZonedDateTime) Convert.changeType(dateValue, ZonedDateTime.class);
        switch (this._part)
        {
            case Millisecond:
                {
                    // Gives 0–999 within the current second, not a count since the epoch.
                    result = date.get(ChronoField.MILLI_OF_SECOND);
                    break;
                }
            case Second:
                {
                    result = date.getSecond();
                    break;
                }
            case Minute:
                {
                    result = date.getMinute();
                    break;
                }
            case Hour:
                {
                    // Uses the 24-hour clock, so 3 pm gives 15.
                    result = date.getHour();
                    break;
                }
            case Day:
                {
                    result = date.getDayOfMonth();
                    break;
                }
            case DayOfYear:
                {
                    result = date.getDayOfYear();
                    break;
                }
            case WeekDay:
                {
                    // ISO numbering is used, so Monday gives 1 and Sunday gives 7.
                    result = date.getDayOfWeek().getValue();
                    break;
                }
            case Week:
                {
                    // Aligned weeks start on January 1 regardless of weekday, so days 1–7 are week
                    // 1 and January 8 is week 2; this differs from ISO week numbering.
                    result = date.get(ChronoField.ALIGNED_WEEK_OF_YEAR);
                    break;
                }
            case Month:
                {
                    result = date.getMonthValue();
                    break;
                }
            case Quarter:
                {
                    // For example, month 8 gives quarter 3.
                    result = GetQuarter(date.getMonthValue());
                    break;
                }
            case Year:
                {
                    result = date.getYear();
                    break;
                }

            // Every DatePart constant has a case, so this is reached only by a constant that has
            // no matching case.
            default:
                throw new ArgumentOutOfRangeException();
        }

        // The int is boxed as an Integer, which matches the Int32 type declared in the
        // constructor.
        return result;
    }

    /**
     * Checks the upper bounds in ascending order, so the first bound that holds decides the
     * result. For example, month 5 fails the first check and passes `<= 6`, giving 2. Any month
     * above 9, including out-of-range values, gives 4.
     */
    private static int GetQuarter(int month)
    {

        if (month <= 3)
        {
            return 1;
        }

        if (month <= 6)
        {
            return 2;
        }

        if (month <= 9)
        {
            return 3;
        }

        return 4;
    }
}
