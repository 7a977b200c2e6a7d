package com.telletix.data.util;

/**
 * Defines the database independent data types used to determine
 * optimal database type to store corresponding property.
 */
public enum DataType
{

    /**
     * Data represents a binary large object.
     */
    Blob,
    /**
     * Data represents a boolean value.
     */
    Boolean,

    /**
     * Data represents a signed byte value.
     */
    Byte,

    /**
     * Data represents a single Unicode character.
     */
    Char,

    /**
     * Data represents a particular moment in time.
     */
    DateTime,

    /**
     * Data represents a binary coded decimal value.
     */
    Decimal,

    /**
     * Data represents a double floating point value.
     */
    Double,

    /**
     * Data represents a Guid value.
     */
    Guid,

    /**
     * Data represents a signed word value.
     */
    Int16,

    /**
     * Data represents a double word value.
     */
    Int32,

    /**
     * Data represents a quad word value.
     */
    Int64,

    /**
     * Data represents a single floating point value.
     */
    Single,

    /**
     * Data represents a Unicode string.
     */
    String,

    /**
     * Data represents a type.
     */
    Type,

    /**
     * Data represents Uri.
     */
    Uri,

    /**
     * Data represents null result.
     */
    Void,

    /**
     * Data represents null value.
     */
    Null
}
