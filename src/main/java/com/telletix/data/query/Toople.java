package com.telletix.data.query;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.util.IterableUtils;
import com.telletix.data.util.TypeInformation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.NotImplementedException;

/**
 * Represents a row of data, with metadata to describe the fields inside the row.
 */
public class Toople implements IToople {
	protected final FieldMetadata[] metadata;
	private final Object[] values;
	private final Map<String, FieldMetadata> metaDictionary;

	/**
	 * Initializes a new instance of the Toople class.
	 * @param metadata The metadata for the toople.
	 */
	public Toople(Iterable<FieldMetadata> metadata) {
		if(metadata == null) {
			throw new ArgumentNullException("metadata");
		}

		// The iterable is copied into a new array, unlike the array constructor.
		this.metadata = IterableUtils.toArray(metadata, FieldMetadata.class);
		this.values = new Object[this.metadata.length];

		// Create lookup dictionary.
		metaDictionary = new HashMap<String, FieldMetadata>();
		for (int i = 0; i < this.metadata.length; i++) {
			metaDictionary.put(this.metadata[i].getName(), this.metadata[i]);
		}
	}

	/**
	 * Initializes a new instance of the Toople class.
	 * @param metadata The metadata for the toople.
	 */
	public Toople(FieldMetadata[] metadata) {
		if(metadata == null) {
			throw new ArgumentNullException("metadata");
		}

		// The caller's array is kept as is, not copied, so later changes to it show through in
		// this tuple.
		this.metadata = metadata;
		this.values = new Object[this.metadata.length];

		// Create lookup dictionary.
		metaDictionary = new HashMap<String, FieldMetadata>();
		for (int i = 0; i < this.metadata.length; i++) {
			metaDictionary.put(this.metadata[i].getName(), this.metadata[i]);
		}
	}

	/**
	 * Initializes a new instance of the Toople class using the
	 * same metadata as the passed toople and a copy of its values.
	 * @param toople The toople with the metadata used to construct
	 * this object.
	 */
	public Toople(Toople toople) {
		// Only the value array is cloned, and shallowly: element objects, metadata and the lookup
		// map are shared with the source tuple.
		this.values = ArrayUtils.clone(toople.values);
		this.metadata = toople.metadata;
		this.metaDictionary = toople.metaDictionary;
	}

	/**
	 * Copy values from the tuple referred by "tuple" into the current toople.
	 * This method doesn't make a new instance, doesn't copy metadata and supports 
	 * copying subclassed metadata correctly (i.e. we shouldn't make any changes to the extra fields)
	 * @param tuple The tuple to copy the value from.
	 */
	@Override
	public void copyValuesFrom(IToople tuple) {
		if(tuple == null) {
			throw new ArgumentNullException("tuple");
		}
		// Both tuples must have the same field count. Values are copied by index, and names are
		// not matched.
		if(tuple.getFieldCount() != this.values.length) {
			throw new IllegalArgumentException("Tuple data size does not match existing tuple");
		}

		for (int i = 0; i < values.length; i++) {
			set(i, tuple.get(i));
		}
	}

	@Override
	public int getFieldCount() {
		return this.values.length;
	}

	/* (non-Javadoc)
	 * @see com.telletix.data.query.IToople#getBoolean(int)
	 */
	@Override
	public boolean getBoolean(int i) {
		// A null value throws NullPointerException when unboxed.
		return (Boolean) this.get(i);
	}

	/* (non-Javadoc)
	 * @see com.telletix.data.query.IToople#getByte(int)
	 */
	@Override
	public byte getByte(int i) {
		// Narrowing follows Number.byteValue, so 300 yields 44. A null value throws
		// NullPointerException, and DBNull throws ClassCastException.
		Number num = (Number) this.get(i);
		return num.byteValue();
	}

	/* (non-Javadoc)
	 * @see com.telletix.data.query.IToople#getBytes(int, long, byte[], int, int)
	 */
	@Override
	public long getBytes(int i, long fieldOffset, byte[] buffer, int bufferoffset, int length) {
		throw new NotImplementedException("The method or operation is not implemented.");
	}

	/* (non-Javadoc)
	 * @see com.telletix.data.query.IToople#getChar(int)
	 */
	@Override
	public char getChar(int i) {
		return (Character) this.get(i);
	}

	/* (non-Javadoc)
	 * @see com.telletix.data.query.IToople#getChars(int, long, char[], int, int)
	 */
	@Override
	public long getChars(int i, long fieldoffset, char[] buffer, int bufferoffset, int length) {
		throw new NotImplementedException("The method or operation is not implemented.");
	}

	/* (non-Javadoc)
	 * @see com.telletix.data.query.IToople#getDouble(int)
	 */
	@Override
	public double getDouble(int i) {
		Number num = (Number) this.get(i);
		return num.doubleValue();
	}

	/* (non-Javadoc)
	 * @see com.telletix.data.query.IToople#getFieldType(int)
	 */
	@Override
	public Class<?> getFieldType(int i) {
		return this.metadata[i].getFieldType().getClrType();
	}

	/* (non-Javadoc)
	 * @see com.telletix.data.query.IToople#getTypeInformation(int)
	 */
	@Override
	public TypeInformation getTypeInformation(int i) {
		return this.metadata[i].getFieldType();
	}

	/* (non-Javadoc)
	 * @see com.telletix.data.query.IToople#getFloat(int)
	 */
	@Override
	public float getFloat(int i) {
		Number num = (Number) this.get(i);
		return num.floatValue();
	}

	/* (non-Javadoc)
	 * @see com.telletix.data.query.IToople#getGuid(int)
	 */
	@Override
	public UUID getGuid(int i) {
		return (UUID) this.get(i);
	}

	/* (non-Javadoc)
	 * @see com.telletix.data.query.IToople#getInt16(int)
	 */
	@Override
	public short getInt16(int i) {
		Number num = (Number) this.get(i);
		return num.shortValue();
	}

	/* (non-Javadoc)
	 * @see com.telletix.data.query.IToople#getInt32(int)
	 */
	@Override
	public int getInt32(int i) {
		Number num = (Number) this.get(i);
		return num.intValue();
	}

	/* (non-Javadoc)
	 * @see com.telletix.data.query.IToople#getInt64(int)
	 */
	@Override
	public long getInt64(int i) {
		Number num = (Number) this.get(i);
		return num.longValue();
	}

	/* (non-Javadoc)
	 * @see com.telletix.data.query.IToople#getName(int)
	 */
	@Override
	public String getName(int i) {
		return this.metadata[i].getName();
	}

	/* (non-Javadoc)
	 * @see com.telletix.data.query.IToople#getOrdinal(java.lang.String)
	 */
	@Override
	public int getOrdinal(String name) {
		if(name == null) {
			throw new IllegalArgumentException("name");
		}

		FieldMetadata fieldMetadata;
		if(null!=(fieldMetadata = metaDictionary.get(name))) {
			// The ordinal comes from the field's metadata, not from its position in the array, so
			// get(name) only reads the right slot when each field's ordinal equals its index. With
			// duplicate names, the last field registered wins.
			return fieldMetadata.getOrdinal();
		}

		throw new IllegalArgumentException(String.format("field %s not found", name));
	}

	/* (non-Javadoc)
	 * @see com.telletix.data.query.IToople#getString(int)
	 */
	@Override
	public String getString(int i) {
		return (String) this.get(i);
	}

	/* (non-Javadoc)
	 * @see com.telletix.data.query.IToople#get(int)
	 */
	@Override
	public Object get(int i) {
		return this.values[i];
	}

	/* (non-Javadoc)
	 * @see com.telletix.data.query.IToople#get(java.lang.String)
	 */
	@Override
	public Object get(String name) {
		int index = this.getOrdinal(name);
		return this.get(index);
	}

	/* (non-Javadoc)
	 * @see com.telletix.data.query.IToople#getValues(java.lang.Object[])
	 */
	@Override
	public int getValues(Object[] out) {
		if(out == null) {
			throw new IllegalArgumentException("outValues");
		}

		// Copies as many values as fit. For example, 5 fields into an array of length 3 copies
		// fields 0 to 2 and returns 3.
		int max = Math.min(this.values.length, out.length);
		for (int i = 0; i < max; i++) {
			out[i] = this.get(i);
		}

		return max;
	}

	/* (non-Javadoc)
	 * @see com.telletix.data.query.IToople#isDBNull(int)
	 */
	@Override
	public boolean isDBNull(int i) {
		// This is an identity check against DBNull.Value. A new tuple holds Java nulls, so it is
		// not DBNull until resetValues runs.
		return DBNull.Value == this.get(i);
	}

	/* (non-Javadoc)
	 * @see com.telletix.data.query.IToople#set(int, java.lang.Object)
	 */
	@Override
	public void set(int i, Object value) {
		this.values[i] = value;
	}

	/* (non-Javadoc)
	 * @see com.telletix.data.query.IToople#resetValues()
	 */
	@Override
	public void resetValues() {
		for (int i = 0; i < this.values.length; i++) {
			this.set(i, DBNull.Value);
		}
	}

	@Override
	public Object clone() {
		// This returns copy(), not super.clone(), so the result is a plain Toople unless copy is
		// overridden.
		return this.copy();
	}

	/* (non-Javadoc)
	 * @see com.telletix.data.query.IToople#copy()
	 */
	@Override
	public IToople copy() {
		return new Toople(this);
	}

	@Override
	public boolean equals(Object obj)
	{
		// Any IToople is accepted, and only values are compared. Names and types are ignored.
		return obj instanceof IToople && equals((IToople)obj);
	}

	public boolean equals(IToople obj) {
		if(obj == null) {
			return false;
		}

		if(this.getFieldCount() != obj.getFieldCount()) {
			return false;
		}

		for(int i = 0; i < this.getFieldCount(); i++) {
			Object current = this.get(i);
			if(current == null) {
				if(obj.get(i) != null) {
					return false;
				}
			}
			else if(current instanceof Object[]) {
				Object[] thisArray = (Object[])current;
				Object[] objArray = (Object[])(obj.get(i));

				if(objArray == null) {
					return false;
				}
				else if(thisArray.length != objArray.length) {
					return false;
				}
				else {
					for(int j = 0; j < thisArray.length; j++) {
						if(thisArray[j] == null) {
							if(objArray[j] != null) {
								return false;
							}
						}
						else if(!thisArray[j].equals(objArray[j])) {
							return false;
						}
					}
				}
			}
			else if(!Arrays.deepEquals(new Object[] { current }, new Object[] { obj.get(i) })) {
				return false;
			}
		}

		return true;
	}

	@Override
	public int hashCode() {
		int n = 23;
		// The seed is the field count times 17. Each field adds its hash and then multiplies by
		// 23, and a null only multiplies. For two fields with hashes 1 and 2, 34 becomes 805 and
		// then 18561. Overflow wraps.
		int val = this.getFieldCount() * 17;
		for(int i = 0; i < this.values.length; i++) {
			Object obj = this.get(i);
			if(obj != null) {
				if(obj instanceof Object[]) {
					Object[] objArray = (Object[])obj;
					// Each element of an Object[] field gets its own multiply step, which mirrors
					// the element-wise comparison in equals.
					for(int j = 0; j < objArray.length; j++) {
						if(objArray[j] != null) {
							val += objArray[j].hashCode();
						}
						val *= n;
					}
				}
				else {
					val += obj.getClass().isArray() ? Arrays.deepHashCode(new Object[] { obj }) : obj.hashCode();
					val *= n;
				}
			}
			else {
				val *= n;
			}
		}

		return val;
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("[");

		boolean first = true;

		for(Object value : this.values) {
			if(!first) {
				buffer.append(", ");
			}
			
			// A null value prints as "null", and DBNull prints through its own toString.
			buffer.append(String.valueOf(value));
			
			first = false;
		}
		
		buffer.append("]");
		return buffer.toString();
	}
 }
