package com.telletix.data.swql;

import com.telletix.data.entity.schemamodel.IProperty;
import com.telletix.data.util.TypeInformation;

/** Property reference - for alias resolution
 *
 * Just what it names, reference to the property, may contain a chain of references depending
 * on aliasing and property chaining. The property type may be resolved or not.
 *
 */
public interface IPropertyReference
	{
	/** Precise identity of the reference, e.g. Alias.Property.Sub */
	String getIdentity();

	/** The resolved property, provided all parents and the property resolved */
	IProperty getProperty();

	/** A precise type of property */
	TypeInformation getType();

	/** Parent entity reference */
	IEntityReference getParent();

	/** Alias, for aliased properties, e.g. Alias.Property as LocalAlias.Sub, will have LocalAlias as an alias  */
	String getAlias();

	/** Property name, which is suggested name pointing to this property, may be ambiguous like
     * "Property.Sub", reference the first "Property" instead of full prefix*/
	String getOutputName();

	/** Full name without alias, e.g. Alias.Property.Sub */
	String getFullName();
	}
