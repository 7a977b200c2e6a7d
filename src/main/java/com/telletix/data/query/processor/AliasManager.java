/*
 * Hands out unique aliases from a fixed prefix plus a running counter.
 */
package com.telletix.data.query.processor;

import com.telletix.data.ArgumentNullException;

final class AliasManager {
    private int counter = 0;
    private final String prefix;

    public AliasManager(final String prefix) {
        if (prefix == null) {
            throw new ArgumentNullException("prefix");
        }
        this.prefix = prefix;
    }

    public String next() {
        // Incremented before use, so prefix "T" yields T1, T2 and so on.
        counter++;

        return prefix + counter;
    }
}
