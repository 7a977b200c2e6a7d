package com.telletix.data.util;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.InvalidOperationException;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Instances of the <code>ConcatIterator</code> class are used to concatenate iterators.
 */
public class ConcatIterator<T> implements Iterator<T>
{
	/**
	 * Used to ensure proper initialization before being used.
	 */
	enum State
	{
		/**
		 * The state is uninitialized.
		 */
		Uninitialized,

		/**
	     * The state is initialized.
	     */
		Initialized,

		/**
	     * The state is reached at the end of iteration.
	     */
		EndOfIteration
	}

	/**
	 * Stores a reference to an iterator over the first input enumeration.
	 */
    private Iterator<? extends T> firstIterator;

    /**
     * Stores a reference to an enumerable object that can iterate over the first input enumeration.
     */
    private Iterable<? extends T> first;

    /**
     * Stores a reference to an enumerable object that can iterate over the second input enumeration.
     */
    private Iterable<? extends T> second;

    /**
     * Stores a reference to an iterator over the second input enumeration.
     */
    private Iterator<? extends T> secondIterator;

    /**
     * Stores the state under which the iterator operates.
     */
    private State state = State.Uninitialized;

    /**
     * Stores a reference to an object that is ready to be returned when next is called.
     */
    private T itemToDeliver;

    /**
     * Specifies whether we already looked ahead and found an object to return (the one currently stored in itemToDeliver).
     */
    private boolean itemToDeliverExists;

    /**
     * Initializes a new instance of <code>ConcatIterator{T}</code> class that contains the elements of the
     * specified input enumerated collection followed by the elements of the another
     * input enumerated collection.
     *
     * @param first The first enumerated collection.
     *
     * @param second The second enumerated collection.
     *
     *@throws ArgumentNullException - <paramref name="first"/> or <paramref name="second"/> is null.
     */
    public ConcatIterator(Iterable<? extends T> first, Iterable<? extends T> second)
    {
        if (null == first)
            throw  new ArgumentNullException("first");

        if (null == second)
            throw  new ArgumentNullException("second");

        this.second = second;
        this.first = first;
    }

    /**
     * Returns whether this enumerator has another item to enumerate.
     *
     * @return true if there is another item to enumerate; false otherwise.
     */
    public boolean hasNext()
    {
    	State originalState;
        for (;;)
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

                    if (firstIterator.hasNext())
                    {
                    	T item = firstIterator.next();
                        itemToDeliver = item;
                        itemToDeliverExists = true;
                        return true;
                    }

                    if (secondIterator.hasNext())
                    {
                    	T item = secondIterator.next();
                        itemToDeliver = item;
                        itemToDeliverExists = true;
                        return true;
                    }

                    state = State.EndOfIteration;
                    return false;

                case EndOfIteration:
                    return false;
            }

            //check the state value.
            if (state == originalState)
                return false;
        }
    }

    /**
     * Returns the item to which this iterator's cursor is currently positioned.
     *
     * @return The item to which this iterator's cursor is currently positioned.
     */
    public T next()
    {
    	State originalState;
        for (;;)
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

                    if (firstIterator.hasNext())
                    {
                    	T item = firstIterator.next();

                    	return item;
                    }

                    if (secondIterator.hasNext())
                    {
                    	T item = secondIterator.next();

                    	return item;
                    }

                    state = State.EndOfIteration;
                    break;

                case EndOfIteration:
                    throw new  NoSuchElementException();
            }

            //check the state value.
            if (originalState == state)
                throw  new  InvalidOperationException("this exception should never been reached");
        }
    }

    public void remove()
    {
        throw new  InvalidOperationException ("Remove is not supported");
    }

    /**
     * Performs initialization upon transitioning to the <see cref="Initialized"/> state.
     * <para>Initializes the two iterators and sets the <see cref="itemToDeliverExists"/> flag to false;</para>
     */
    private void initialize()
    {
        firstIterator = first.iterator();
        secondIterator = second.iterator();
        itemToDeliver = null;
        itemToDeliverExists = false;
        state = State.Initialized;
    }

}
