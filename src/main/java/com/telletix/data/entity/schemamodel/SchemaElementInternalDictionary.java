/*
 * Keeps schema internals keyed by their identity in insertion order, backed by a
 * commons-collections LinkedMap. Entries can be read by key or by position and are iterated in the
 * order they were added.
 */
package com.telletix.data.entity.schemamodel;

import com.telletix.data.IMap;

import java.util.Iterator;

import org.apache.commons.collections.map.LinkedMap;

public class SchemaElementInternalDictionary<T extends SchemaElement.InternalBase> implements IMap<String, T> {

    LinkedMap map = new LinkedMap();

    public SchemaElementInternalDictionary() {

    }

    public SchemaElementInternalDictionary(Iterable<T> other) {
        for (T item : other) {
            add(item);
        }
    }

    @Override
    public Iterator<T> iterator() {
        return map.values().iterator();
    }

    @Override
    public boolean containsKey(String key) {
        return map.containsKey(key);
    }

    @Override
    @SuppressWarnings("unchecked")
	public T get(Object key) {
        return (T) map.get(key);
    }

    @SuppressWarnings("unchecked")
	public T get(int index) {
        return (T) map.getValue(index);
    }

    @Override
    public int count() {
        return map.size();
    }

    public int indexOf(String key) {
        return map.indexOf(key);
    }

    public void add(T item) {

            // A duplicate identity replaces the stored value, but the entry keeps its original
            // position.
            map.put(item.getIdentity(), item);

    }



    /**
     * Replaces the entry at index and keeps the others in order. For A,B,C,D and put(1,X): B is
     * removed, C and D are moved into tail leaving A, X is added giving A,X, and the tail is
     * appended giving A,X,C,D. index must be an existing position.
     */
    public void put(int index, T item) {
        map.remove(index);
        LinkedMap tail = new LinkedMap();
        while (map.size() > index) {
            // LinkedMap.get(int) returns the key at that position, not its value.
            Object key = map.get(index);
            tail.put(key, map.remove(index));
        }
        add(item);
        map.putAll(tail);
    }

}
