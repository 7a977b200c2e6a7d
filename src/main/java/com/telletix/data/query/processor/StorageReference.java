/*
 * Immutable record pairing a storage element with the name and alias it is referenced by. The
 * constructor rejects a null in any of the three with ArgumentNullException naming that argument,
 * so the getters never return null.
 */
package com.telletix.data.query.processor;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.entity.schemamodel.IStorageElement;

final class StorageReference {
    private final String name;
    private final String alias;
    private final IStorageElement storage;

    public StorageReference(String name, String alias, IStorageElement storage) {
        if (name == null)
            throw new ArgumentNullException("name");
        if (alias == null)
            throw new ArgumentNullException("alias");
        if (storage == null)
            throw new ArgumentNullException("storage");

        this.name = name;
        this.alias = alias;
        this.storage = storage;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public IStorageElement getStorage() {
        return storage;
    }
}
