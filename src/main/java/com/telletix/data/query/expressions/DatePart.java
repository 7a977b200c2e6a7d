package com.telletix.data.query.expressions;

/**
 * Date components that can be extracted; names are matched when parsed from strings.
 */
public enum DatePart
{
    Millisecond,

    Second,

    Minute,

    Hour, //    24-hour clock

    Week,

    Day,

    DayOfYear,

    WeekDay,

    Month,

    Quarter,

    Year

}
