/*
 * Groups a source sequence by a computed key and yields one grouping per distinct key, holding
 * that key and every source element mapped to it. The whole source is read eagerly in the
 * constructor, which calls the key selector once per element. Iteration then walks the keys of the
 * filled multi-value map.
 */
package com.telletix.data.util;

import com.telletix.data.InvalidOperationException;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;

import org.apache.commons.collections.map.MultiValueMap;

public class GroupByIterator<TElement, TKey> implements Iterator<Grouping<TKey, TElement>> {

    private final MultiValueMap map;
    private final Iterator<TKey> keyIterator;

    @SuppressWarnings("unchecked")
    public GroupByIterator(Iterable<? extends TElement> source, Func<TElement, TKey> keySelector)
    {
        map = new MultiValueMap();

        for (TElement item : source)
        {
            TKey key = keySelector.process(item);
            // MultiValueMap.put adds the item to the collection for its key, creating that
            // collection for a new key, instead of replacing the earlier value.
            map.put(key, item);
        }

        keyIterator = map.keySet().iterator();
    }

    @SuppressWarnings({ "unchecked", "unused" })
    public GroupByIterator(Iterable<? extends TElement> source, Func<TElement, TKey> keySelector, Comparator<TKey> comparator)
    {
        // With a comparator, groups come out in the comparator's key order, and keys it ranks
        // equal share one group; the first constructor gives no defined key order.
        Map<TKey, TElement> tree = new TreeMap<TKey, TElement>(comparator);
        map = MultiValueMap.decorate(tree);

        for (TElement item : source)
        {
            TKey key = keySelector.process(item);
            map.put(key, item);
        }

        keyIterator = map.keySet().iterator();
    }

    @Override
    public boolean hasNext()
    {
        return keyIterator.hasNext();
    }

    @SuppressWarnings({ "unchecked", "unused" })
    @Override
    public Grouping<TKey, TElement> next()
    {
        if (keyIterator.hasNext())
        {
            TKey key = keyIterator.next();
            Collection<TElement> items = map.getCollection(key);

            return new Grouping<TKey, TElement>(key, items);
        }
        throw new NoSuchElementException();
    }

    @Override
    public void remove()
    {
        throw new InvalidOperationException("remove is not supported");
    }
}
