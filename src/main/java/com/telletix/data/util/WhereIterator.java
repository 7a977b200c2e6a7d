/*
 * Yields, lazily, the source items for which the predicate returns true, reading the source until
 * it finds a match. hasNext looks ahead and keeps the match in lastItem with lastItemStored set.
 * The following next returns that match without calling the predicate again.
 */
package com.telletix.data.util;

import com.telletix.data.InvalidOperationException;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator that iterates over only those items that satisfy a given predicate
 *
 */
public final class WhereIterator<T> implements Iterator<T> {

    private final Iterator<? extends T> source;
    private final Predicate<T> filterFunc;
    private boolean lastItemStored = false;
    private T lastItem = null;

    /**
     * Initializes a WhereIterator instance
     *
     * @param source Iterable to iterate over
     * @param filterFunc Filter predicate
     */
    public WhereIterator(Iterable<? extends T> source, Predicate<T> filterFunc) {
        // The source iterator is taken in the constructor, so a null source fails at construction,
        // not on first use.
        this.source = source.iterator();
        this.filterFunc = filterFunc;
    }

    @Override
    public boolean hasNext() {
        lastItemStored = hasNextInternal();
        return lastItemStored;
    }

    private boolean hasNextInternal() {
        // While a match is held, repeated hasNext calls return true without reading further or
        // calling the predicate.
        if (lastItemStored) {
            return true;
        }

        if (!source.hasNext()) {
            return false;
        }

        while (source.hasNext()) {
            T item = source.next();
            if (filterFunc.evaluate(item)) {
                lastItem = item;
                return true;
            }
        }

        return false;
    }

    @Override
    public T next() {
        // Returns the held match and clears the flag, so the next call looks ahead again.
        if (lastItemStored) {
            lastItemStored = false;
            return lastItem;
        }
        // With nothing held, hasNext does the look-ahead. The flag is then cleared so the same
        // item is not returned twice.
        if (hasNext()) {
            lastItemStored = false;
            return lastItem;
        }
        throw new NoSuchElementException();
    }

    @Override
    public void remove() {
        throw new InvalidOperationException("remove() is not supported");
    }
}
