/*
 * Yields each element of a source sequence once, in the order it first appears, and skips later
 * repeats. The public class only forwards to a private stateful iterator, which opens the source
 * lazily on the first hasNext or next call and records every element it delivers in a set. The set
 * chosen at construction decides what counts as a repeat: equals and hashCode for a hash set, or a
 * zero comparator result for a tree set.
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

public class DistinctIterator<T> implements Iterator<T>
{
    private Iterator<? extends T> iterator;

    public DistinctIterator(Iterable<? extends T> first)
    {
        this.iterator = new DistinctIteratorSimple<T>(new HashSet<T>(), first);
    }

    public DistinctIterator(Iterable<? extends T> first, Comparator<T> comparer)
    {
        // A null comparator falls back to the hash set. With a comparator, elements it ranks equal
        // are treated as duplicates, so a case-insensitive comparator over a, A, b yields a and b.
        // The tree set only decides duplicates; output still follows source order.
        this.iterator = new DistinctIteratorSimple<T>(comparer == null ? new HashSet<T>() : new TreeSet<T>(comparer), first);
    }

    @Override
    public boolean hasNext()
    {
        return iterator.hasNext();
    }

    @Override
    public T next()
    {
        return iterator.next();
    }

    @Override
    public void remove()
    {
        throw new InvalidOperationException("Remove is not supported");
    }

    private static class DistinctIteratorSimple<T> implements Iterator<T>
    {
        static enum State
        {
            Uninitialized,
            Initialized,
            EndOfIteration
        }

        private Iterable<? extends T> first;
        private State state = State.Uninitialized;

        private Iterator<? extends T> firstIterator;
        /**
         * One-element buffer filled by hasNext, which has to pull from the source to answer. The
         * pulled element is already in the set, so next must hand it back from here or it would be
         * lost.
         */
        private T itemToDeliver;
        private boolean itemToDeliverExists;
        private Set<T> set;

        public DistinctIteratorSimple(Set<T> set, Iterable<? extends T> first)
        {
            if (first == null)
                throw new ArgumentNullException("first");
            this.first = first;
            this.set = set;
        }

        @Override
        public boolean hasNext()
        {
            State originalState = null;
            while (true)
            {
                // The loop runs the switch again after the Uninitialized case, so the first call
                // opens the source and then answers from the Initialized case.
                originalState = state;
                switch (state)
                {
                    case Uninitialized:
                        initialize();
                        break;
                    case Initialized:
                        if (itemToDeliverExists)
                            return true;

                        while (firstIterator.hasNext())
                        {
                            T item = firstIterator.next();
                            // Set.add returns false for an element already seen, which is how
                            // repeats are skipped: for source 3, 1, 3, 2, 1 the calls yield 3, 1,
                            // 2.
                            if (set.add(item))
                            {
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
                // No state change has happened in this iteration. We're done
                // with the iterator.
                if (state == originalState)
                    return false;
            }
        }

        @Override
        public T next()
        {
            State originalState = null;
            while (true)
            {
                originalState = state;
                switch (state)
                {
                    case Uninitialized:
                        initialize();
                        break;
                    case Initialized:
                        if (itemToDeliverExists)
                        {
                            T value = itemToDeliver;
                            itemToDeliver = null;
                            itemToDeliverExists = false;
                            return value;
                        }

                        while (firstIterator.hasNext())
                        {
                            T item = firstIterator.next();
                            if (set.add(item))
                                return item;
                        }

                        // Moving to EndOfIteration changes the state, so the loop runs again and
                        // throws NoSuchElementException.
                        state = State.EndOfIteration;
                        break;
                    case EndOfIteration:
                        throw new NoSuchElementException();
                }

                if (originalState != state)
                    continue;

                // Reached only if a case breaks without changing state, which neither breaking
                // case does.
                throw new InvalidOperationException("this exception should never been reached");
            }
        }

        @Override
        public void remove()
        {
            throw new InvalidOperationException("Remove is not supported");
        }

        private void initialize()
        {
            firstIterator = first.iterator();
            itemToDeliver = null;
            itemToDeliverExists = false;
            set.clear();
            state = State.Initialized;
        }
    }
}
