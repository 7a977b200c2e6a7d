/*
 * Yields each distinct element of two iterables, first the new items from the first and then the
 * new items from the second, skipping any element already seen. For example, first [1,2,2] and
 * second [2,3] give 1, 2, 3. The public class only forwards to a private state machine. That
 * machine records what it has seen in a set: a HashSet compares by equals/hashCode, a TreeSet by
 * the comparator. Source iterators are created on the first hasNext or next call. A hasNext call
 * may fetch one item ahead, and the following next returns that item.
 */
package com.telletix.data.util;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.InvalidOperationException;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeSet;

/**
 * An iterator that can iterate over the union of two lists
 *
 */
public final class UnionIterator<T> implements Iterator<T> {
    private Iterator<? extends T> iterator;

    /**
     * Initializes a new instance of the UnionIterator class.
     *
     * @param first
     *            first set
     * @param second
     *            second set
     * @throws ArgumentNullException
     *             if {@code first} is {@code null}
     * @throws ArgumentNullException
     *             if {@code second} is {@code null}
     */
    public UnionIterator(Iterable<? extends T> first, Iterable<? extends T> second) {
        // Duplicates are judged by equals and hashCode. The null checks for both sources run in
        // the UnionIteratorSimple constructor, so a null source fails here, at construction.
        iterator = new UnionIteratorSimple<>(new HashSet<T>(), first, second);
    }

    /**
     * Initializes a new instance of the UnionIterator class.
     *
     * @param first
     *            first set
     * @param second
     *            second set
     * @param comparer
     *            comparer object used for {@link T} elements equality detection
     * @throws ArgumentNullException
     *             if {@code first} is {@code null}
     * @throws ArgumentNullException
     *             if {@code second} is {@code null}
     */
    public UnionIterator(Iterable<? extends T> first, Iterable<? extends T> second, Comparator<T> comparer) {
        // Two items count as the same when comparer returns 0, even if equals differs. A null
        // comparer makes the TreeSet fall back to natural ordering.
        iterator = new UnionIteratorSimple<>(new TreeSet<T>(comparer), first, second);
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public T next() {
        return iterator.next();
    }

    @Override
    public void remove() {
        throw new InvalidOperationException("Remove is not supported");
    }

    /**
     * Its state starts at Uninitialized and moves to Initialized on the first call. It ends at
     * EndOfIteration once both sources are exhausted, and stays there.
     */
    private static class UnionIteratorSimple<T> implements Iterator<T> {
        enum State {
            Uninitialized, Initialized, EndOfIteration
        }

        private Iterable<? extends T> first;
        private Iterable<? extends T> second;
        private State state = State.Uninitialized;
        private Iterator<? extends T> firstIterator;
        private Iterator<? extends T> secondIterator;
        /**
         * Holds one item fetched ahead by hasNext. The separate flag lets a null element be held
         * without being mistaken for "nothing held".
         */
        private T itemToDeliver;
        private boolean itemToDeliverExists;
        /**
         * Keeps every element handed out or held, for the iterator's lifetime, so its size grows
         * with the number of distinct elements.
         */
        private Set<T> set;

        public UnionIteratorSimple(Set<T> set, Iterable<? extends T> first, Iterable<? extends T> second) {
            if (first == null)
                throw new ArgumentNullException("first");
            if (second == null)
                throw new ArgumentNullException("second");
            this.first = first;
            this.second = second;
            this.set = set;
        }

        @Override
        public boolean hasNext() {
            State originalState;
            // The switch runs again whenever it changed the state. This lets Uninitialized call
            // initialize and then fall through to the Initialized case in the same call.
            do {
                originalState = state;
                switch (state) {
                case Uninitialized:
                    initialize();
                    break;

                case Initialized:
                    // Repeated hasNext calls return true without pulling more items while one is
                    // still held.
                    if (itemToDeliverExists)
                        return true;

                    while (firstIterator.hasNext()) {
                        T item = firstIterator.next();
                        // A false result from add marks a duplicate, which is dropped. Because of
                        // the add, the held item counts as seen before next returns it.
                        if (set.add(item)) {
                            itemToDeliver = item;
                            itemToDeliverExists = true;
                            return true;
                        }
                    }
                    // The second source is only read after the first is exhausted.
                    while (secondIterator.hasNext()) {
                        T item = secondIterator.next();
                        if (set.add(item)) {
                            itemToDeliver = item;
                            itemToDeliverExists = true;
                            return true;
                        }
                    }

                    state = State.EndOfIteration;
                    return false;
                case EndOfIteration:
                    return false;
                }
            } while (state != originalState);
            return false;
        }

        @Override
        public T next() {
            State originalState;
            do {
                originalState = state;
                switch (state) {
                case Uninitialized:
                    initialize();
                    break;

                case Initialized:
                    // A held item is returned first and the hold is cleared, so the next call
                    // reads the sources again.
                    if (itemToDeliverExists) {
                        T value = itemToDeliver;
                        itemToDeliver = null;
                        itemToDeliverExists = false;

                        return value;
                    }
                    // With nothing held, next reads and returns directly, without using the hold
                    // fields.
                    while (firstIterator.hasNext()) {
                        T item = firstIterator.next();
                        if (set.add(item))
                            return item;
                    }
                    while (secondIterator.hasNext()) {
                        T item = secondIterator.next();
                        if (set.add(item))
                            return item;
                    }
                    // After the break the loop sees the changed state and runs the switch again.
                    // It reaches EndOfIteration, which throws NoSuchElementException.
                    state = State.EndOfIteration;
                    break;
                case EndOfIteration:
                    throw new NoSuchElementException();
                }
            } while (originalState != state);
            throw new InvalidOperationException("this exception should never been reached");
        }

        @Override
        public void remove() {
            throw new InvalidOperationException("Remove is not supported");
        }

        /**
         * Reached only from the Uninitialized case, so each source's iterator() is called once per
         * UnionIterator.
         */
        private void initialize() {
            firstIterator = first.iterator();
            secondIterator = second.iterator();
            itemToDeliver = null;
            itemToDeliverExists = false;

            state = State.Initialized;
        }

    }
}
