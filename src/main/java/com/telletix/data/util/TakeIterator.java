/*
 * Yields at most count elements from a source iterable, taking one from the remaining budget on
 * each next call and stopping early if the source runs out.
 */
package com.telletix.data.util;

import com.telletix.data.InvalidOperationException;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class TakeIterator<T> implements Iterator<T>  {

	
	private int count;
	private Iterator<? extends T> source;
	
	public TakeIterator(final int count, final Iterable<? extends T> source) {
		this.count = count;
		this.source = source.iterator();
	}

	
	@Override
	public boolean hasNext() {		
		// A zero or negative count yields nothing.
		return count > 0 && source.hasNext();
	}

	
	@Override
	public T next() {
		if (count > 0 && source.hasNext())
		{
			T value = source.next();
			--count;
			return value;
		}
		
		throw new NoSuchElementException();
	}

	
	@Override
	public void remove() {
		throw new InvalidOperationException("remote is not supported");
	}
	

}
