package com.telletix.data.util;

import com.telletix.data.ArgumentOutOfRangeException;
import com.telletix.data.query.expressions.DateInterval;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalField;
import java.time.temporal.WeekFields;
import java.util.Locale;
import java.util.Objects;

/// <summary>
/// Helper utilities for DateTime operations.
/// </summary>
public abstract class DateTimeHelper
{
    /// <summary>
    /// Milliseconds per second.
    /// </summary>
    private static final double MILLISECONDS_PER_SECOND = 1000;

    /// <summary>
    /// Milliseconds per minute.
    /// </summary>
    private static final double MILLISECONDS_PER_MINUTE = MILLISECONDS_PER_SECOND * 60;

    /// <summary>
    /// Milliseconds per hour.
    /// </summary>
    private static final double MILLISECONDS_PER_HOUR = MILLISECONDS_PER_MINUTE * 60;

    /// <summary>
    /// Milliseconds per day.
    /// </summary>
    private static final double MILLISECONDS_PER_DAY = MILLISECONDS_PER_HOUR * 24;

    /// <summary>
    /// String that represent the DateTime.
    /// The format is "yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSSSSSSXXX" and
    /// it has seven fractional second digits and an offset with hours and minutes.
    /// </summary>
    private static final DateTimeFormatter ROUND_TRIP_FORMATTER =
        DateTimeFormatter.ofPattern("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSSSSSSXXX", Locale.ROOT);

    /// <summary>
    /// String that represent the DateTime in UTC.
    /// The format is "yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSSSSSS'Z'" and
    /// it has seven fractional second digits.
    /// </summary>
    public static final DateTimeFormatter ROUND_TRIP_FORMATTER_UTC =
        DateTimeFormatter.ofPattern("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSSSSSS'Z'", Locale.ROOT);

    /// <summary>
    /// String that represent the Iso 8601 format with offset
    /// The format is "yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSSXXX" and
    /// it has a millisecond precision and an offset with hours and minutes.
    /// </summary>
    private static final DateTimeFormatter ISO_OFFSET_FORMATTER =
        DateTimeFormatter.ofPattern("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSSXXX", Locale.ROOT);

    /// <summary>
    /// Possible formats for a date time containing offset information.
    /// </summary>
    private static final DateTimeFormatter[] ZONED_DATE_TIME_FORMATTERS =
            new DateTimeFormatter[]
            {
                DateTimeFormatter.ISO_OFFSET_DATE_TIME,
                DateTimeFormatter.ofPattern("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSSSSSSZ", Locale.ROOT),
                DateTimeFormatter.ISO_INSTANT.withLocale(Locale.ROOT),
                ROUND_TRIP_FORMATTER,
                ROUND_TRIP_FORMATTER_UTC,
                ISO_OFFSET_FORMATTER
            };

    /// <summary>
    /// Possible formats for a date time without offset information.
    /// </summary>
    /// <example><c>20151008 14:59:06.2090000</c> (T-Sql)</example>
    /// <example><c>10/08/2015 14:59:06</c> (SDS Time)</example>
    private static final DateTimeFormatter[] LOCAL_DATE_TIME_FORMATTERS =
            new DateTimeFormatter[]
            {
                DateTimeFormatter.ofPattern("yyyyMMdd H':'m':'s", Locale.ROOT),
                new DateTimeFormatterBuilder().appendPattern("yyyyMMdd H':'m':'s").appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).toFormatter(),
                DateTimeFormatter.ofPattern("MM/dd/yyyy H':'m':'s", Locale.ROOT),
                new DateTimeFormatterBuilder().appendPattern("yyyy'-'MM'-'dd'T'HH':'mm':'ss").appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).toFormatter()
            };

    /// <summary>
    /// Not instantiable; all members are static.
    /// </summary>
    private DateTimeHelper()
    {
    }

    /// <summary>
    /// Tries to parse a string into a zoned date time. If parsing failes, null will be returned.
    /// </summary>
    public static ZonedDateTime tryParseDatabaseDateTimeString(String dateTime)
    {
    	if (dateTime == null)
    	{
    		return null;
    	}

    	// Formatters are tried in array order, and the first one that parses the whole string
    	// wins. ISO_OFFSET_DATE_TIME therefore takes precedence, and reordering the array can
    	// change which offset or precision is read.
    	for (DateTimeFormatter formatter : ZONED_DATE_TIME_FORMATTERS)
        {
            try
            {
                // The instant is kept but the zone becomes the system default. For example,
                // "2015-10-08T14:59:06+02:00" comes back as the same moment in local time, not at
                // +02:00.
                return ZonedDateTime.parse(dateTime, formatter).withZoneSameInstant(ZoneId.systemDefault());
            }
            catch (Exception e){}
        }

        // try parse dates without timezone
        for (DateTimeFormatter formatter : LOCAL_DATE_TIME_FORMATTERS)
        {
            try
            {
                // Only a full-string match succeeds. "20151008 14:59:06.2090000" fails the first
                // pattern on its fraction and matches the second, which accepts 0 to 9 fraction
                // digits.
                LocalDateTime parsedDate = LocalDateTime.parse(dateTime, formatter);
                // With no offset in the text, the value is read as system-default wall-clock time.
                // A time inside a daylight-saving gap or overlap is adjusted by ZonedDateTime.of.
                return ZonedDateTime.of(parsedDate, ZoneId.systemDefault());
            }
            catch (Exception e) {}
        }

        return null;
    }

    /**
     * Parses a string into a zoned date time
     */
    public static ZonedDateTime parse(String dateTime)
    {
        // Unlike tryParseDatabaseDateTimeString, a null input throws NullPointerException instead
        // of returning null.
        Objects.requireNonNull(dateTime);
        ZonedDateTime zonedDateTime = tryParseDatabaseDateTimeString(dateTime);

        if (zonedDateTime == null)
        {
            throw new IllegalArgumentException("Invalid date time format: " + dateTime);
        }

        return zonedDateTime;
    }

    /**
     * Attempts to parse the date time string as raw UTC, or try formats that do not presume raw UTC.
     */
    public static ZonedDateTime fixDateTime(String dateTime)
    {
        if (dateTime == null)
            return null;

        ZonedDateTime utcLiteral = null;
        try
        {
            // ZonedDateTime.parse(String) needs an offset and accepts an optional bracketed region
            // ID. Anything else falls through to the wider formatter list below.
            utcLiteral = ZonedDateTime.parse(dateTime);
        }
        catch (Exception e) {}

        if (utcLiteral == null)
        {
            // Strings without an offset go through the local formats here and are taken as
            // system-default time before the UTC shift below.
            utcLiteral = tryParseDatabaseDateTimeString(dateTime);
        }

        if (utcLiteral == null)
            return null;

        // The result always carries ZoneOffset.UTC, so toRoundTripFormat prints it with a trailing
        // Z.
        return utcLiteral.withZoneSameInstant(ZoneOffset.UTC);
    }

    /**
    * Formats the date to represent a roundtrip dateTime
    */
    public static String toRoundTripFormat(ZonedDateTime date)
    {
        // This compares offsets, not zones, so any zone currently at +00:00 also takes the Z form.
        // For example, 14:59:06.209 prints as 14:59:06.2090000Z.
        if (date.getOffset().equals(ZoneOffset.UTC))
            return date.format(ROUND_TRIP_FORMATTER_UTC);
        else
        return date.format(ROUND_TRIP_FORMATTER);
    }

    /**
    * Get the total number of days between two date times.
    */
    public static double getTotalDays(final ZonedDateTime endDateTime, final ZonedDateTime startDateTime)
    {
        return getTotalMilliseconds(endDateTime, startDateTime) / MILLISECONDS_PER_DAY;
    }

    /**
    * Get the total number of hours between two date times.
    */
    public static double getTotalHours(final ZonedDateTime endDateTime, final ZonedDateTime startDateTime)
    {
        return getTotalMilliseconds(endDateTime, startDateTime) / MILLISECONDS_PER_HOUR;
    }

    /**
    * Gets the total number of minutes between two date times.
    */
    public static double getTotalMinutes(final ZonedDateTime endDateTime, final ZonedDateTime startDateTime)
    {
        return getTotalMilliseconds(endDateTime, startDateTime) / MILLISECONDS_PER_MINUTE;
    }

    /**
    * Gets the total number of seconds between two date times.
    */
    public static double getTotalSeconds(final ZonedDateTime endDateTime, final ZonedDateTime startDateTime)
    {
        return getTotalMilliseconds(endDateTime, startDateTime) / MILLISECONDS_PER_SECOND;
    }

    /**
    * Gets the total number of milliseconds between two date times.
    */
    public static double getTotalMilliseconds(final ZonedDateTime endDateTime, final ZonedDateTime startDateTime)
    {
        // The span is truncated to whole milliseconds and is negative when end precedes start.
        // Differing zones are compared by instant. A span of 36 hours gives 129,600,000, so
        // getTotalDays returns 1.5.
        return ChronoUnit.MILLIS.between(startDateTime, endDateTime);
    }

    /**
     * Converts a date time to UTC. A null input yields null.
     */
    public static ZonedDateTime toUtc(ZonedDateTime zonedDateTime)
    {
    	if (zonedDateTime == null)
    	{
    		return null;
    	}

    	return zonedDateTime.withZoneSameInstant(ZoneOffset.UTC);
    }

    /**
    * Formats the date to represent ISO 8601 datetime with offset
    */
    public static String toIsoOffsetFormat(ZonedDateTime d)
    {
        if (d == null)
        {
            return null;
        }

        // Fraction digits beyond milliseconds are dropped, not rounded.
        return ISO_OFFSET_FORMATTER.format(d);
    }

    /**
     * Returns the dates difference in the specified interval.
     * <param name="date1">The first date to compare.</param>
     * <param name="date2">The second date to compare.</param>
     * <param name="interval">The interval to use for the difference.</param>
     * <returns>The dates difference in the specified interval.</returns>
     * <exception cref="ArgumentOutOfRangeException"><paramref name="interval"/> was out of range.</exception>
     */
    public static double getDateDiff(ZonedDateTime date1, ZonedDateTime date2, DateInterval interval)
    {
        // A null interval throws NullPointerException here.
        switch (interval)
        {
            case Year:
                // This counts calendar-year boundaries only, so 2015-12-31 to 2016-01-01 gives 1.
                return date2.getYear() - date1.getYear();
            case Month:
                // This counts month boundaries and ignores days: 2015-11-30 to 2016-02-01 gives (2
                // - 11) + 12 * 1 = 3.
                return (date2.getMonthValue() - date1.getMonthValue()) + 12 * (date2.getYear() - date1.getYear());
            case Week:
                TemporalField fieldUS = WeekFields.of(Locale.US).dayOfWeek();
                // Both dates move to the Sunday of their US week and keep their time of day, so
                // the result counts week starts crossed. It can be fractional if the times differ
                // or daylight saving changes a day's length.
                date1 = date1.with(fieldUS, 1);
                date2 = date2.with(fieldUS, 1);
                return DateTimeHelper.getTotalDays(date2, date1) / 7;
            case Day:
                // Day and smaller units measure elapsed time, unlike Year and Month. For example,
                // 23:00 to 01:00 the next day gives about 0.083.
                return DateTimeHelper.getTotalDays(date2, date1);
            case Hour:
                return DateTimeHelper.getTotalHours(date2, date1);
            case Minute:
                return DateTimeHelper.getTotalMinutes(date2, date1);
            case Second:
                return DateTimeHelper.getTotalSeconds(date2, date1);
            case Millisecond:
                 return DateTimeHelper.getTotalMilliseconds(date2, date1);
        }

        throw new ArgumentOutOfRangeException();
    }
}
