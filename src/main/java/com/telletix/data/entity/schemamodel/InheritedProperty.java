/*
 * Wraps a property placed on another entity type: the base class is built from the original's
 * internal element under the new host, and the original is kept so equality and hashing follow it
 * rather than the host.
 */
package com.telletix.data.entity.schemamodel;

import com.telletix.data.util.ArgumentCheck;

public class InheritedProperty extends Property implements IInheritedProperty
{
	private final Property	property;

	InheritedProperty( EntityType hostEntity, Property originalProperty )
	{
		super( hostEntity, originalProperty.getInternalPropertyElement() );

		ArgumentCheck.notNull( hostEntity, "hostEntity" );

		property = originalProperty;
	}

	/* (non-Javadoc)
	 * @see com.telletix.data.entity.schemamodel.IInheritedProperty#getOriginalProperty()
	 */
	public IProperty getOriginalProperty()
	{
		return property;
	}

	@Override
	public int hashCode()
	{
		// Hashes by the wrapped original, so wrappers of the same original share a hash, matching
		// equals.
		return ((property != null)
				? property.hashCode()
				: 0);
	}

	@Override
	public boolean equals( Object obj )
	{
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Only another InheritedProperty can be equal; the host entity takes no part in the
		// comparison.
		if (!(obj instanceof InheritedProperty)) {
			return false;
		}
		InheritedProperty other = (InheritedProperty) obj;
		if (property == null) {
			if (other.property != null) {
				return false;
			}
		} else if (property != other.property) {	// Yes, use reference equality.
			return false;
		}
		return true;
	}
}
