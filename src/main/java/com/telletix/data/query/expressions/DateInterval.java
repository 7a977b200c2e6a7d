/*
 * Units in which date differences are measured; constants are also parsed by name.
 */
package com.telletix.data.query.expressions;

public enum DateInterval
{
    Millisecond,

    Second,

    Minute,

    Hour,

    Day,

    Week,

    Month,

    Year,

}
