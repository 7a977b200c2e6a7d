package com.telletix.data;

/**
 * Represents a generic map of keys to values.
 *
 * @param <TKey> The type of the key.
 * @param <TValue> The type of the value.
 */
public interface IMap<TKey, TValue> extends Iterable<TValue> {
  /**
   * Determines whether the map contains a value with the specified key.
   * 
   * @param key The key to locate in the map.
   * @return {@code true} if the map contains a value with the specified key; otherwise, {@code false}.
   */
  boolean containsKey(TKey key);

  /**
   * Gets the value associated with the specified key.
   *
   * @param key The key of value to be retrieved.
   * @return The value associated with the specified key.
   */
  TValue get(Object key);

  /**
   * Gets number of items in the map.
   *
   * @return Number of items in the map.
   */
  int count();
}
