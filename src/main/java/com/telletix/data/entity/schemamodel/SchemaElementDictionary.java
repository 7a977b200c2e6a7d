/*
 * Holds schema elements in insertion order, alongside a case-insensitive index keyed by each
 * element's identity. Iteration, counting and positional access use the list, while key lookups
 * use the index. Registered handlers are told of each add and remove.
 */
package com.telletix.data.entity.schemamodel;

import com.telletix.data.util.ArgumentCheck;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SchemaElementDictionary<T extends ISchemaElement> implements ISchemaElementDictionary<T> {
    List<T> list = new ArrayList<T>();
    /**
     * CASE_INSENSITIVE_ORDER makes "Order" and "ORDER" the same key.
     */
    Map<String, T> map = new TreeMap<String, T>(String.CASE_INSENSITIVE_ORDER);

    public SchemaElementDictionary() {
    }

    public SchemaElementDictionary(Iterable<T> items) {
        for (T item : items) {
            this.add(item);
        }
    }


    public interface SchemaTypeHandler<T> {
        void added(Object dictionary, T item);

        void removed(Object dictionary, T item);
    }

    /**
     * Handlers run in registration order and see only changes made after they register.
     */
    List<SchemaTypeHandler<T>> handlers = new ArrayList<SchemaTypeHandler<T>>();

    protected void onSchemaTypeAdded(T item) {
        for (SchemaTypeHandler<T> handler : handlers) {
            handler.added(this, item);
        }
    }

    protected void onSchemaTypeRemoved(T item) {
        for (SchemaTypeHandler<T> handler : handlers) {
            handler.removed(this, item);
        }
    }

    public void addSchemaTypeHandler(SchemaTypeHandler<T> handler) {
        this.handlers.add(handler);
    }

    @Override
    public Iterator<T> iterator() {
        return list.iterator();
    }

    @Override
    public boolean containsKey(String key) {
        return map.containsKey(key);
    }

    @Override
    public T get(String key) {
        return map.get(key);
    }

    @Override
    public T get(int index) {
        return list.get(index);
    }

    @Override
    public int count() {
        return list.size();
    }

    @Override
    public Set<String> keys() {
        return Collections.unmodifiableSet(map.keySet());
    }

    @Override
    public Collection<T> values() {
        return Collections.unmodifiableCollection(list);
    }

    public void add(T item) {
        ArgumentCheck.notNull(item, "item");
        String identity = getKeyForItem(item);

        // An item with a null identity goes into the list only, so it can be reached by index or
        // iteration but not by key. A duplicate identity replaces the index entry, but both items
        // stay in the list and count includes both.
        if (identity != null) {
            this.map.put(identity, item);
        }
        this.list.add(item);
        this.onSchemaTypeAdded(item);
    }

    public T tryGetValue(String key) {
        ArgumentCheck.notNull(key, "key");
        return this.map.get(key);
    }

    public boolean remove(String key) {
        ArgumentCheck.notNull(key, "key");
        T oldItem = this.map.remove(key);
        // Returns false when no item has this key.
        if (oldItem == null) return false;

        // Removes the first list entry equal to the removed item.
        this.list.remove(oldItem);
        this.onSchemaTypeRemoved(oldItem);
        return true;
    }

    private String getKeyForItem(T item) {
        return item.getIdentity();
    }
}
