package com.telletix.data.util;

import com.telletix.data.DataTypeException;
import com.telletix.data.InvalidArgumentException;
import com.telletix.data.ParserException;
import com.telletix.data.query.DBNull;
import com.telletix.data.swql.ValueType;

import java.math.BigDecimal;
import java.net.URI;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.UUID;

/**
 * Class to handle data type conversions between the SQL data types (see {@link com.telletix.data.util.DataType}) and CLR (Runtime) data types
 */
public final class TypeHelper
{
    // Precedence of data types used when our data type mapper needs to decide whether DataType conversion on
    // an operand is supported and what data type to convert the other operand to.
    // Adapted from the DataType conversion hierarchy (from lowest precedence to highest):
    // 1. guid
    // 2. char
    // 3. string
    // 4. bool
    // 5. byte
    // 6. int16
    // 7. int32
    // 8. int64
    // 9. double
    // 10. single
    // 11. DateTime
    //
    // Every referenced data type must have precedence.
    // The higher precedence data type will be compared against operands of the types declared as having lower precedence; these can be implicitely converted to the higher precedence type.
    private static HashMap<TypeInformation, TypePrecedence> typePrecedence = new HashMap<TypeInformation, TypePrecedence>();

    private static HashMap<String, TypeInformation> dataTypeNames = new HashMap<String, TypeInformation>()
    {
        private static final long serialVersionUID = 1L;

        {
            put("boolean", TypeInformation.Boolean);
            put("System.Boolean", TypeInformation.Boolean);

            put("byte", TypeInformation.Byte);
            put("System.Byte", TypeInformation.Byte);

            put("int", TypeInformation.Int32);
            put("System.Int32", TypeInformation.Int32);

            put("short", TypeInformation.Int16);
            put("smallint", TypeInformation.Int16);
            put("System.Int16", TypeInformation.Int16);

            put("long", TypeInformation.Int64);
            put("System.Int64", TypeInformation.Int64);

            put("string", TypeInformation.String);
            put("varchar", TypeInformation.String);
            put("nvarchar", TypeInformation.String);
            put("System.String", TypeInformation.String);

            put("float", TypeInformation.Single);
            put("System.Single", TypeInformation.Single);

            put("double", TypeInformation.Double);
            put("System.Double", TypeInformation.Double);

            put("datetime", TypeInformation.DateTime);
            put("System.DateTime", TypeInformation.DateTime);

            put("decimal", TypeInformation.Decimal);
            put("System.Decimal", TypeInformation.Decimal);

            put("char", TypeInformation.Char);
            put("System.Char", TypeInformation.Char);

            put("type", TypeInformation.Type);
            put("System.Type", TypeInformation.Type);

            put("blob", TypeInformation.Blob);
            put("System.Binary", TypeInformation.Blob);

            put("guid", TypeInformation.Guid);
            put("System.Guid", TypeInformation.Guid);

            put("uri", TypeInformation.Uri);
            put("System.Uri", TypeInformation.Uri);

            put("boolean[]", TypeInformation.BooleanArray);
            put("System.Boolean[]", TypeInformation.BooleanArray);

            put("byte[]", TypeInformation.ByteArray);
            put("System.Byte[]", TypeInformation.ByteArray);

            put("int[]", TypeInformation.Int32Array);
            put("System.Int32[]", TypeInformation.Int32Array);

            put("short[]", TypeInformation.Int16Array);
            put("smallint[]", TypeInformation.Int16Array);
            put("System.Int16[]", TypeInformation.Int16Array);

            put("long[]", TypeInformation.Int64Array);
            put("System.Int64[]", TypeInformation.Int64Array);

            put("string[]", TypeInformation.StringArray);
            put("varchar[]", TypeInformation.StringArray);
            put("nvarchar[]", TypeInformation.StringArray);
            put("System.String[]", TypeInformation.StringArray);

            put("float[]", TypeInformation.SingleArray);
            put("System.Single[]", TypeInformation.SingleArray);

            put("double[]", TypeInformation.DoubleArray);
            put("System.Double[]", TypeInformation.DoubleArray);

            put("datetime[]", TypeInformation.DateTimeArray);
            put("System.DateTime[]", TypeInformation.DateTimeArray);

            put("decimal[]", TypeInformation.DecimalArray);
            put("System.Decimal[]", TypeInformation.DecimalArray);

            put("char[]", TypeInformation.CharArray);
            put("System.Char[]", TypeInformation.CharArray);

            put("type[]", TypeInformation.TypeArray);
            put("System.Type[]", TypeInformation.TypeArray);

            put("blob[]", TypeInformation.BlobArray);
            put("System.Binary[]", TypeInformation.BlobArray);

            put("guid[]", TypeInformation.GuidArray);
            put("System.Guid[]", TypeInformation.GuidArray);

            put("uri[]", TypeInformation.UriArray);
            put("System.Uri[]", TypeInformation.UriArray);
        }
    };

    private static HashMap<Class<?>, TypeInformation> clrTypes = new HashMap<Class<?>, TypeInformation>()
    {
        private static final long serialVersionUID = 1L;

        {
            put(boolean.class, TypeInformation.Boolean);
            put(Boolean.class, TypeInformation.Boolean);
            put(byte.class, TypeInformation.Byte);
            put(Byte.class, TypeInformation.Byte);
            put(int.class, TypeInformation.Int32);
            put(Integer.class, TypeInformation.Int32);
            put(short.class, TypeInformation.Int16);
            put(Short.class, TypeInformation.Int16);
            put(long.class, TypeInformation.Int64);
            put(Long.class, TypeInformation.Int64);
            put(String.class, TypeInformation.String);
            put(double.class, TypeInformation.Double);
            put(Double.class, TypeInformation.Double);
            put(float.class, TypeInformation.Single);
            put(ZonedDateTime.class, TypeInformation.DateTime);
            put(char.class, TypeInformation.Char);
            put(Class.class, TypeInformation.Type);
            put(byte[].class, TypeInformation.Blob);
            put(UUID.class, TypeInformation.Guid);
            put(URI.class, TypeInformation.Uri);
        }
    };

    private static HashMap<TypeInformation, TypeInformation> scalarTypeForArrayType = new HashMap<TypeInformation, TypeInformation>()
    {
        private static final long serialVersionUID = 1L;

        {
            put(TypeInformation.BlobArray, TypeInformation.Blob);
            put(TypeInformation.ByteArray, TypeInformation.Byte);
            put(TypeInformation.BooleanArray, TypeInformation.Boolean);
            put(TypeInformation.CharArray, TypeInformation.Char);
            put(TypeInformation.DateTimeArray, TypeInformation.DateTime);
            put(TypeInformation.DecimalArray, TypeInformation.Decimal);
            put(TypeInformation.DoubleArray, TypeInformation.Double);
            put(TypeInformation.GuidArray, TypeInformation.Guid);
            put(TypeInformation.Int16Array, TypeInformation.Int16);
            put(TypeInformation.Int32Array, TypeInformation.Int32);
            put(TypeInformation.Int64Array, TypeInformation.Int64);
            put(TypeInformation.SingleArray, TypeInformation.Single);
            put(TypeInformation.StringArray, TypeInformation.String);
            put(TypeInformation.TypeArray, TypeInformation.Type);
            put(TypeInformation.UriArray, TypeInformation.Uri);
            put(TypeInformation.VoidArray, TypeInformation.Void);
        }
    };

    static
    {
        //#region Precedence
        // -----
        // A 'phantom' data type only used as a pairing against other data types
        typePrecedence.put(TypeInformation.Void, new TypePrecedence(TypeInformation.Void, -10));

        // Unknown data type. Can be implicitely converted to any other data type
        typePrecedence.put(TypeInformation.NullType, new TypePrecedence(TypeInformation.NullType, 0));

        // -----
        // Specialized types
        typePrecedence.put(TypeInformation.Blob, new TypePrecedence(TypeInformation.Blob, 0));

        // Guid cannot be implicitely converted to the listed types
        typePrecedence.put(
            TypeInformation.Guid,
            new TypePrecedence(
                TypeInformation.Guid,
                2,
                TypeInformation.DateTime,
                TypeInformation.Char,
                TypeInformation.Boolean,
                TypeInformation.Byte,
                TypeInformation.Decimal,
                TypeInformation.Double,
                TypeInformation.Int16,
                TypeInformation.Int32,
                TypeInformation.Int64,
                TypeInformation.Single,
                TypeInformation.Type));

        // -----
        // Primitive types
        typePrecedence.put(TypeInformation.Char, new TypePrecedence(TypeInformation.Char, 5));
        typePrecedence.put(TypeInformation.String, new TypePrecedence(TypeInformation.String, 10));
        typePrecedence.put(TypeInformation.Boolean, new TypePrecedence(TypeInformation.Boolean, 20));
        typePrecedence.put(TypeInformation.Byte, new TypePrecedence(TypeInformation.Byte, 30));
        typePrecedence.put(TypeInformation.Int16, new TypePrecedence(TypeInformation.Int16, 40));
        typePrecedence.put(TypeInformation.Int32, new TypePrecedence(TypeInformation.Int32, 50));
        typePrecedence.put(TypeInformation.Int64, new TypePrecedence(TypeInformation.Int64, 60));
        typePrecedence.put(TypeInformation.Decimal, new TypePrecedence(TypeInformation.Decimal, 70));
        typePrecedence.put(TypeInformation.Double, new TypePrecedence(TypeInformation.Double, 80));
        typePrecedence.put(TypeInformation.Single, new TypePrecedence(TypeInformation.Single, 90));

        // -----
        // DateTime is the next type in the list; it is compatible to anything numeric
        typePrecedence.put(
            TypeInformation.DateTime,
            new TypePrecedence(
                TypeInformation.DateTime,
                100,
                TypeInformation.Blob,
                TypeInformation.Decimal,
                TypeInformation.Single,
                TypeInformation.Double,
                TypeInformation.Byte,
                TypeInformation.Int16,
                TypeInformation.Int32,
                TypeInformation.Int64,
                TypeInformation.Boolean));

        // -----
        // Type is a string wrapper
        typePrecedence.put(TypeInformation.Type, new TypePrecedence(TypeInformation.Type, 110));

        // -----
        // Swis uri is a string wrapper
        typePrecedence.put(TypeInformation.Uri, new TypePrecedence(TypeInformation.Uri, 120));

        // -----
        // Array types
        typePrecedence.put(TypeInformation.StringArray, new TypePrecedence(TypeInformation.StringArray, 130));
    }
    //#endregion

    /**
     * Gets the narrowest common data type that both input type arguments can be converted to if such
     * exists; performs an implicit data type conversion.
     *
     * @param lhsType the data type
     * @param rhsType the data type
     *
     * @return the narrowest common data type that both input type arguments can be converted to if such
     * exists;
     */
    public static TypeInformation getCompatibleType(final TypeInformation lhsType, final TypeInformation rhsType)
    {
        // same type - we can just return the same type
        if (lhsType == rhsType)
        {
            return lhsType;
        }

        final TypePrecedence lhsPrecedence = typePrecedence.get(lhsType);
        final TypePrecedence rhsPrecedence = typePrecedence.get(rhsType);

        if (lhsPrecedence.getPrecedence() > rhsPrecedence.getPrecedence())
        {
            if (rhsPrecedence.canImplicitlyConvertTo(lhsPrecedence.getDataType()))
            {
                return lhsPrecedence.getDataType();
            }

            throw new RuntimeException(String.format(
                "Cannot implicitely convert from data type %s to data type %s",
                rhsPrecedence.getDataType().toString(),
                lhsPrecedence.getDataType().toString()));

        }

        if (lhsPrecedence.canImplicitlyConvertTo(rhsPrecedence.getDataType()))
        {
            return rhsPrecedence.getDataType();
        }

        throw new RuntimeException(String.format(
            "Cannot implicitely convert from data type %s to data type %s",
            lhsPrecedence.getDataType().toString(),
            rhsPrecedence.getDataType().toString()));

    }

    /**
     * Gets the delegate that casts and compares two objects of given data type. Array types are not supported.
     *
     * @param dataType Data type that need to be compared.
     *
     * @return the delegate that casts and compares two objects of given data type.
     */
    public static Comparator<?> getTypeComparer(TypeInformation dataType)
    {
        if (dataType.isArray())
        {
            throw new RuntimeException("Comparison of array types is not supported.");
        }

        switch (dataType.getDataType())
        {
            case Blob:

                return DefaultComparator.getDefaultComparator(Byte[].class);

            case Boolean:

                return DefaultComparator.getDefaultComparator(Boolean.class);

            case Byte:

                return DefaultComparator.getDefaultComparator(Byte.class);

            case Char:

                return DefaultComparator.getDefaultComparator(Character.class);

            case DateTime:

                return DefaultComparator.getDefaultComparator(ZonedDateTime.class);

            case Decimal:

                return DefaultComparator.getDefaultComparator(BigDecimal.class);

            case Double:

                return DefaultComparator.getDefaultComparator(Double.class);

            case Guid:

                return DefaultComparator.getDefaultComparator(UUID.class);

            case Int16:

                return DefaultComparator.getDefaultComparator(Short.class);

            case Int32:

                return DefaultComparator.getDefaultComparator(Integer.class);

            case Int64:

                return DefaultComparator.getDefaultComparator(Long.class);

            case Single:

                return DefaultComparator.getDefaultComparator(Float.class);

            case String:

                return new StringIgnoreCaseComparator();

            case Type:

                return DefaultComparator.getDefaultComparator(String.class);

            case Uri:

                return SwisUri.getUriStringComparer();

            case Null:

                return DefaultObjectComparator.Instance;

            default:

                throw new RuntimeException(String.format("Cannot get converter for unsupported DataType %s", dataType.toString()));
        }
    }

    /**
     * Gets the CLR data type for given data type.
     *
     * @param dataType data type.
     *
     * @return the CLR data type for given data type.
     */
    public static Class<?> getType(TypeInformation dataType)
    {
        if (dataType.isArray())
        {
            return getArrayType(dataType.getDataType());
        }

        return getScalarType(dataType.getDataType());
    }

    /**
     * Gets the data type information for given CLR data type.
     *
     * @param type CLR data type.
     *
     * @return the data type information for given CLR data type.
     */
    public static TypeInformation getTypeInformation(Class<?> type)
    {
        if (type.isArray())
        {
            TypeInformation scalarType = getTypeInformation(type.getComponentType());
            return TypeInformation.getTypeInformation(scalarType.getDataType(), true);
        }
        if (type.equals(ArrayList.class))
        {
            TypeInformation scalarType = getTypeInformation(String.class);
            return TypeInformation.getTypeInformation(scalarType.getDataType(), true);
        }
            
        TypeInformation typeInformation = clrTypes.get(type);
        if (typeInformation == null)
        {
            throw new RuntimeException("TypeInformation is not available for CLR type " + type);
        }
        return typeInformation;
    }
    
    /**
     * Gets the data type information for given value type
     *
     * @param type literal value type
     *
     * @return the TypeInformation
     */
    public static TypeInformation getTypeInformation(ValueType type)
    {
        switch (type)
        {
            case String:
                return TypeInformation.String;
            case Int:
                return TypeInformation.Int32;
            case Double:
                return TypeInformation.Double;
            case Float:
                return TypeInformation.Single;
            case Long:
                return TypeInformation.Int64;
            case Boolean:
                return TypeInformation.Boolean;
            case NULL:
                return TypeInformation.NullType;
            case Identifier:
                return TypeInformation.Void;
            case DateTime:
                return TypeInformation.DateTime;   
            default:
                throw new ParserException(String.format("Unsupported literal type [%s]", type.toString())); 
        }
    }
    
    public static TypeInformation getScalarTypeInformation(TypeInformation arrayType)
    {
        if (!arrayType.isArray())
        {
            throw new InvalidArgumentException(String.format("%s is not an array type.", arrayType));
        }
        
        return scalarTypeForArrayType.get(arrayType);
    }
    
    /**
     * Gets the type for given data type.
     *
     * @param dataType data type.
     *
     * @return the CLR data type for given data type.
     */
    private static Class<?> getScalarType(DataType dataType)
    {
        switch (dataType)
        {
            case Blob:

                return byte[].class;

            case Boolean:

                return boolean.class;

            case Byte:

                return byte.class;

            case Char:

                return char.class;

            case DateTime:

                return ZonedDateTime.class;

            case Decimal:

                return BigDecimal.class;

            case Double:

                return double.class;

            case Guid:

                return UUID.class;

            case Int16:

                return short.class;

            case Int32:

                return int.class;

            case Int64:

                return long.class;

            case Single:

                return float.class;

            case String:

                return String.class;

            case Type:

                return String.class;

            case Uri:

                return String.class;

            case Null:

                return Object.class;

            default:

                throw new RuntimeException(String.format("Unsupported data type %s", dataType.toString()));
        }
    }

    /**
     * Gets the array type for given data type.
     *
     * @param dataType data type.
     *
     * @return the array type for given data type.
     */
    private static Class<?> getArrayType(DataType dataType)
    {
        switch (dataType)
        {
            case Blob:

                return byte[].class;

            case Boolean:

                return boolean[].class;

            case Byte:

                return byte[].class;

            case Char:

                return char[].class;

            case DateTime:

                return ZonedDateTime[].class;

            case Double:

                return double[].class;

            case Guid:

                return UUID[].class;

            case Int16:

                return short[].class;

            case Int32:

                return int[].class;

            case Int64:

                return long[].class;

            case Single:

                return float[].class;

            case String:

                return String[].class;

            case Type:

                return String[].class;

            case Uri:

                return String[].class;

            case Null:

                return Object[].class;

            default:

                throw new RuntimeException(String.format("Unsupported data type %s", dataType.toString()));
        }
    }

    /**
     * Gets data type for given data type name.
     *
     * @param typeName name of the data type
     *
     * @return data type for given data type name.
     */
    public static TypeInformation getDataType(String typeName)
    {
        TypeInformation dataType = dataTypeNames.get(typeName);

        if (dataType == null)
        {
            throw new DataTypeException(String.format("Data type %s not found", typeName));
        }

        return dataType;
    }

    /**
     * Holds the precedence and the set of explicit data type conversions
     */
    private static class TypePrecedence
    {
        private TypeInformation type;
        private int precedence;
        private HashSet<TypeInformation> explicitConversions = new HashSet<TypeInformation>();

        public TypePrecedence(TypeInformation type, int precedence, TypeInformation... explicitConversionsTo)
        {
            this.type = type;
            this.precedence = precedence;

            for (TypeInformation explicitConversion : explicitConversionsTo)
            {
                explicitConversions.add(explicitConversion);
            }
        }

        public TypeInformation getDataType()
        {
            return type;
        }

        public int getPrecedence()
        {
            return precedence;
        }

        public boolean canImplicitlyConvertTo(TypeInformation to)
        {
            return !explicitConversions.contains(to);
        }
    }

    /**
     * Returns a value indicating whether a given type name is known type reference.
     * Guards call to HashMap.ContainsKey
     * @param typeName name of the data type
     * @return true if the type name is known
     */
    public static boolean isKnownType(String typeName) 
    {
    	ArgumentCheck.notNull(typeName, "typeName");
    	return dataTypeNames.containsKey(typeName);
    }
    
    /// <summary>
    /// Converts value to the CLR type of given TypeInformation
    /// </summary>
    /// <param name="value">The value to convert</param>
    /// <param name="targetType">Type to which this value should be converted</param>
    /// <returns>Converted value</returns>
    public static Object changeType(Object value, TypeInformation targetType)
    {
        return changeType(value, getType(targetType));
    }
    
    /// <summary>
    /// Converts value to specific type
    /// </summary>
    /// <param name="value">The value to convert</param>
    /// <param name="targetType">Type to which this value should be converted</param>
    /// <returns>Converted value</returns>
    public static Object changeType(Object value, Class<?> targetType)
    {
        if (targetType.equals(UUID.class))
        {
            if (value == null || value == DBNull.Value)
            {
                return value;
            }

            return UUID.fromString(value.toString());
        }

        // Locale-independent conversion
        return Convert.changeType(value, targetType, Locale.ROOT);
    }
}
