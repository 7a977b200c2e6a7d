/*
 * Defines one shared, immutable descriptor for each DataType in scalar and array form. Each
 * descriptor pairs the DataType with a Java Class, looked up in TypeMap.DataTypes and turned into
 * an array class when needed, and with a CLR-style type name. getTypeInformation maps a (DataType,
 * isArray) pair to the matching shared instance. Equality and hashing look only at the DataType
 * and the array flag, so the class and name fields never affect comparisons.
 */
package com.telletix.data.util;

import com.telletix.data.InvalidArgumentException;

import java.lang.reflect.Array;

public final class TypeInformation
{
    /**
     * Scalar descriptors. Blob's CLR name is the same text as ByteArray's, but the two stay
     * unequal because their DataType differs.
     */
    public static final TypeInformation Blob = new TypeInformation(DataType.Blob, false, "System.Byte[]");
    public static final TypeInformation Byte = new TypeInformation(DataType.Byte, false, "System.Byte");
    public static final TypeInformation Boolean = new TypeInformation(DataType.Boolean, false, "System.Boolean");
    public static final TypeInformation Char = new TypeInformation(DataType.Char, false, "System.Char");
    public static final TypeInformation DateTime = new TypeInformation(DataType.DateTime, false, "System.DateTime");
    public static final TypeInformation Decimal = new TypeInformation(DataType.Decimal, false, "System.Decimal");
    public static final TypeInformation Double = new TypeInformation(DataType.Double, false, "System.Double");
    public static final TypeInformation Guid = new TypeInformation(DataType.Guid, false, "System.Guid");
    public static final TypeInformation Int16 = new TypeInformation(DataType.Int16, false, "System.Int16");
    public static final TypeInformation Int32 = new TypeInformation(DataType.Int32, false, "System.Int32");
    public static final TypeInformation Int64 = new TypeInformation(DataType.Int64, false, "System.Int64");
    public static final TypeInformation Single = new TypeInformation(DataType.Single, false, "System.Single");
    public static final TypeInformation String = new TypeInformation(DataType.String, false, "System.String");
    public static final TypeInformation Type = new TypeInformation(DataType.Type, false, "System.Type");
    public static final TypeInformation Uri = new TypeInformation(DataType.Uri, false, "System.Uri");
    /**
     * Void has no CLR name, and the constructor gives it no Java class either.
     */
    public static final TypeInformation Void = new TypeInformation(DataType.Void, false, null);
    /**
     * Array descriptors. Each one is equal to its scalar counterpart in everything except the
     * array flag.
     */
    public static final TypeInformation BlobArray = new TypeInformation(DataType.Blob, true, "System.Byte[][]");
    public static final TypeInformation ByteArray = new TypeInformation(DataType.Byte, true, "System.Byte[]");
    public static final TypeInformation BooleanArray = new TypeInformation(DataType.Boolean, true, "System.Boolean[]");
    public static final TypeInformation CharArray = new TypeInformation(DataType.Char, true, "System.Char[]");
    public static final TypeInformation DateTimeArray = new TypeInformation(DataType.DateTime, true, "System.DateTime[]");
    public static final TypeInformation DecimalArray = new TypeInformation(DataType.Decimal, true, "System.Decimal[]");
    public static final TypeInformation DoubleArray = new TypeInformation(DataType.Double, true, "System.Double[]");
    public static final TypeInformation GuidArray = new TypeInformation(DataType.Guid, true, "System.Guid[]");
    public static final TypeInformation Int16Array = new TypeInformation(DataType.Int16, true, "System.Int16[]");
    public static final TypeInformation Int32Array = new TypeInformation(DataType.Int32, true, "System.Int32[]");
    public static final TypeInformation Int64Array = new TypeInformation(DataType.Int64, true, "System.Int64[]");
    public static final TypeInformation SingleArray = new TypeInformation(DataType.Single, true, "System.Single[]");
    public static final TypeInformation StringArray = new TypeInformation(DataType.String, true, "System.String[]");
    public static final TypeInformation TypeArray = new TypeInformation(DataType.Type, true, "System.Type[]");
    public static final TypeInformation UriArray = new TypeInformation(DataType.Uri, true, "System.Uri[]");
    /**
     * Like Void, this gets a null class, because the constructor checks only the DataType and
     * ignores isArray.
     */
    public static final TypeInformation VoidArray = new TypeInformation(DataType.Void, true, null);

    /**
     * This is a separate instance from Void but compares equal to it, since both have
     * DataType.Void and no array flag.
     */
    private static final TypeInformation Default = new TypeInformation(DataType.Void, false, null);

    public static TypeInformation getDefault()
    {
        return Default;
    }

    /**
     * Returns one of the shared constants, so callers may compare results by reference. An
     * unmatched DataType throws InvalidArgumentException, and a null type throws
     * NullPointerException when the switch runs on it.
     */
    public static TypeInformation getTypeInformation(DataType type, boolean isArray)
    {
        if (isArray)
        {
            switch (type)
            {
                case Blob: return BlobArray;
                case Boolean: return BooleanArray;
                case Byte: return ByteArray;
                case Char: return CharArray;
                case DateTime: return DateTimeArray;
                case Decimal: return DecimalArray;
                case Double: return DoubleArray;
                case Guid: return GuidArray;
                case Int16: return Int16Array;
                case Int32: return Int32Array;
                case Int64: return Int64Array;
                // NullTypeArray is declared at the end of the class, but class initialisation is
                // finished before this method can run, so it is already set.
                case Null: return NullTypeArray;
                case Single: return SingleArray;
                case String: return StringArray;
                case Type: return TypeArray;
                case Uri: return UriArray;
                case Void: return VoidArray;
                default:
                    throw new InvalidArgumentException("type");
            }
        }
        else
        {
            switch (type)
            {
                case Blob: return Blob;
                case Boolean: return Boolean;
                case Byte: return Byte;
                case Char: return Char;
                case DateTime: return DateTime;
                case Decimal: return Decimal;
                case Double: return Double;
                case Guid: return Guid;
                case Int16: return Int16;
                case Int32: return Int32;
                case Int64: return Int64;
                case Null: return NullType;
                case Single: return Single;
                case String: return String;
                case Type: return Type;
                case Uri: return Uri;
                case Void: return Void;
            }
            // Reached only when no case above returned, which has the same effect as the array
            // branch's default label.
            throw new InvalidArgumentException("type");
        }
    }

    private final DataType dataType;
    private final boolean isArray;
    /**
     * Stays null for every Void descriptor. Otherwise it holds the mapped element class, or that
     * class's array form when isArray is set.
     */
    private final Class<?> clrType;
    /**
     * The cached display text is worked out once in the constructor. toString() overrides it for
     * Void.
     */
    private final String toString;
    private final String clrTypeName;

    private TypeInformation(DataType type, boolean isArray, final String clrDataType)
    {
        this.dataType = type;
        this.isArray = isArray;

        // Void is skipped, so TypeMap is never asked for a class for it.
        if (type != DataType.Void)
        {
            this.clrType = isArray
                ? makeArrayType(TypeMap.DataTypes.get(type))
                : TypeMap.DataTypes.get(type);
        }
        else
        {
            this.clrType = null;
        }

        // For example, if DataType.Int32 prints as "Int32", then Int32Array stores "Int32[]".
        this.toString = this.dataType.toString() + (isArray ? "[]" : "");
        this.clrTypeName = clrDataType;
    }

    /**
     * Builds a zero-length array just to get its runtime class. For an element class X this gives
     * the class of X[]. A null element type makes Array.newInstance throw NullPointerException.
     */
    private Class<?> makeArrayType(Class<?> elementType)
    {
        return Array.newInstance(elementType, 0).getClass();
    }

    public DataType getDataType()
    {
        return this.dataType;
    }

    public boolean isArray()
    {
        return this.isArray;
    }

    public Class<?> getClrType() {
        return this.clrType;
    }
    
    public String getClrTypeName() {
    	return this.clrTypeName;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof TypeInformation))
        {
            return false;
        }

        // The cast sends the call to the typed overload below instead of calling this method
        // again.
        return this.equals((TypeInformation)obj);
    }

    /**
     * rhs must not be null, because its fields are read directly. A null argument typed as
     * TypeInformation reaches this overload.
     */
    public boolean equals(TypeInformation rhs)
    {
        return this.dataType == rhs.dataType
            && this.isArray == rhs.isArray;
    }

    @Override
    public int hashCode()
    {
        // The scalar and array forms of a type XOR with different constants (449 and 443), so they
        // usually hash apart. The hash still agrees with equals, since it uses only the same two
        // fields.
        return this.dataType.hashCode()
            ^ (this.isArray ? 443 : 449);
    }

    @Override
    public String toString()
    {
        // Both Void and VoidArray print as "Void", so the "Void[]" text cached for VoidArray is
        // never returned.
        return (this.dataType == DataType.Void) ? "Void" : this.toString;
    }

    /**
     * Null descriptors have no CLR name. Their class comes from whatever TypeMap.DataTypes holds
     * for DataType.Null.
     */
    public static final TypeInformation NullType = new TypeInformation(DataType.Null, false, null);
    public static final TypeInformation NullTypeArray = new TypeInformation(DataType.Null, true, null);
}
