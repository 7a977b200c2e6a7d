/*
 * Builds IToople instances by turning its input into FieldMetadata and passing that to the Toople
 * constructor. Static overloads take arrays or iterables and can fill every field with one value.
 * Instance methods implement IToopleFactory and convert their input through FieldMetadataFactory
 * first.
 */
package com.telletix.data.query;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.entity.schemamodel.IProperty;
import com.telletix.data.swql.IEntityReference;
import com.telletix.data.swql.IPropertyReference;

import java.util.List;

public final class ToopleFactory implements IToopleFactory {

	public static IToople makeToople(Iterable<FieldMetadata> propertyMetadata) {
		// Null metadata is rejected here with ArgumentNullException before any Toople is
		// constructed.
		if(propertyMetadata == null) {
			throw new ArgumentNullException("metadata");
		}

		return new Toople(propertyMetadata);
	}

	public static IToople makeToople(Iterable<FieldMetadata> propertyMetadata, Object value) {
		IToople toople = makeToople(propertyMetadata);
		// Each field index from 0 to getFieldCount() - 1 gets the same value, so three fields with
		// value 0 yield a toople of three zeros.
		for (int i = 0; i < toople.getFieldCount(); i++) {
			toople.set(i, value);
		}

		return toople;
	}

	public static IToople makeToople(FieldMetadata[] propertyMetadata, Object value) {
		IToople toople = makeToople(propertyMetadata);
		for (int i = 0; i < toople.getFieldCount(); i++) {
			toople.set(i, value);
		}

		return toople;
	}

	public static IToople makeToople(FieldMetadata[] propertyMetadata) {
		if(propertyMetadata == null) {
			throw new ArgumentNullException("metadata");
		}

		return new Toople(propertyMetadata);
	}

	/**
	 * Array input goes through the array overload of FieldMetadataFactory, so the metadata arrives
	 * as an array rather than a list.
	 */
	public static IToople makeToople(IPropertyReference[] properties) {
		FieldMetadata[] metadata = FieldMetadataFactory.createFromPropertyRefs(properties);
		return new Toople  (metadata);
	}

	/**
	 * The subject's own property references become the fields.
	 */
	public IToople makeToople(IEntityReference subject) {
		return makeToopleFromPropertyRefs(subject.getProperties());
	}

	@Override
	public IToople makeToopleFromMetadata(Iterable<FieldMetadata> metadata) {
		if(metadata == null) {
			throw new ArgumentNullException("metadata");
		}

		return new Toople(metadata);
	}

	@Override
	public IToople makeToopleFromPropertyRefs(
			Iterable<? extends IPropertyReference> properties) {
		List<FieldMetadata> metadata = FieldMetadataFactory.createFromPropertyRefs(properties);
		return new Toople(metadata);
	}

	@Override
	public IToople makeToopleFromProperties(
			Iterable<? extends IProperty> properties) {
		List<FieldMetadata> metadata = FieldMetadataFactory.createFromProperties(properties);
		return new Toople(metadata);
	}

	@Override
	public IToople makeToople(IDataProvider provider,
			Iterable<? extends IProperty> properties) {
		// The provider is handed to FieldMetadataFactory together with the properties to derive
		// the metadata.
		List<FieldMetadata> metadata = FieldMetadataFactory.create(provider, properties);
		return new Toople(metadata);
	}
}
