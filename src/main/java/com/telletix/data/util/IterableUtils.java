package com.telletix.data.util;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.InvalidOperationException;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * <p>
 * Standard sequence operations over {@link Iterable} objects.
 * </p>
 * <p>
 * The operations returning an Iterable are lazy: they do not compute any
 * item until it is requested through the iterator of the returned Iterable,
 * and each call to its {@code iterator()} method starts over from the source.
 * The other operations (such as {@link #toList(Iterable)} or
 * {@link #count(Iterable)}) run through the source at once.
 * </p>
 *
 * @see Enumerable
 */
public abstract class IterableUtils {

	private IterableUtils() {
	}

	/**
	 * Returns the empty sequence.
	 *
	 * @return The empty sequence.
	 */
	public static <T> Iterable<T> empty() {
		return Collections.<T> emptyList();
	}

	/**
	 * Returns a sequence containing a single value.
	 *
	 * @param item
	 *            The value to return.
	 * @return A sequence containing the single value.
	 */
	public static <T> Iterable<T> singleton(T item) {
		return Collections.singletonList(item);
	}

	/**
	 * Determines whether a sequence contains any objects.
	 *
	 * @param source
	 *            The sequence.
	 * @return True if the sequence contains any objects; otherwise, false.
	 */
	public static boolean any(Iterable<?> source) {
		checkSource(source);
		if (source instanceof Collection) {
			return !((Collection<?>) source).isEmpty();
		}
		return source.iterator().hasNext();
	}

	/**
	 * Determines whether any elements in a sequence satisfy a condition.
	 *
	 * @param source
	 *            The sequence.
	 * @param filter
	 *            A predicate function to test each object for a condition.
	 * @return True if any elements in the sequence pass the test in the
	 *         specified predicate; otherwise, false.
	 */
	public static <T> boolean any(Iterable<? extends T> source, Predicate<? super T> filter) {
		checkSource(source);
		checkArgument(filter, "filter");
		for (T item : source) {
			if (filter.evaluate(item)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Determines whether all elements of a sequence satisfy a condition.
	 *
	 * @param source
	 *            The sequence.
	 * @param filter
	 *            A predicate function to test each object for a condition.
	 * @return True if all elements in the sequence pass the test in the
	 *         specified predicate (or the sequence is empty); otherwise, false.
	 */
	public static <T> boolean all(Iterable<? extends T> source, Predicate<? super T> filter) {
		checkSource(source);
		checkArgument(filter, "filter");
		for (T item : source) {
			if (!filter.evaluate(item)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the first object in the sequence.
	 *
	 * @param source
	 *            The sequence.
	 * @return The first object.
	 * @throws InvalidOperationException
	 *             if the sequence is empty.
	 */
	public static <T> T first(Iterable<? extends T> source) {
		checkSource(source);
		Iterator<? extends T> iterator = source.iterator();
		if (!iterator.hasNext()) {
			throw new InvalidOperationException("Sequence contains no elements");
		}
		return iterator.next();
	}

	/**
	 * Returns the first object in the sequence.
	 *
	 * @param source
	 *            The sequence.
	 * @return The first object; or null if the sequence is empty.
	 */
	public static <T> T firstOrDefault(Iterable<? extends T> source) {
		checkSource(source);
		Iterator<? extends T> iterator = source.iterator();
		return iterator.hasNext() ? iterator.next() : null;
	}

	/**
	 * Returns the first object in the sequence that matches the specified
	 * predicate.
	 *
	 * @param source
	 *            The sequence.
	 * @param filter
	 *            A predicate function to test each object for a condition.
	 * @return The first object in the sequence that matches the specified
	 *         predicate; or null if no such object was found.
	 */
	public static <T> T firstOrDefault(Iterable<? extends T> source, Predicate<? super T> filter) {
		checkSource(source);
		checkArgument(filter, "filter");
		for (T item : source) {
			if (filter.evaluate(item)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Returns the number of elements in a sequence.
	 *
	 * @param source
	 *            The sequence.
	 * @return The number of elements in the sequence.
	 */
	public static int count(Iterable<?> source) {
		checkSource(source);
		if (source instanceof Collection) {
			return ((Collection<?>) source).size();
		}
		int count = 0;
		for (Iterator<?> iterator = source.iterator(); iterator.hasNext(); iterator.next()) {
			count++;
		}
		return count;
	}

	/**
	 * Returns the maximum value in a sequence.
	 *
	 * @param source
	 *            The sequence.
	 * @return The maximum value in the sequence.
	 * @throws InvalidOperationException
	 *             if the sequence is empty.
	 */
	public static int max(Iterable<Integer> source) {
		checkSource(source);
		Iterator<Integer> iterator = source.iterator();
		if (!iterator.hasNext()) {
			throw new InvalidOperationException("Sequence contains no elements");
		}
		int max = iterator.next();
		while (iterator.hasNext()) {
			int value = iterator.next();
			if (value > max) {
				max = value;
			}
		}
		return max;
	}

	/**
	 * Creates a new {@link List} from a sequence.
	 *
	 * @param source
	 *            The sequence.
	 * @return A new (modifiable) list holding the elements of the sequence.
	 */
	public static <T> List<T> toList(Iterable<? extends T> source) {
		checkSource(source);
		if (source instanceof Collection) {
			return new ArrayList<T>((Collection<? extends T>) source);
		}
		List<T> list = new ArrayList<T>();
		for (T item : source) {
			list.add(item);
		}
		return list;
	}

	/**
	 * Copies the elements of a sequence to a new array.
	 *
	 * @param source
	 *            The sequence.
	 * @param type
	 *            The class object of the array's component type; it is needed
	 *            since at runtime the type {@code T} is not known.
	 * @return A new array holding the elements of the sequence.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] toArray(Iterable<? extends T> source, Class<T> type) {
		checkArgument(type, "type");
		List<T> list = toList(source);
		return list.toArray((T[]) Array.newInstance(type, list.size()));
	}

	/**
	 * Creates a new {@link Map} from a sequence according to a specified key
	 * selector function. When two elements have the same key, the later one
	 * is kept.
	 *
	 * @param source
	 *            The sequence.
	 * @param keySelector
	 *            The function to extract the key from each element.
	 * @return A new map, in the order of the sequence, holding the elements
	 *         keyed by their keys.
	 */
	public static <T, K> Map<K, T> toDictionary(Iterable<? extends T> source, Func<? super T, ? extends K> keySelector) {
		Map<K, T> map = new LinkedHashMap<K, T>();
		insertIntoDictionary(source, map, keySelector);
		return map;
	}

	/**
	 * Inserts the elements of a sequence into the specified map, keyed by the
	 * keys generated from the specified key selector. An element replaces
	 * any value the map already had for its key.
	 *
	 * @param source
	 *            The sequence.
	 * @param target
	 *            The map to insert into.
	 * @param keySelector
	 *            The function to extract the key from each element.
	 */
	public static <T, K> void insertIntoDictionary(Iterable<? extends T> source, Map<K, ? super T> target,
			Func<? super T, ? extends K> keySelector) {
		checkSource(source);
		checkArgument(target, "target");
		checkArgument(keySelector, "keySelector");
		for (T item : source) {
			target.put(keySelector.process(item), item);
		}
	}

	/**
	 * Performs the specified action on each element of a sequence.
	 *
	 * @param source
	 *            The sequence.
	 * @param action
	 *            The action to perform on each element.
	 */
	public static <T> void foreach(Iterable<? extends T> source, Action<? super T> action) {
		checkSource(source);
		checkArgument(action, "action");
		for (T item : source) {
			action.invoke(item);
		}
	}

	/**
	 * Casts the elements of a sequence to the type {@code R}. Since the check
	 * cannot be made at runtime, an invalid cast shows as a
	 * {@link ClassCastException} where an element is used.
	 *
	 * @param source
	 *            The sequence.
	 * @return The sequence, typed as a sequence of {@code R}.
	 */
	@SuppressWarnings("unchecked")
	public static <R> Iterable<R> cast(Iterable<?> source) {
		checkSource(source);
		return (Iterable<R>) source;
	}

	/**
	 * Projects each element of a sequence.
	 *
	 * @param source
	 *            The sequence.
	 * @param selector
	 *            The projector function.
	 * @return A lazy sequence of the projected elements.
	 */
	public static <T, R> Iterable<R> select(final Iterable<? extends T> source, final Func<? super T, ? extends R> selector) {
		checkSource(source);
		checkArgument(selector, "selector");
		return new Iterable<R>() {
			@Override
			public Iterator<R> iterator() {
				final Iterator<? extends T> iterator = source.iterator();
				return new ReadOnlyIterator<R>() {
					@Override
					public boolean hasNext() {
						return iterator.hasNext();
					}

					@Override
					public R next() {
						return selector.process(iterator.next());
					}
				};
			}
		};
	}

	/**
	 * Projects each element of a sequence to a sequence and flattens the
	 * resulting sequences into one sequence.
	 *
	 * @param source
	 *            The sequence.
	 * @param selector
	 *            The projector function.
	 * @return A lazy sequence of the elements of the projected sequences.
	 */
	public static <T, R> Iterable<R> selectMany(final Iterable<? extends T> source,
			final Func<? super T, ? extends Iterable<? extends R>> selector) {
		checkSource(source);
		checkArgument(selector, "selector");
		return new Iterable<R>() {
			@Override
			public Iterator<R> iterator() {
				final Iterator<? extends T> outer = source.iterator();
				return new ReadOnlyIterator<R>() {
					private Iterator<? extends R> inner = Collections.<R> emptyList().iterator();

					@Override
					public boolean hasNext() {
						while (!inner.hasNext()) {
							if (!outer.hasNext()) {
								return false;
							}
							inner = selector.process(outer.next()).iterator();
						}
						return true;
					}

					@Override
					public R next() {
						if (!hasNext()) {
							throw new NoSuchElementException();
						}
						return inner.next();
					}
				};
			}
		};
	}

	/**
	 * Filters a sequence based on a predicate.
	 *
	 * @param source
	 *            The sequence.
	 * @param filter
	 *            The predicate the returned elements satisfy.
	 * @return A lazy sequence of the elements that satisfy the predicate.
	 */
	public static <T> Iterable<T> where(final Iterable<? extends T> source, final Predicate<? super T> filter) {
		checkSource(source);
		checkArgument(filter, "filter");
		return new Iterable<T>() {
			@Override
			public Iterator<T> iterator() {
				return new WhereIterator<T>(source, new Predicate<T>() {
					@Override
					public boolean evaluate(T item) {
						return filter.evaluate(item);
					}
				});
			}
		};
	}

	/**
	 * Bypasses a specified number of elements in a sequence and then returns
	 * the remaining elements.
	 *
	 * @param source
	 *            The sequence.
	 * @param count
	 *            The number of elements to skip.
	 * @return A lazy sequence of the elements after the skipped ones.
	 */
	public static <T> Iterable<T> skip(final Iterable<? extends T> source, final int count) {
		checkSource(source);
		return new Iterable<T>() {
			@Override
			public Iterator<T> iterator() {
				final Iterator<? extends T> iterator = source.iterator();
				return new ReadOnlyIterator<T>() {
					private int toSkip = count;

					@Override
					public boolean hasNext() {
						while (toSkip > 0 && iterator.hasNext()) {
							iterator.next();
							toSkip--;
						}
						return iterator.hasNext();
					}

					@Override
					public T next() {
						if (!hasNext()) {
							throw new NoSuchElementException();
						}
						return iterator.next();
					}
				};
			}
		};
	}

	/**
	 * Returns a specified number of elements from the start of a sequence.
	 *
	 * @param source
	 *            The sequence.
	 * @param count
	 *            The number of elements to return.
	 * @return A lazy sequence of the first {@code count} elements.
	 */
	public static <T> Iterable<T> take(final Iterable<? extends T> source, final int count) {
		checkSource(source);
		return new Iterable<T>() {
			@Override
			public Iterator<T> iterator() {
				return new TakeIterator<T>(count, source);
			}
		};
	}

	/**
	 * Concatenates two sequences.
	 *
	 * @param first
	 *            The first sequence.
	 * @param second
	 *            The sequence to concatenate to the first one.
	 * @return A lazy sequence of the elements of the first sequence followed by
	 *         the elements of the second one.
	 */
	public static <T> Iterable<T> concat(final Iterable<? extends T> first, final Iterable<? extends T> second) {
		checkArgument(first, "first");
		checkArgument(second, "second");
		return new Iterable<T>() {
			@Override
			public Iterator<T> iterator() {
				return new ConcatIterator<T>(first, second);
			}
		};
	}

	/**
	 * Produces the set union of two sequences.
	 *
	 * @param first
	 *            The first sequence.
	 * @param second
	 *            The second sequence.
	 * @return A lazy sequence of the distinct elements of both sequences.
	 */
	public static <T> Iterable<T> union(final Iterable<? extends T> first, final Iterable<? extends T> second) {
		checkArgument(first, "first");
		checkArgument(second, "second");
		return new Iterable<T>() {
			@Override
			public Iterator<T> iterator() {
				return new UnionIterator<T>(first, second);
			}
		};
	}

	/**
	 * Produces the set union of two sequences by using a comparator to compare
	 * the elements.
	 *
	 * @param first
	 *            The first sequence.
	 * @param second
	 *            The second sequence.
	 * @param comparer
	 *            The comparator used to tell equal elements.
	 * @return A lazy sequence of the distinct elements of both sequences.
	 */
	public static <T> Iterable<T> union(final Iterable<? extends T> first, final Iterable<? extends T> second,
			final Comparator<T> comparer) {
		checkArgument(first, "first");
		checkArgument(second, "second");
		return new Iterable<T>() {
			@Override
			public Iterator<T> iterator() {
				return new UnionIterator<T>(first, second, comparer);
			}
		};
	}

	/**
	 * Produces the set difference of two sequences.
	 *
	 * @param first
	 *            The sequence whose elements are returned.
	 * @param second
	 *            The sequence whose elements are removed from the first one.
	 * @return A lazy sequence of the distinct elements of the first sequence
	 *         that are not in the second one.
	 */
	public static <T> Iterable<T> except(final Iterable<? extends T> first, final Iterable<? extends T> second) {
		checkArgument(first, "first");
		checkArgument(second, "second");
		return new Iterable<T>() {
			@Override
			public Iterator<T> iterator() {
				return new ExceptIterator<T>(first, second);
			}
		};
	}

	/**
	 * Returns the distinct elements of a sequence.
	 *
	 * @param source
	 *            The sequence.
	 * @return A lazy sequence of the distinct elements.
	 */
	public static <T> Iterable<T> distinct(final Iterable<? extends T> source) {
		checkSource(source);
		return new Iterable<T>() {
			@Override
			public Iterator<T> iterator() {
				return new DistinctIterator<T>(source);
			}
		};
	}

	/**
	 * Returns the distinct elements of a sequence by using a comparator to
	 * compare the elements.
	 *
	 * @param source
	 *            The sequence.
	 * @param comparator
	 *            The comparator used to tell equal elements.
	 * @return A lazy sequence of the distinct elements.
	 */
	public static <T> Iterable<T> distinct(final Iterable<? extends T> source, final Comparator<T> comparator) {
		checkSource(source);
		return new Iterable<T>() {
			@Override
			public Iterator<T> iterator() {
				return new DistinctIterator<T>(source, comparator);
			}
		};
	}

	/**
	 * Groups the elements of a sequence according to a key selector function.
	 *
	 * @param source
	 *            The sequence.
	 * @param keySelector
	 *            The function to extract the key of each element.
	 * @return A lazy sequence of groupings, one for each key.
	 */
	public static <T, K> Iterable<Grouping<K, T>> groupBy(final Iterable<? extends T> source, final Func<T, K> keySelector) {
		checkSource(source);
		checkArgument(keySelector, "keySelector");
		return new Iterable<Grouping<K, T>>() {
			@Override
			public Iterator<Grouping<K, T>> iterator() {
				return new GroupByIterator<T, K>(source, keySelector);
			}
		};
	}

	/**
	 * Groups the elements of a sequence according to a key selector function,
	 * ordering the keys with the specified comparator.
	 *
	 * @param source
	 *            The sequence.
	 * @param keySelector
	 *            The function to extract the key of each element.
	 * @param comparator
	 *            The comparator used to order the keys.
	 * @return A lazy sequence of groupings, one for each key, in key order.
	 */
	public static <T, K> Iterable<Grouping<K, T>> groupBy(final Iterable<? extends T> source, final Func<T, K> keySelector,
			final Comparator<K> comparator) {
		checkSource(source);
		checkArgument(keySelector, "keySelector");
		return new Iterable<Grouping<K, T>>() {
			@Override
			public Iterator<Grouping<K, T>> iterator() {
				return new GroupByIterator<T, K>(source, keySelector, comparator);
			}
		};
	}

	private static void checkSource(Object source) {
		checkArgument(source, "source");
	}

	private static void checkArgument(Object argument, String name) {
		if (argument == null) {
			throw new ArgumentNullException(name);
		}
	}

	/**
	 * Base of the iterators of this class, which do not support removal.
	 */
	private abstract static class ReadOnlyIterator<T> implements Iterator<T> {
		@Override
		public void remove() {
			throw new InvalidOperationException("remove is not supported");
		}
	}
}
