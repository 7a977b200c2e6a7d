/*
 * Maps each DataType constant to the Java class that represents its values, filled once by the
 * instance initializer of an anonymous HashMap subclass.
 */
package com.telletix.data.util;

import java.math.BigDecimal;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class TypeMap {

    public static Map<DataType, Class<?>> DataTypes = new HashMap<DataType, Class<?>>() {
        {
            put(DataType.Blob, Byte[].class);
            put(DataType.Boolean, Boolean.class);
            put(DataType.Byte, Byte.class);
            // Char, Int16, Int32, Int64 and Single map to primitive class literals, so a lookup
            // for Int32 returns int.class, not Integer.class. Type, Uri and String all map to
            // String.class.
            put(DataType.Char, char.class);
            put(DataType.DateTime, ZonedDateTime.class);
            put(DataType.Decimal, BigDecimal.class);
            put(DataType.Double, Double.class);
            put(DataType.Guid, UUID.class);
            put(DataType.Int16, short.class);
            put(DataType.Int32, int.class);
            put(DataType.Int64, long.class);
            put(DataType.Single, float.class);
            put(DataType.String, String.class);
            put(DataType.Type, String.class);
            put(DataType.Uri, String.class);
            put(DataType.Null, Object.class);
        }
    };

}
