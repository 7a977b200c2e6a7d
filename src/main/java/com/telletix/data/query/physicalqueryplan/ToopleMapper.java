/*
 * Exposes a fixed list of property references as ordinals while storing values in a wrapped toople
 * that holds one slot per distinct property. Each ordinal i goes through _referencedProperties[i]
 * to the slot assigned in createPropertyRefMapping, so references to the same property read and
 * write the same slot. Names, types, ordinals and field count come from a toople built from the
 * references; values come from the wrapped toople. A wrapped toople must be set before any value
 * is read or written.
 */
package com.telletix.data.query.physicalqueryplan;

import com.telletix.data.ArgumentException;
import com.telletix.data.ArgumentNullException;
import com.telletix.data.entity.schemamodel.IProperty;
import com.telletix.data.query.IToople;
import com.telletix.data.query.ToopleFactory;
import com.telletix.data.swql.IPropertyReference;
import com.telletix.data.swql.ast.PropertyRef;
import com.telletix.data.util.TypeInformation;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Toople wrapper that redefines mapping between ordinals and values in the base
 * toople. Referenced properties that share the same property are mapped to the
 * same ordinal of the wrapped toople.
 */
class ToopleMapper implements IToople {
	/**
	 * Null until setWrappedToople is called; every value accessor dereferences it.
	 */
	private IToople wrappedToople;
	private final PropertyRef[] _referencedProperties;
	private Map<PropertyRef, Integer> _propRefToPropertyMapping = new HashMap<PropertyRef, Integer>();
	/**
	 * Distinct properties in first-seen order; a property's position here is its slot in the
	 * wrapped toople.
	 */
	private List<IProperty> _propertySet = new ArrayList<IProperty>();
	private final IToople _tempToople;

	public ToopleMapper(PropertyRef[] referencedProperties) {
		this._referencedProperties = referencedProperties;
		this.createPropertyRefMapping();
		_tempToople = ToopleFactory.makeToople((IPropertyReference[]) referencedProperties);
	}

	/**
	 * The mapping structures are shared with the source by reference, while the wrapped toople is
	 * copied so the two mappers hold independent values.
	 */
	protected ToopleMapper(ToopleMapper copy) {
		this._propRefToPropertyMapping = copy._propRefToPropertyMapping;
		this._referencedProperties = copy._referencedProperties;
		this._propertySet = copy._propertySet;
		this._tempToople = copy._tempToople;
		this.wrappedToople = copy.wrappedToople.copy();
	}

	public IToople getWrappedToople() {
		return wrappedToople;
	}

	public void setWrappedToople(IToople tuple) {
		wrappedToople = tuple;
	}

	public List<IProperty> getPropertySet() {
		return this._propertySet;
	}

	@Override
	public void set(int i, Object value) {
		int index = this.getToopleIndex(i);
		wrappedToople.set(index, value);
	}

	/**
	 * Every reference was put into the map by createPropertyRefMapping, so any ordinal in range
	 * finds a slot.
	 */
	private int getToopleIndex(int i) {
		PropertyRef referencedProperty = this._referencedProperties[i];
		return this._propRefToPropertyMapping.get(referencedProperty);
	}

	@Override
	public IToople copy() {
		return new ToopleMapper(this);
	}

	/**
	 * Because duplicate references share a slot, a later ordinal overwrites an earlier one for the
	 * same property.
	 */
	@Override
	public void copyValuesFrom(IToople tuple) {
		if (tuple == null) {
			throw new ArgumentNullException("tuple");
		}
		if (tuple.getFieldCount() != this.getFieldCount()) {
			throw new ArgumentException(
					"Tuple data size does not match existing tuple");
		}

		for (int i = 0; i < this.getFieldCount(); i++) {
			this.set(i, tuple.get(i));
		}
	}

	@Override
	public void resetValues() {
		this.wrappedToople.resetValues();
	}

	@Override
	public Object get(int i) {
		int index = this.getToopleIndex(i);
		return wrappedToople.get(index);
	}

	/**
	 * For example, with 5 fields and an array of length 3, only the first 3 values are filled and
	 * 3 is returned.
	 */
	@Override
	public int getValues(Object[] values) {
		if (values == null) {
			throw new ArgumentNullException("values");
		}
		int max = Math.min(this.getFieldCount(), values.length);

		for (int i = 0; i < max; i++) {
			values[i] = get(i);
		}

		return max;
	}

	/**
	 * For references a.X, b.Y and c.X, the property set becomes X, Y and the mapping becomes a.X
	 * to 0, b.Y to 1 and c.X to 0.
	 */
	protected void createPropertyRefMapping() {
		// Since it is possible to have duplicate property ref objects - as in,
		// where both parent and property is equal - ensure that the indices
		// are only created based on the IProperty.

		Map<IProperty, Integer> seen = new HashMap<IProperty, Integer>();
		for (PropertyRef propertyRef : _referencedProperties) {
			if (!seen.containsKey(propertyRef.getProperty())) {
				int index = _propertySet.size();
				_propertySet.add(propertyRef.getProperty());
				seen.put(propertyRef.getProperty(), index);
			}
			Integer index = seen.get(propertyRef.getProperty());
			_propRefToPropertyMapping.put(propertyRef, index);
		}
	}

	/**
	 * A null value fails unboxing, and a value of another type fails the cast.
	 */
	@Override
	public boolean getBoolean(int i) {
		return (Boolean) this.get(i);
	}

	@Override
	public byte getByte(int i) {
		return (Byte) this.get(i);
	}

	@Override
	public long getBytes(int i, long fieldOffset, byte[] buffer,
			int bufferoffset, int length) {
		int index = this.getToopleIndex(i);
		return this.wrappedToople.getBytes(index, fieldOffset, buffer,
				bufferoffset, length);
	}

	@Override
	public char getChar(int i) {
		return (Character) this.get(i);
	}

	@Override
	public long getChars(int i, long fieldoffset, char[] buffer,
			int bufferoffset, int length) {
		int index = this.getToopleIndex(i);
		return this.wrappedToople.getChars(index, fieldoffset, buffer,
				bufferoffset, length);
	}

	@Override
	public boolean isDBNull(int i) {
		int index = this.getToopleIndex(i);
		return this.wrappedToople.isDBNull(index);
	}

	@Override
	public int getFieldCount() {
		return this._tempToople.getFieldCount();
	}

	@Override
	public Object get(String name) {
		return this.get(this.getOrdinal(name));
	}

	/**
	 * Any Number is accepted and converted, possibly narrowing.
	 */
	@Override
	public double getDouble(int i) {
		return ((Number) this.get(i)).doubleValue();
	}

	@Override
	public Class<?> getFieldType(int i) {
		return this._tempToople.getFieldType(i);
	}

	@Override
	public TypeInformation getTypeInformation(int i) {
		return this._tempToople.getTypeInformation(i);
	}

	@Override
	public float getFloat(int i) {
		return ((Number) this.get(i)).floatValue();
	}

	@Override
	public UUID getGuid(int i) {
		return (UUID) this.get(i);
	}

	@Override
	public short getInt16(int i) {
		return ((Number) this.get(i)).shortValue();
	}

	@Override
	public int getInt32(int i) {
		return ((Number) this.get(i)).intValue();
	}

	@Override
	public long getInt64(int i) {
		return ((Number) this.get(i)).longValue();
	}

	@Override
	public String getName(int i) {
		return this._tempToople.getName(i);
	}

	@Override
	public int getOrdinal(String name) {
		if (name == null) {
			throw new ArgumentNullException("name");
		}
		return _tempToople.getOrdinal(name);
	}

	@Override
	public String getString(int i) {
		return (String) this.get(i);
	}

	@Override
	public Object clone() {
		return this.copy();
	}

	/**
	 * The cast selects the IToople overload below rather than recursing.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof IToople && this.equals((IToople) obj);
	}

	/**
	 * Object arrays are returned as they are, and primitive arrays are boxed element by element.
	 */
	private static Object[] toObjectArray(Object array) {
		if (array == null || array instanceof Object[]) {
			return (Object[]) array;
		}
		Object[] result = new Object[Array.getLength(array)];
		for (int k = 0; k < result.length; k++) {
			result[k] = Array.get(array, k);
		}
		return result;
	}

	/**
	 * Compares by this mapper's ordinals, so a shared slot is compared once for each ordinal that
	 * maps to it. Array values are compared element by element with equals.
	 */
	public boolean equals(IToople other) {
		if (other == null) {
			return false;
		}
		if (this.getFieldCount() != other.getFieldCount()) {
			return false;
		}
		for (int i = 0; i < this.getFieldCount(); i++) {
			Object value = this.get(i);

			if (value == null) {
				if (other.get(i) == null) {
					continue;
				}
				return false;
			}
			if (value.getClass().isArray()) {
				// compare arrays by elements
				Object[] arr1 = toObjectArray(value);
				Object[] arr2 = toObjectArray(other.get(i));
				if (arr2 == null) {
					return false;
				}
				if (arr1.length != arr2.length) {
					return false;
				}
				for (int j = 0; j < arr1.length; j++) {
					if (arr1[j] == null) {
						if (arr2[j] == null) {
							continue;
						}
						return false;
					}
					if (arr1[j].equals(arr2[j])) {
						continue;
					}
					return false;
				}
			} else {
				if (value.equals(other.get(i))) {
					continue;
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Starts from field count times 17, then for each field adds its hash and multiplies by 23,
	 * with nulls only multiplying. Arrays are hashed per element to match equals. For one field
	 * hashing to 5, the result is (17 + 5) times 23, which is 506.
	 */
	@Override
	public int hashCode() {
		int factor = 23;

		// Calculate using the hashcode of every field.
		int hash = this.getFieldCount() * 17;
		for (int i = 0; i < this.getFieldCount(); i++) {
			Object value = this.get(i);
			if (value != null) {
				if (value.getClass().isArray()) {
					Object[] arr = toObjectArray(value);
					for (int j = 0; j < arr.length; j++) {
						if (arr[j] != null) {
							hash += arr[j].hashCode();
						}
						hash *= factor;
					}
				} else {
					hash += value.hashCode();
					hash *= factor;
				}
			} else {
				hash *= factor;
			}
		}

		return hash;
	}
}
