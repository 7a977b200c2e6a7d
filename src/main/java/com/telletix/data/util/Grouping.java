package com.telletix.data.util;

import java.util.Iterator;

/**
 * Represents a collection of objects that have a common key.
 *
 * @param <TKey>
 *            The type of the keys.
 * @param <TValue>
 *            The type of the values in the collection.
 */
public final class Grouping<TKey, TValue> implements Iterable<TValue> {

	private final TKey key;
	private final Iterable<TValue> values;

	public Grouping(TKey key, Iterable<TValue> values) {
		this.key = key;
		this.values = values;
	}

	/**
	 * Gets the key of the {@link Grouping}.
	 * 
	 * @return The {@code TKey} key of the object.
	 */
	public TKey getKey() {
		return key;
	}

	/**
	 * Returns an iterator over the objects of the Grouping.
	 * 
	 * @return an {@link Iterator} of type {@code TValue}.
	 */
	@Override
	public Iterator<TValue> iterator() {
		return values.iterator();
	}

	/**
	 * Transforms the Grouping into a new Enumerable type of object.
	 * @return An Enumerable that holds the values of the current Grouping.
	 */
	public Enumerable<TValue> toEnumerable(){
		return Enumerable.fromIterable(values);
	}

}
