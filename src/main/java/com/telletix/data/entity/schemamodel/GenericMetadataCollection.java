/*
 * Adapts a HashMap of metadata to the IMap interface. count maps to size, and iterating yields the
 * stored IMetadata values rather than the keys or entries.
 */
package com.telletix.data.entity.schemamodel;

import com.telletix.data.IMap;

import java.util.HashMap;
import java.util.Iterator;

class GenericMetadataCollection<K> extends HashMap<K, IMetadata> implements
        IMap<K, IMetadata> {

    private static final long serialVersionUID = -6203449698836136509L;

    @Override
    public int count() {
        return size();
    }

    @Override
    public boolean containsKey(Object key) {
        return super.containsKey(key);
    }

    @Override
    public Iterator<IMetadata> iterator() {
        // Iterates values only, so callers iterating the collection never see keys.
        return values().iterator();
    }
}
