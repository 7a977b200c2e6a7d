/*
 * Yields the elements of the first sequence that do not occur in the second, each once, in the
 * order they first appear in the first sequence. Nothing is read until the first hasNext or next
 * call, which copies the whole second sequence into a hash set. Each element of the first sequence
 * is then added to that same set and is delivered only if the add succeeds. Because the set holds
 * both excluded and already delivered elements, repeats within the first sequence are dropped too.
 */
package com.telletix.data.util;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.InvalidOperationException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

/// <summary>
/// Iterator to implement Enumerable.Except.
/// </summary>
/// <typeparam name="T">The element type in the IEnumerable is based on the elements in <paramref name="first" />.</typeparam>
public class ExceptIterator<T> implements Iterator<T>
{
    static enum State
    {
        Uninitialized,
        Initialized,
        EndOfIteration
    }

    /**
     * Starting Uninitialized keeps both sequences unread until first use, so changes made to the
     * second sequence before that call are still seen.
     */
    private State state = State.Uninitialized;

    private Iterator<? extends T> firstIterator;
    private T itemToDeliver;
    private boolean itemToDeliverExists;
    private Iterable<? extends T> first;
    private Iterable<? extends T> second;
    private Set<T> set;

    /// <summary>
    /// Constructs an instance of the class.
    /// </summary>
    /// <param name="first">Sequence to include elements of.</param>
    /// <param name="second">Sequence of elements to exclude from <paramref name="first" />.</param>
    public ExceptIterator(Iterable<? extends T> first, Iterable<? extends T> second)
    {
        if (first == null)
            throw new ArgumentNullException("first");
        if (second == null)
            throw new ArgumentNullException("second");
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean hasNext()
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
                        return true;

                    while (firstIterator.hasNext())
                    {
                        T item = firstIterator.next();
                        // For first 1, 2, 2, 3 and second 2, the set starts as {2}, so 1 and 3 are
                        // delivered and add rejects both 2s.
                        if (set.add(item))
                        {
                            itemToDeliver = item;
                            itemToDeliverExists = true;
                            return true;
                        }
                    }

                    // Unlike next, this leaves the state Initialized; later calls check the
                    // exhausted source iterator again and still answer false.
                    return false;
                case EndOfIteration:
                    return false;
            }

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

                    // The state change makes the loop run again, so it lands in EndOfIteration and
                    // throws NoSuchElementException.
                    state = State.EndOfIteration;
                    break;
                case EndOfIteration:
                    throw new NoSuchElementException();
            }

            if (originalState != state)
                continue;

            throw new InvalidOperationException("this exception should never been reached");
        }
    }

    @SuppressWarnings("unchecked")
    private void initialize()
    {
        // Exclusion and duplicate checks use the elements' equals and hashCode.
        set = new HashSet<T>();

        // The cast is unchecked under erasure; it only turns the Object loop variable back into T.
        for (Object object : second)
            set.add((T)object);

        firstIterator = first.iterator();
        state = State.Initialized;
    }

    @Override
    public void remove()
    {
        throw new InvalidOperationException("remove is not supported");
    }
}
