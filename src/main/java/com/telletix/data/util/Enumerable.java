package com.telletix.data.util;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Represents an Iterable object supporting all standard Sequence
 * operations.
 * </p>
 * <p>
 * It is intended to wrap all Iterators that supports all standard operations
 * from the class {@link IterableUtils} and as such it should not be used
 * directly.
 * </p>
 * <p>
 * The service is implemented in such a way that instead of creating new
 * collections, it provides the required operation when the next item is
 * requested. As such the functions store in the class represents actual
 * executable objects that computes each item's value. The value of the items
 * are not being computed, unless explicitly requested, using the iterator
 * returned by the call to the {@link #iterator()} method of the encapsulated
 * source.
 * </p>
 * <p>
 * As such the state of the iterator returned using the
 * {@link #iterator()} method is the currently accepted state.
 * </p>
 *
 * @param <T>
 *            the type of the encapsulated object
 * @see IterableUtils
 */
public final class Enumerable<T> implements Iterable<T> {

	/**
	 * Returns the empty sequence.
	 *
	 * @return The empty sequence.
	 */
	public static <T> Enumerable<T> empty() {
		return new Enumerable<>(IterableUtils.<T> empty());
	}

	/**
	 * Returns a collection containing a single value.
	 *
	 * @param item
	 *            A value to return.
	 * @return A collection containing a single value (of type {@link T}).
	 */
	public static <T> Enumerable<T> singleton(T item) {
		return new Enumerable<T>(IterableUtils.<T> singleton(item));
	}

	/**
	 * Creates an Enumerable from another Iterable.
	 *
	 * @param source
	 *            The Iterable to use for creating the new Enumerable.
	 * @return A new Enumerable created from the provided Iterable.
	 */
	public static <T> Enumerable<T> fromIterable(Iterable<? extends T> source) {
		// The wildcard lets, for example, a List<Integer> back an Enumerable<Number>. The argument
		// is stored as given, not copied.
		return new Enumerable<>(source);
	}

	/**
	 * Creates an Enumerable from an array of object.
	 *
	 * @param source
	 *            The array of object to use for creating the new Enumerable.
	 * @return A new Enumerable created from the provided array of object.
	 */
	public static <T> Enumerable<T> fromArray(T[] source) {
		// Arrays.asList is a fixed-size view backed by the array, so writes to the array after
		// this call are seen when iterating. A null array throws NullPointerException.
		return new Enumerable<T>(Arrays.asList(source));
	}

	/**
	 * Wrapped value of the encapsulated object.
	 */
	private final Iterable<? extends T> source;

	/**
	 * Initializes a new instance of {@link Enumerable} with the specified
	 * source.
	 *
	 * @param source
	 *            The encapsulated object to initialize this new instance with.
	 */
	private Enumerable(Iterable<? extends T> source) {
		// Only the reference is stored, and every operation wraps a new Enumerable around a
		// derived Iterable. This instance therefore never changes, and later changes to the source
		// show on its next iteration.
		this.source = source;
	}

	/**
	 * Returns an iterator over a set of elements of type T.
	 *
	 * @return an Iterator.
	 */
	@Override
	public Iterator<T> iterator() {
		// The unchecked cast holds because source only yields subtypes of T. The source's own
		// iterator is returned, so its remove(), where supported, changes the source itself.
		return (Iterator<T>) source.iterator();
	}

	/**
	 * Determines whether a sequence contains any objects.
	 *
	 * @return True if the Iterable contains any objects; otherwise, false.
	 */
	public boolean any() {
		// Nothing is cached in this class, so each terminal call such as any, count or first reads
		// the source again. A source that can be iterated only once cannot serve two such calls.
		return IterableUtils.any(source);
	}

	/**
	 * Determines whether any elements in a sequence satisfy a condition.
	 *
	 * @param filter
	 *            A predicate function to test each object for a condition.
	 * @return True if any elements in the sequence pass the test in the
	 *         specified predicate; otherwise, false.
	 */
	public boolean any(Predicate<T> filter) {
		return IterableUtils.any(source, filter);
	}

	/**
	 * Determines whether all elements of a sequence satisfy a condition.
	 *
	 * @param filter
	 *            A predicate function to test each object for a condition.
	 * @return True if all elements in the sequence pass the test in the
	 *         specified predicate; otherwise, false.
	 */
	public boolean all(Predicate<T> filter) {
		return IterableUtils.all(source, filter);
	}

	/**
	 * Casts the {@link #source} Iterable, of type {@code object}, into type
	 * {@code R}.
	 *
	 * @return The new Enumerable after the cast. If the cast is invalid an
	 *         exception will be thrown when the required element is requested
	 *         using the Iterator returned from this Enumerable.
	 */
	public <R> Enumerable<R> cast() {
		return new Enumerable<R>(IterableUtils.<R> cast(source));
	}

	/**
	 * Concatenates two sequences and returns the result.
	 *
	 * @param other
	 *            The Iterable to concatenate.
	 * @return An {@link Enumerable} that contains the concatenated elements of
	 *         the two Iterable objects.
	 */
	public Enumerable<T> concat(Iterable<? extends T> other) {
		return new Enumerable<>(IterableUtils.concat(source, other));
	}

	/**
	 * Concatenates the members of this iterable collection with a single value.
	 *
	 * @param other
	 *            The single value to concatenate.
	 * @return The contents of this iterable collection, with the specified
	 *         value added to the end.
	 * @see #concat(Iterable)
	 * @see {@link IterableUtils#singleton(Object)}
	 */
	public <TEx extends T> Enumerable<T> concat(TEx other) {
		// This delegates to concat(Iterable) with a one-element sequence, so the value comes after
		// all source elements.
		return concat(IterableUtils.singleton(other));
	}

	/**
	 * Returns the number of elements in a sequence.
	 *
	 * @return The number of elements in the input sequence.
	 */
	public int count() {
		return IterableUtils.count(source);
	}

	/**
	 * Returns this Iterable object after filtering out all of its duplicated
	 * elements.
	 *
	 * @return The current Enumerable, but set to filter all of its duplicated
	 *         elements.
	 */
	public Enumerable<T> distinct() {
		return new Enumerable<>(IterableUtils.distinct(source));
	}

	/**
	 * Returns this Iterable object after filtering out all of its duplicated
	 * elements according to the specified comparer.
	 *
	 * @param comparator
	 *            The object used to compare [this] values.
	 * @return The current Enumerable, but set to filter all of its duplicated
	 *         elements according to the specified comparer.
	 */
	public Enumerable<T> distinct(Comparator<T> comparator) {
		return new Enumerable<>(IterableUtils.distinct(source, comparator));
	}

	/**
	 * Produces the set difference of two sequences.
	 *
	 * @param other
	 *            An Iterable whose elements that also occur in the first
	 *            sequence will cause those elements to be removed from the
	 *            returned sequence.
	 * @return An {@link Enumerable} that contains the set difference of the
	 *         elements of two Iterable objects.
	 */
	public Enumerable<T> except(Iterable<? extends T> other) {
		return new Enumerable<>(IterableUtils.except(source, other));
	}

	/**
	 * Returns the first object in the sequence.
	 *
	 * @return The first object.
	 */
	public T first() {
		return IterableUtils.first(source);
	}

	/**
	 * Returns the first object in the sequence.
	 *
	 * @return The first object; or null if no such object was found.
	 */
	public T firstOrDefault() {
		return IterableUtils.<T> firstOrDefault(source);
	}

	/**
	 * Returns the first object in the sequence that matches the specified
	 * predicate.
	 *
	 * @return The first object in the sequence that matches the specified
	 *         predicate; or null if no such object was found.
	 */
	public T firstOrDefault(Predicate<T> filter) {
		return IterableUtils.<T> firstOrDefault(source, filter);
	}

	/**
	 * Performs the specified action on each element of this collection.
	 *
	 * @param action The {@link Action<T>} object representing the function to perform on each element of
	 * this collection.
	 */
	public void forEach(Action<T> action) {
		IterableUtils.foreach(source, action);
	}

	/**
	 * Groups the object of this Iterable according to a specified key selector
	 * function.
	 *
	 * @param keySelector
	 *            The function to extract the key of each object.
	 * @return An Enumerable where each {@link Grouping} has its
	 *         {@link Grouping#getKey()} property set to the key returned by the
	 *         keySelector, and all the {@code object} belonging to the key as
	 *         the value.
	 */
	public <TKey> Enumerable<Grouping<TKey, T>> groupBy(Func<T, TKey> keySelector) {
		return new Enumerable<Grouping<TKey, T>>(IterableUtils.groupBy(source, keySelector));
	}

	/**
	 * Groups the object of this Iterable according to a specified key selector
	 * function and compares the keys by using a specified comparator.
	 *
	 * @param keySelector
	 *            The function to extract the key of each object.
	 * @param comparator
	 *            The object used to strictly order the keys by which the
	 *            grouping should happen.
	 * @return An Enumerable where each {@link Grouping} has its
	 *         {@link Grouping#getKey()} property set to the key returned by the
	 *         keySelector, and all the {@code object} belonging to the key as
	 *         the value, and where the keys are ordered according to the
	 *         comparer.
	 */
	public <TKey> Enumerable<Grouping<TKey, T>> groupBy(Func<T, TKey> keySelector, Comparator<TKey> comparator) {
		return new Enumerable<Grouping<TKey, T>>(IterableUtils.groupBy(source, keySelector, comparator));
	}

	/**
	 * Returns the maximum value in the sequence.
	 *
	 * @param selector
	 *            The selector function.
	 * @return The maximum value in the sequence.
	 */
	public int max(Func<T, Integer> selector) {
		Iterable<Integer> selected = IterableUtils.select(source, selector);
		return IterableUtils.max(selected);
	}

	/**
	 * Projects each object of this Iterable.
	 *
	 * @param selector
	 *            The projector function.
	 * @return The new {@link Enumerable} object.
	 * @throws ClassCastException
	 *             if the resulting object type (or one of its sub-objects) by
	 *             applying the selector (projection) function is not of type
	 *             {@code R}.
	 */
	public <R> Enumerable<R> select(Func<? super T, ? extends R> selector) {
		// The wildcards let a Func declared over a supertype of T be passed, with a result that is
		// any subtype of R.
		return new Enumerable<R>(IterableUtils.select(source, selector));
	}

	/**
	 * Projects each object of this Iterable to an Iterable and flattens the
	 * resulting sequences into one un-nested sequence.
	 *
	 * @param selector
	 *            The projector function.
	 * @return The new {@link Enumerable} object.
	 * @throws ClassCastException
	 *             if the resulting object type (or one of its sub-objects) by
	 *             applying the selector (projection) function is not of type
	 *             {@code R}.
	 */
	public <R> Enumerable<R> selectMany(final Func<? super T, ? extends Iterable<? extends R>> selector) {
		// Each element's Iterable is flattened in place, so the result's length is the sum of the
		// inner lengths, e.g. inner sizes 2, 0 and 3 give 5 elements.
		return new Enumerable<R>(IterableUtils.selectMany(source, selector));
	}

	/**
	 * Bypasses a specified number of elements in a sequence and then returns
	 * the remaining elements.
	 *
	 * @param count
	 *            The number of elements to skip before returning the remaining
	 *            elements.
	 * @return An {@link Enumerable} object that contains the elements that occur
	 *         after the specified index in this Iterable.
	 */
	public Enumerable<T> skip(int count) {
		return new Enumerable<>(IterableUtils.skip(source, count));
	}

	/**
	 * Takes a specified number of objects from this Iterable
	 *
	 * @param count
	 *            The number of objects to take
	 * @return The new Enumerable with the taken objects
	 */
	public Enumerable<T> take(int count) {
		return new Enumerable<>(IterableUtils.take(source, count));
	}

	/**
	 * Copies the contents of this Iterable to a new {@code T} array.
	 *
	 * @param type
	 *            The class object representing the type {@code T} to create in
	 *            the returned array. Only, the class object is need since at
	 *            runtime the array has no information about the type
	 *            {@code T}.
	 * @return A new array of type {@code T}, containing the elements of this
	 *         Iterable.
	 */
	public T[] toArray(Class<T> type) {
		// T is erased at run time, so the Class object is what allows an array of the real element
		// type to be built. An Object[] returned as T[] would fail with ClassCastException at the
		// caller.
		return IterableUtils.toArray(source, type);
	}

	/**
	 * Creates a {@link List<T>} from a Iterable.
	 *
	 * @return The new {@link List<T>} object.
	 */
	public List<T> toList() {
		return IterableUtils.toList(source);
	}

	/**
	 * Creates a Map<K, V> from this Iterable according to a specified key
	 * selector function.
	 *
	 * @param keySelector
	 *            The function to extract the key from each object.
	 * @return An Map<K, V> that contains keys and objects. The values
	 *         of the map are of the same type as the compile type of this
	 *         Iterable ({@link T}).
	 */
	public <K> Map<K, T> toDictionary(Func<T, K> keySelector) {
		// This builds a new map, unlike insertIntoDictionary, which writes into a map the caller
		// supplies.
		return IterableUtils.toDictionary(source, keySelector);
	}

	/**
	 * Inserts the elements of this Iterable into the specified map, keyed by
	 * the keys generated from the specified key selector.
	 * @param target The target Map<K, T>  to insert into and update.
	 * @param keySelector The function to generate the keys from the value.
	 */
	public <K> void insertIntoDictionary(Map<K, T> target, Func<T,K> keySelector) {
		// The caller's map is modified in place and no new map is created, so the caller keeps
		// ownership of target.
		IterableUtils.insertIntoDictionary(source, target, keySelector);
	}

	/**
	 * Produces the set union of two sequences.
	 *
	 * @param other
	 *            An Iterable whose distinct elements form the second set for
	 *            the union.
	 * @return An {@link Enumerable} that contains the elements from both input
	 *         sequences.
	 */
	public Enumerable<T> union(Iterable<? extends T> other) {
		return new Enumerable<>(IterableUtils.union(source, other));
	}

	/**
	 * Produces the set union of two sequences by using a comparer to compare
	 * values.
	 *
	 * @param other
	 *            An Iterable whose distinct elements form the second set for
	 *            the union.
	 * @param comparer
	 *            The object used to compare [this] values.
	 * @return An {@link Enumerable} that contains the elements from both input
	 *         sequences.
	 */
	public Enumerable<T> union(Iterable<? extends T> other, Comparator<T> comparer) {
		return new Enumerable<>(IterableUtils.union(source, other, comparer));
	}

	/**
	 * Filters the object of this Iterable based on a predicate.
	 *
	 * @param filter
	 *            The filtering function that filters out object.
	 * @return An {@link Enumerable} object set to filter out {@code object} from this
	 *         Iterable.
	 */
	public Enumerable<T> where(Predicate<T> filter) {
		return new Enumerable<>(IterableUtils.where(source, filter));
	}

}
