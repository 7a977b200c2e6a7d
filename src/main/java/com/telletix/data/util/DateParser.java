package com.telletix.data.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.Date;
import java.util.Locale;

/// <summary>
/// Parses date strings into dates.
/// </summary>
public abstract class DateParser
{
    /// <summary>
    /// ISO-8601 date with an optional time (seconds and fraction optional), and an optional offset
    /// (<c>Z</c>, <c>+01:00</c>, <c>+0100</c> or <c>+01</c>).
    /// </summary>
    private static final DateTimeFormatter ISO_FORMATTER =
        new DateTimeFormatterBuilder()
            .parseCaseInsensitive()
            .append(DateTimeFormatter.ISO_LOCAL_DATE)
            .optionalStart()
            .appendLiteral('T')
            .append(DateTimeFormatter.ISO_LOCAL_TIME)
            .optionalStart()
            .appendOffset("+HH:MM", "Z")
            .optionalEnd()
            .optionalStart()
            .appendOffset("+HHMM", "Z")
            .optionalEnd()
            .optionalStart()
            .appendOffset("+HH", "Z")
            .optionalEnd()
            .optionalEnd()
            .toFormatter(Locale.ROOT);

    /// <summary>
    /// Not instantiable; all members are static.
    /// </summary>
    private DateParser()
    {
    }

    /// <summary>
    /// Parses a date string. ISO-8601 forms such as <c>2024-01-02</c>, <c>2024-01-02T03:04:05</c>,
    /// <c>2024-01-02 03:04:05.123</c> or <c>2024-01-02T03:04:05.1234567Z</c> are accepted; a space may stand
    /// for the <c>T</c>. A value without an offset is taken as local time; a value without a time is midnight.
    /// The other database formats known to <see cref="DateTimeHelper" /> are accepted as well.
    /// </summary>
    /// <exception cref="IllegalArgumentException">the value cannot be parsed as a date.</exception>
    public static Date parse(String value)
    {
        if (value == null)
        {
            throw new IllegalArgumentException("Invalid date format: null");
        }

        String text = value.trim();
        if (text.length() > 10 && text.charAt(10) == ' ')
        {
            text = text.substring(0, 10) + 'T' + text.substring(11).trim();
        }

        try
        {
            TemporalAccessor parsed = ISO_FORMATTER.parse(text);
            if (parsed.isSupported(ChronoField.OFFSET_SECONDS))
            {
                return Date.from(OffsetDateTime.from(parsed).toInstant());
            }
            if (parsed.isSupported(ChronoField.HOUR_OF_DAY))
            {
                return Date.from(LocalDateTime.from(parsed).atZone(ZoneId.systemDefault()).toInstant());
            }
            return Date.from(LocalDate.from(parsed).atStartOfDay(ZoneId.systemDefault()).toInstant());
        }
        catch (DateTimeParseException e)
        {
            ZonedDateTime other = DateTimeHelper.tryParseDatabaseDateTimeString(value.trim());
            if (other != null)
            {
                return Date.from(other.toInstant());
            }
            throw new IllegalArgumentException("Invalid date format: " + value, e);
        }
    }
}
