/*
 * Models the key of an entity type as an ordered set of property references. It is split into a
 * shared Internal part that holds the parsed references and an outer object bound to a parent. The
 * first time getProperties is called, the outer object turns each internal reference into a
 * PropertyReference attached to itself and caches the result. count, get, iterator and resolve all
 * read through that cached view or the internal list, and get and iterator hand out the referenced
 * IProperty rather than the reference.
 */
package com.telletix.data.entity.schemamodel;

import com.telletix.data.ArgumentOutOfRangeException;

import java.util.Iterator;

public class EntityTypeKeys extends SchemaElement implements IEntityTypeKeys {

    public static class Internal extends
            SchemaElement.Internal<EntityTypeKeys> {

        private final SchemaElementListInternal<PropertyReference.Internal> _properties;

        /**
         * Creates an empty object.
         */
        public Internal() {
            // The no-argument form starts from an empty array, so an object built this way has a
            // count of zero.
            _properties = new SchemaElementListInternal<PropertyReference.Internal>(
                    new PropertyReference.Internal[] {});
        }

        Internal(final Iterable<PropertyReference.Internal> properties) {
            _properties = new SchemaElementListInternal<PropertyReference.Internal>(
                    properties);
        }

        public SchemaElementListInternal<PropertyReference.Internal> getProperties() {
            return _properties;
        }

        @Override
        public EntityTypeKeys getOuterSchemaElement(final SchemaElement parent) {
            return new EntityTypeKeys(parent, this);
        }

    }

    /**
     * Holds the outer references that getProperties builds; it stays null until the first call.
     */
    private SchemaElementDictionary<PropertyReference> _localReferences;

    EntityTypeKeys(final SchemaElement parent,
            final EntityTypeKeys.Internal internalElement) {
        super(parent, internalElement);
    }

    @Override
    public <TResult> TResult accept(
            final SchemaElementVisitor<TResult> visitor) {
        return visitor.Visit(this);
    }

    @Override
    public int count() {
        // Reads the size from the internal list, so counting does not force the cached dictionary
        // to be built.
        return getInternalEntityTypeKeysElement().getProperties().size();
    }

    @Override
    public IProperty get(final int index) {
        // Rejects every index, whatever its value, when there are no key properties; for a
        // non-empty key, range handling is left to the dictionary's positional get.
        if (count() == 0) {
            throw new ArgumentOutOfRangeException("index");
        }
        return getProperties().get(index).getProperty();
    }

    EntityTypeKeys.Internal getInternalEntityTypeKeysElement() {
        return (EntityTypeKeys.Internal) getInternalElement();
    }

    @Override
    public SchemaElementDictionary<PropertyReference> getProperties() {
        // The dictionary is built once and reused, so resolve and later calls to get or iterator
        // act on the same PropertyReference objects.
        if (_localReferences == null) {
            _localReferences = new SchemaElementDictionary<PropertyReference>();
            for (final PropertyReference.Internal property : getInternalEntityTypeKeysElement()
                    .getProperties()) {
                // Each internal reference gets this object as its parent, and entries are added in
                // the internal list's order.
                _localReferences.add(property.getOuterSchemaElement(this));
            }
        }
        return _localReferences;
    }

    @Override
    public Iterator<IProperty> iterator() {
        final Iterator<PropertyReference> it = getProperties().iterator();
        return new Iterator<IProperty>() {

            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public IProperty next() {
                // Unwraps each reference to the property it points at.
                return it.next().getProperty();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    @Override
    public void resolve(final ResolveContext context) {
        // Calling getProperties here also builds the cache if it does not exist yet.
        for (final PropertyReference propertyRef : getProperties()) {
            propertyRef.resolve(context);
        }
    }
}
