/*
 * Converts arbitrary values into a requested Java type, mostly for values read from a data
 * provider. changeType checks the target class and hands the value to a to* method for that type.
 * Each to* method then checks the value's runtime type: numbers are narrowed or rounded, strings
 * are parsed, and booleans become 1 or 0. A string converted to an array type is read as XML
 * fragments, and each text node is converted through TypeHelper.changeType. Every member is static
 * and keeps no state, so calls can come in any order.
 */
package com.telletix.data.util;

import com.telletix.data.ArgumentException;
import com.telletix.data.ArgumentNullException;
import com.telletix.data.InvalidOperationException;
import com.telletix.data.query.DBNull;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Instances of the <code>Convert</code> class provide type conversion capabilities.
 */
public final class Convert
{
    /**
     * The locale is ignored; parsing and formatting follow the fixed rules of the overload below.
     */
    public static final Object changeType(Object value, Class<?> targetType, Locale locale)
    {
        return changeType(value, targetType);
    }

    /**
     * The order of checks matters. A null target throws before anything else, even for a null
     * value. A null value yields null, and DBNull.Value is returned unchanged whatever the target
     * is.
     */
    public static final Object changeType(Object value, Class<?> targetType)
    {
        if (targetType == null)
        {
            throw new ArgumentNullException("targetType");
        }

        if (value == null)
        {
            return null;
        }
        if (value == DBNull.Value)
        {
            return value;
        }
        // The match uses the exact runtime class, so an Integer asked for as Integer comes back as
        // the same instance. A subclass of the target falls through to the type-specific branches.
        if (targetType.equals(value.getClass()) || targetType.equals(Object.class))
        {
            return value;
        }
        if (targetType.equals(String.class))
        {
            return value.toString();
        }
        // Each target is matched by both its wrapper class and its primitive class, and the
        // primitive result is boxed on return.
        if (targetType.equals(Byte.class) || targetType.equals(byte.class))
        {
            return toByte(value);
        }
        if (targetType.equals(Short.class) || targetType.equals(short.class))
        {
            return toInt16(value);
        }
        if (targetType.equals(Integer.class) || targetType.equals(int.class))
        {
            return toInt32(value);
        }
        if (targetType.equals(Long.class) || targetType.equals(long.class))
        {
            return toInt64(value);
        }
        if (targetType.equals(Double.class) || targetType.equals(double.class))
        {
            return toDouble(value);
        }
        if (targetType.equals(Float.class) || targetType.equals(float.class))
        {
            return toSingle(value);
        }
        if (targetType.equals(Boolean.class) || targetType.equals(boolean.class))
        {
            return toBoolean(value);
        }
        if (targetType.equals(BigDecimal.class))
        {
            return toDecimal(value);
        }
        if (targetType.equals(Date.class))
        {
            return toDate(value);
        }
        if (targetType.equals(ZonedDateTime.class))
        {
            return toZonedDateTime(value);
        }
        if (targetType.equals(Character.class) || targetType.equals(char.class))
        {
            return toChar(value);
        }
        // This branch comes before the String[] check. A String asked for as String[] is therefore
        // decoded as XML rather than going through toStringArray, and any decoding failure is
        // rethrown with the value and the target in the message.
        if (targetType.isArray() && value.getClass().equals(String.class))
        {
            // Decode propertybag item value.
            try
            {
                return decodePropertyBagItemValue((String) value, targetType);
            }
            catch (Exception e)
            {
                throw new InvalidOperationException(String
                        .format("Cannot convert %s to type %s. Reason : %s", value.toString(), targetType.getName(), e.getMessage()), e);
            }
        }
        // Reached only by non-string values, such as collections or object arrays, that are asked
        // for as String[].
        if (targetType.equals(String[].class))
        {
            return toStringArray(value);
        }

        // Any target not handled above ends here, for example an Integer asked for as int[].
        throw new InvalidOperationException(String.format("Cannot convert %s to type %s", value.toString(), targetType.getName()));
    }

    private static Object decodePropertyBagItemValue(String textValue, Class<?> type) throws ParserConfigurationException, SAXException, IOException, XPathExpressionException
    {
        if (type.isArray())
        {
            // Parse the text nodes of the wrapped XML into array elements of the component type.
            Class<?> underlyingType = type.getComponentType();
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader("<?xml version=\"1.0\" encoding=\"utf-8\"?><param>" + textValue + "</param>"));
            Document doc = builder.parse(is);
            XPathFactory xpathFactory = XPathFactory.newInstance();
            XPath xpath = xpathFactory.newXPath();
            XPathExpression expr = xpath.compile("//*/text()");
            Object result = expr.evaluate(doc, XPathConstants.NODESET);
            NodeList nodes = (NodeList) result;
            // Array.newInstance also builds primitive arrays such as int[], and Array.set unwraps
            // the boxed value returned by TypeHelper into each slot.
            Object list = Array.newInstance(underlyingType, nodes.getLength());
            for (int i = 0; i < nodes.getLength(); i++)
            {
                Array.set(list, i, TypeHelper.changeType(nodes.item(i).getNodeValue(), underlyingType));
            }
            return list;
        }
        // changeType only calls this method with array types, so this return just hands back the
        // original text.
        return textValue;
    }

    /**
     * Checks run in order: any Collection is mapped element by element with toString, a String[]
     * is returned as is, and any other Object[] is mapped with toString. A null element throws
     * NullPointerException, and a primitive array such as int[] is not an Object[], so it reaches
     * the exception.
     */
    public static Object toStringArray(Object value)
    {
        String[] array = null;
        if (value instanceof Collection)
        {
            Collection<?> values = (Collection<?>) value;
            array = new String[values.size()];
            int index = 0;
            for (Object object : values)
            {
                array[index] = object.toString();
                index++;
            }
            return array;
        }
        if (value instanceof String[])
        {
            return value;
        }
        if (value instanceof Object[])
        {
            Object[] obj = (Object[]) value;
            int arrLength = obj.length;
            // An empty object array yields a new zero-length String[] instead of null.
            if (arrLength > 0)
            {
                array = new String[arrLength];
                for (int i = 0; i < arrLength; i++)
                {
                    array[i] = obj[i].toString();
                }
            }
            else
            {
                return new String[0];
            }
            return array;
        }
        else
        {
            throw new InvalidOperationException("Object is not an instance of Collection");
        }
    }

    public static final short toInt16(boolean value)
    {
        return (short) (value ? 1 : 0);
    }

    /**
     * Fractional types are rounded half-even through BigDecimal before narrowing, so 2.5 becomes 2
     * and 3.5 becomes 4. shortValue then keeps the low 16 bits, so 40000.0 becomes -25536.
     */
    public static final short toInt16(Object value)
    {
        if (value instanceof Double || value instanceof Float || value instanceof BigDecimal)
        {
            return toDecimal(value).setScale(0, RoundingMode.HALF_EVEN).shortValue();
        }
        // Other Number types are narrowed with shortValue without rounding.
        if (value instanceof Number)
        {
            return ((Number) value).shortValue();
        }
        if (value instanceof String)
        {
            return toInt16((String) value);
        }
        if (value instanceof Boolean)
        {
            return toInt16(((Boolean) value).booleanValue());
        }
        // Any other type is converted through its toString text.
        return toInt16(value.toString());
    }

    public static final short toInt16(String value)
    {
        if (value == null)
        {
            return 0;
        }
        // Non-numeric or out-of-range text, such as "40000", throws NumberFormatException.
        return Short.parseShort(value);
    }

    public static final int toInt32(boolean value)
    {
        return (value ? 1 : 0);
    }

    /**
     * Unlike toInt16, each fractional type has its own overload, and all of them round half-even
     * before casting to int.
     */
    public static final int toInt32(Object value)
    {
        if (value instanceof Double)
        {
            return toInt32(((Double)value).doubleValue());
        }
        if (value instanceof Float)
        {
            return toInt32(((Float)value).floatValue());
        }
        if (value instanceof BigDecimal)
        {
            return toInt32((BigDecimal)value);
        }
        if (value instanceof Number)
        {
            return ((Number)value).intValue();
        }

        if (value instanceof String)
        {
            return toInt32((String)value);
        }

        if (value instanceof Boolean)
        {
            return toInt32(((Boolean)value).booleanValue());
        }

        return toInt32(value.toString());
    }

    public static final int toInt32(double value)
    {
        // The value is rounded half-even and then cast from double to int, so 2.5 becomes 2, -2.5
        // becomes -2, and 3e10 saturates to Integer.MAX_VALUE. NaN or infinity makes the
        // BigDecimal constructor throw NumberFormatException.
        double res =  new BigDecimal(value).setScale(0, RoundingMode.HALF_EVEN).doubleValue();
        return (int) res;
    }

    public static final int toInt32(float value)
    {
        // The float is widened to its exact binary value before rounding, which cannot change a
        // half-even result to a different whole number.
        double res =  new BigDecimal(value).setScale(0, RoundingMode.HALF_EVEN).doubleValue();
        return (int) res;
    }

    public static final int toInt32(BigDecimal value)
    {
        double res = value.setScale(0, RoundingMode.HALF_EVEN).doubleValue();
        return (int) res;
    }

    public static final int toInt32(String value)
    {
        if (value == null)
        {
            return 0;
        }
        return Integer.parseInt(value);
    }

    public static final long toInt64(boolean value)
    {
        return (value ? 1 : 0);
    }

    public static final long toInt64(Object value)
    {
        if (value instanceof Double || value instanceof Float || value instanceof BigDecimal)
        {
            // Rounding matches toInt16, and longValue keeps the low 64 bits of values beyond the
            // long range.
            return toDecimal(value).setScale(0, RoundingMode.HALF_EVEN).longValue();
        }
        if (value instanceof Number)
        {
            return ((Number)value).longValue();
        }

        if (value instanceof String)
        {
            return toInt64((String)value);
        }

        if (value instanceof Boolean)
        {
            return toInt64(((Boolean)value).booleanValue());
        }

        return toInt64(value.toString());
    }

    public static final long toInt64(String value)
    {
        if (value == null)
        {
            return 0;
        }
        return Long.parseLong(value);
    }

    public static final double toDouble(boolean value)
    {
        return value ? 1 : 0;
    }

    public static final double toDouble(Object value)
    {
        if (value instanceof Number)
        {
            // doubleValue is used for every Number, so a long above 2^53 or a long BigDecimal may
            // lose precision.
            return ((Number)value).doubleValue();
        }
        if (value instanceof String)
        {
            return toDouble((String)value);
        }
        if (value instanceof Boolean)
        {
            return toDouble(((Boolean)value).booleanValue());
        }
        return toDouble(value.toString());
    }

    public static final double toDouble(String value)
    {
        if (value == null)
        {
            return 0;
        }
        return Double.parseDouble(value);
    }

    public static final float toSingle(boolean value)
    {
        return (value ? 1 : 0);
    }

    public static final float toSingle(Object value)
    {
        if (value instanceof Number)
        {
            // floatValue keeps about 7 significant digits, so 16777217 becomes 16777216.
            return ((Number)value).floatValue();
        }
        if (value instanceof String)
        {
            return toSingle((String)value);
        }
        if (value instanceof Boolean)
        {
            return toSingle(((Boolean)value).booleanValue());
        }
        return toSingle(value.toString());
    }

    public static final float toSingle(String value)
    {
        if (value == null)
        {
            return 0.0F;
        }
        return Float.parseFloat(value);
    }

    public static final byte toByte(boolean value)
    {
        return (byte) (value ? 1 : 0);
    }

    public static final byte toByte(Object value)
    {
        if (value instanceof Double || value instanceof Float || value instanceof BigDecimal)
        {
            // After half-even rounding, byteValue keeps the low 8 bits, so 200 becomes -56 and 2.5
            // becomes 2.
            return toDecimal(value).setScale(0, RoundingMode.HALF_EVEN).byteValue();
        }
        if (value instanceof Number)
        {
            return ((Number)value).byteValue();
        }
        if (value instanceof String)
        {
            return toByte((String)value);
        }
        if (value instanceof Boolean)
        {
            return toByte(((Boolean)value).booleanValue());
        }
        return toByte(value.toString());
    }

    public static final byte toByte(String value)
    {
        if (value == null)
        {
            return 0;
        }
        return Byte.parseByte(value);
    }

    public static final boolean toBoolean(boolean value)
    {
        return value;
    }

    public static final boolean toBoolean(Boolean value)
    {
        return value.booleanValue();
    }

    public static final boolean toBoolean(Object value)
    {
        if (value instanceof Number)
        {
            // The number is truncated to a long first, so 0.5 becomes 0 and converts to false.
            return ((Number)value).longValue() != 0;
        }
        if (value instanceof String)
        {
            return toBoolean((String)value);
        }
        if (value instanceof Boolean)
        {
            return toBoolean((Boolean)value);
        }
        return toBoolean(value.toString());
    }

    public static final boolean toBoolean(String value)
    {
        if (value == null)
        {
            return false;
        }
        // parseBoolean returns true only for "true" in any letter case, so "1" and "yes" both give
        // false.
        return Boolean.parseBoolean(value);
    }

    /**
     * A Byte also takes the Number branch. Any value other than a Character, Number or String goes
     * through its toString text, which must be exactly one character long.
     */
    public static final Character toChar(Object value)
    {
        if (value instanceof Character)
        {
            return toChar((Character)value);
        }
        if (value instanceof Number)
        {
            return toChar((Number)value);
        }
        if (value instanceof String)
        {
            return toChar((String)value);
        }
        return toChar(value.toString());
    }

    public static final Character toChar(Byte value)
    {
        return (char) value.byteValue();
    }

    public static final Character toChar(Character value)
    {
        return value;
    }

    public static final Character toChar(Number value)
    {
        // The int value is cast to a 16-bit code unit, so 65 becomes 'A' and 65601 also becomes
        // 'A'.
        return (char) value.intValue();
    }

    public static final Character toChar(String value)
    {
        if (value.length() != 1)
        {
            throw new ArgumentException("String has to be exactly one character long.");
        }
        return value.charAt(0);
    }

    /**
     * The explicit casts pick the boxed overloads below. A type not listed, such as BigInteger,
     * goes through its toString text.
     */
    public static final BigDecimal toDecimal(Object value)
    {
        if (value instanceof Byte)
        {
            return toDecimal((Byte) value);
        }
        if (value instanceof Short)
        {
            return toDecimal((Short) value);
        }
        if (value instanceof Integer)
        {
            return toDecimal((Integer)value);
        }
        if (value instanceof Long)
        {
            return toDecimal((Long)value);
        }
        if (value instanceof Double)
        {
            return toDecimal((Double)value);
        }
        if (value instanceof Float)
        {
            return toDecimal((Float)value);
        }

        if (value instanceof String)
        {
            return toDecimal((String)value);
        }

        if (value instanceof BigDecimal)
        {
            return toDecimal((BigDecimal)value);
        }

        if (value instanceof Boolean)
        {
            return toDecimal((Boolean)value);
        }

        return toDecimal(value.toString());
    }

    public static final BigDecimal toDecimal(Byte value)
    {
        return BigDecimal.valueOf(value.byteValue());
    }

    public static final BigDecimal toDecimal(Short value)
    {
        return BigDecimal.valueOf(value.shortValue());
    }

    public static final BigDecimal toDecimal(Integer value)
    {
        return BigDecimal.valueOf(value.intValue());
    }

    public static final BigDecimal toDecimal(Long value)
    {
        return BigDecimal.valueOf(value.longValue());
    }

    public static final BigDecimal toDecimal(Double value)
    {
        // valueOf(double) uses the shortest decimal text for the double, so 0.1 becomes exactly
        // 0.1.
        return BigDecimal.valueOf(value.doubleValue());
    }

    public static final BigDecimal toDecimal(Float value)
    {
        // The float is widened to a double first, so 0.1f becomes 0.10000000149011612.
        return BigDecimal.valueOf(value.floatValue());
    }

    public static final BigDecimal toDecimal(BigDecimal value)
    {
        return value;
    }

    public static final BigDecimal toDecimal(String value)
    {
        if (value == null)
        {
            return BigDecimal.ZERO;
        }
        // Text that is not a valid decimal number throws NumberFormatException.
        return new BigDecimal(value);
    }

    public static final BigDecimal toDecimal(Boolean value)
    {
        return (value ? BigDecimal.ONE : BigDecimal.ZERO);
    }

    public static final Date toDate(Object value)
    {
        // Any Date subclass, including java.sql.Timestamp, is returned as is. Every other value is
        // parsed from its text by DateParser.
        if (value instanceof Date)
        {
            return (Date)value;
        }
        return DateParser.parse(value.toString());
    }

    public static final ZonedDateTime toZonedDateTime(Object value)
    {
        if (value instanceof ZonedDateTime)
        {
            return (ZonedDateTime) value;
        }
        if (value instanceof Timestamp)
        {
            // A Timestamp is read as an instant and placed in the JVM's default time zone, so the
            // result depends on the host setting.
            return ((Timestamp) value).toInstant().atZone(ZoneId.systemDefault());
        }
        // Any other value, including a java.util.Date, is handed to DateTimeHelper as its toString
        // text.
        return DateTimeHelper.tryParseDatabaseDateTimeString(value.toString());
    }

}
