package com.telletix.data.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A read-only, indexed collection of items.
 * <p>
 * When created from an array or a {@link List}, the collection is a read-only
 * view of it; when created from any other Iterable, the items are copied.
 * </p>
 *
 * @param <T> the type of the items
 */
public final class ReadOnlyCollection<T> implements Iterable<T> {

    private final List<T> items;

    /**
     * Initializes a new instance of {@link ReadOnlyCollection} over an array.
     *
     * @param items the array to wrap
     */
    public ReadOnlyCollection(T[] items) {
        ArgumentCheck.notNull(items, "items");
        this.items = Collections.unmodifiableList(Arrays.asList(items));
    }

    /**
     * Initializes a new instance of {@link ReadOnlyCollection} over an Iterable.
     *
     * @param items the items of the collection
     */
    public ReadOnlyCollection(Iterable<T> items) {
        ArgumentCheck.notNull(items, "items");
        if (items instanceof List) {
            this.items = Collections.unmodifiableList((List<T>) items);
        } else {
            List<T> list = new ArrayList<T>();
            for (T item : items) {
                list.add(item);
            }
            this.items = Collections.unmodifiableList(list);
        }
    }

    /**
     * Initializes a new instance of {@link ReadOnlyCollection} with the items of another one.
     *
     * @param items the collection whose items to use
     */
    public ReadOnlyCollection(ReadOnlyCollection<T> items) {
        ArgumentCheck.notNull(items, "items");
        this.items = items.items;
    }

    /**
     * Gets the item at the specified index.
     *
     * @param index the zero-based index
     * @return the item at the index
     */
    public T get(int index) {
        return items.get(index);
    }

    /**
     * Gets the number of items.
     *
     * @return the number of items
     */
    public int size() {
        return items.size();
    }

    /**
     * Copies the items into an array, starting at the specified index of the array.
     *
     * @param array the destination array
     * @param index the zero-based index in the array at which copying begins
     */
    public void copyTo(T[] array, int index) {
        ArgumentCheck.notNull(array, "array");
        for (int i = 0; i < items.size(); i++) {
            array[index + i] = items.get(i);
        }
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }
}
