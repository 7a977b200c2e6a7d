package com.telletix.data.query;

import com.telletix.data.util.TypeInformation;

import java.util.UUID;

/**
 * A cell-specific representation of a database row.
 */
public interface IToople extends Cloneable
{
	/**
	 * Returns the number of fields in the current tuple.
	 * Note: this method only returns the normal data fields.
	 * Metadata fields should not be included in the returned
	 * value.
	 * Implementers who want to build a loosely-typed object model
	 * don't have to implement this function.
	 * @return The number of fields for the tuple.
	 */
	int getFieldCount();
	
	/**
	 * Returns the name of the field at index "i".
	 * The index base '0' is the first field after the metadata fields. In other words,
	 * a "SELECT name FROM Entity" query produces a tuple with metadata + "name" of index 0.
	 * @param i The index of the field to return the name for.
	 * @return The field name if found. Otherwise, return null.
	 * Implementers who want to build a loosely-typed object model
	 * don't have to implement this function.
	 */
	String getName(int i);
	
	/**
	 * Revert tuple from name to ordinal.
	 * @param name The name to revert to the ordinal.
	 * @return The index in the field list.
	 * Implementers who want to build a loosely-typed object model
	 * don't have to implement this function.
	 */
	int getOrdinal(String name);
	
	/**
	 * Returns the type metadata information for the field at index "i".
	 * The index base '0' is the first field after the metadata fields. In other words,
	 * a "SELECT name FROM Entity" query produces a tuple with metadata + "name" of index 0.
	 * @param i The index of the field to return the name for.
	 * @return The field type information.
	 * Implementers who want to build a loosely-typed object model
	 * don't have to implement this function.
	 */
	TypeInformation getTypeInformation(int i);
	
	/**
	 * Returns the value stored in column i. Note that some column types might return 
	 * null instead of DBNull for unpopulated values.
	 * @param i The index of the field to retrieve the value for.
	 * @return The value inside the field.
	 */
	Object get(int i);
	
	/**
	 * Returns the value stored in column index found from the name.
	 * @param name The name of the field to retrieve value for.
	 * @return The value inside the field.
	 */
	Object get(String name);
	
	/**
	 * Sets the value stored in field i, without performing a deep-copy of the value.
	 * @param i The index of the field to set the value for.
	 * @param value The value to put inside the field. The value can be DBNull.Value.
	 */
	void set(int i, Object value);

	/**
	 * Creates a new IToople instance with the same data as the current one.
	 * @return A new IToople object with the same data.
	 */
	IToople copy();

	/**
	 * Copy values from the tuple referred by "tuple" into the current toople.
	 * This method doesn't make a new instance, doesn't copy metadata and supports 
	 * copying subclassed metadata correctly 
	 * (no changes should be made to the extra fields).
	 * @param tuple The tuple to copy the value from.
	 */
	void copyValuesFrom(IToople tuple);

	/**
	 * This method should reset the values in the Toople to be the default values.
	 */
	void resetValues();

	/**
	 * Retrieve whether position i in the object is equal to DBNull.
	 * @param i The index of the field to retrieve the value for.
	 * @return A flag to indicate whether the object at position i is equal to DBNull.
	 */
	boolean isDBNull(int i);

	/**
	 * Copy the values from the current row into the given array.
	 * @param values The array that will be updated with the current object's values.
	 * @return The number of items actually added to the values array.
	 */
	int getValues(Object[] values);

	/**
	 * Gets the string representation for field i.
	 * @param i The index of the field to retrieve the value for.
	 * @return The value inside the field.
	 */
	String getString(int i);

	/**
	 * Gets the long representation for field i.
	 * @param i The index of the field to retrieve the value for.
	 * @return The value inside the field.
	 */
	long getInt64(int i);

	/**
	 * Gets the int representation for field i.
	 * @param i The index of the field to retrieve the value for.
	 * @return The value inside the field.
	 */
	int getInt32(int i);

	/**
	 * Gets the short representation for field i.
	 * @param i The index of the field to retrieve the value for.
	 * @return The value inside the field.
	 */
	short getInt16(int i);

	/**
	 * Gets the guid representation for field i.
	 * @param i The index of the field to retrieve the value for.
	 * @return The value inside the field.
	 */
	UUID getGuid(int i);

	/**
	 * Gets the float representation for field i.
	 * @param i The index of the field to retrieve the value for.
	 * @return The value inside the field.
	 */
	float getFloat(int i);

	/**
	 * Get the internal type of the object at position i.
	 * @param i The zero-based index of the field to get the type for.
	 * @return The type of the given object.
	 */
	Class<?> getFieldType(int i);

	/**
	 * Gets the double representation for field i.
	 * @param i The index of the field to retrieve the value for.
	 * @return The value inside the field.
	 */
	double getDouble(int i);

	/**
	 * Read a stream of characters from the specified field, starting at location fieldoffset,
	 * into the specified buffer starting at bufferoffset for an array of size length.
	 * @param i The zero-based column ordinal.
	 * @param fieldOffset The index within the field from which to start the read operation.
	 * @param buffer The buffer into which to read the stream of char.
	 * @param bufferOffset The index for buffer to start the read operation.
	 * @param length The ength of data to read.
	 * @return  The actual number of char read.
	 */
	long getChars(int i, long fieldOffset, char buffer[], int bufferOffset, int length);

	/**
	 * Gets the char representation for field i.
	 * @param i The index of the field to retrieve the value for.
	 * @return The value inside the field.
	 */
	char getChar(int i);

	/**
	 * Read a stream of bytes from the specified field, starting at location fieldoffset,
	 * into the specified buffer starting at bufferoffset for an array of size length.
	 * @param i The zero-based column ordinal.
	 * @param fieldOffset The index within the field from which to start the read operation.
	 * @param buffer The buffer into which to read the stream of bytes.
	 * @param bufferOffset The index for buffer to start the read operation.
	 * @param length The length of data to read.
	 * @return The actual number of bytes read.
	 */
	long getBytes(int i, long fieldOffset, byte buffer[], int bufferOffset, int length);

	/**
	 * Gets the byte representation for field i.
	 * @param i The index of the field to retrieve the value for.
	 * @return The value inside the field.
	 */
	byte getByte(int i);

	/**
	 * Gets the boolean representation for field i.
	 * @param i The index of the field to retrieve the value for.
	 * @return The value inside the field.
	 */
	boolean getBoolean(int i);

}
