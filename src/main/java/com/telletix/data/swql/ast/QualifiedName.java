/*
 * Holds a dotted name as a linked chain, where each node keeps its last component plus a prefix
 * node for the components before it. Constructors build the chain from a single name, from a
 * prefix plus a name, or from a sequence, and ParseName splits a dotted string into components.
 * Components, full name, level count and indexed access are all derived by walking the prefix
 * chain. Equality compares components in order, and the hash uses the joined full name, so equal
 * names hash alike.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.ArgumentOutOfRangeException;
import com.telletix.data.InvalidArgumentException;
import com.telletix.data.swql.IQualifiedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class QualifiedName implements IQualifiedName {

    private IQualifiedName _prefix;
    private String _name;
    /**
     * Lazily built cache of the joined name. It remains valid because the prefix and name are only
     * assigned during construction.
     */
    private String _fullName;
    /**
     * A single empty component with no prefix, so its full name is "".
     */
    private static final QualifiedName _empty = new QualifiedName("");

    public QualifiedName(final IQualifiedName prefix, final String name) {
        if (name == null) {
            throw new ArgumentNullException("name");
        }

        _prefix = prefix;
        _name = name;
    }

    public QualifiedName(final String name) {
        if (name == null) {
            throw new ArgumentNullException("name");
        }

        _name = name;
    }

    public QualifiedName(final String... names) {
        if (names == null) {
            throw new ArgumentNullException("names");
        }

        if (names.length <= 0) {
            throw new ArgumentOutOfRangeException("names");
        }

        BuildQualifiedName(Arrays.asList(names));
    }

    public QualifiedName(final Iterable<String> names) {
        if (names == null) {
            throw new ArgumentNullException("names");
        }

        BuildQualifiedName(names);
    }

    /**
     * Each new component pushes the previous one into a fresh prefix node. For example,
     * ["a","b","c"] yields the prefix chain (a)←(b) with the name "c". An empty sequence leaves
     * both the prefix and the name null.
     */
    private void BuildQualifiedName(final Iterable<String> names) {
        QualifiedName prefix = null;
        String current = null;
        boolean first = true;
        for (String name : names) {
            if (first) {
                first = false;
            } else {
                prefix = new QualifiedName(prefix, current);
            }

            current = name;
        }

        _prefix = prefix;
        _name = current;
    }

    @Override
    public IQualifiedName getPrefix() {
        return _prefix;
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public String getFullName() {
        String s;
        if (_fullName != null) {
            s = _fullName;
        } else {
            _fullName = s = StringUtils.join(getComponents().iterator(), ".");
        }

        return s;
    }

    /**
     * Builds a new list on every call, recursing through the prefix so that the components come
     * out in order from outermost to innermost.
     */
    @Override
    public Iterable<String> getComponents() {
        List<String> names = new ArrayList<String>();
        if (_prefix != null) {
            for (String name : _prefix.getComponents()) {
                names.add(name);
            }
        }

        names.add(_name);

        return names;
    }

    /**
     * Counts the prefix nodes, not the components. "a" gives 0 and "a.b.c" gives 2, which is why
     * getLength adds one.
     */
    @Override
    public int getLevels() {
        return _prefix != null ? _prefix.getLevels() + 1 : 0;
    }

    public int getLength() {
        return getLevels() + 1;
    }

    /**
     * Walks the components in order. A negative index, or one at or beyond getLength, runs off the
     * end and throws.
     */
    public String get(int index) {
        int i = 0;
        for (String name : getComponents()) {
            if (i++ == index) {
                return name;
            }
        }
        throw new ArgumentOutOfRangeException("index");
    }

    /**
     * Null, empty or whitespace-only input is rejected. StringUtils.split drops empty tokens, so
     * "a..b" parses as ["a","b"], and "." yields no tokens, which the varargs constructor rejects.
     */
    public static QualifiedName ParseName(String name) {
        if (!StringUtils.isNotBlank(name)) {
            throw new InvalidArgumentException("name");
        }

        return new QualifiedName(StringUtils.split(name, '.'));
    }

    public static QualifiedName getEmpty() {
        return _empty;
    }

    @Override
    public String toString() {
        return getFullName();
    }

    /**
     * Fails as soon as this name runs out of components before the other one does. The final check
     * also rejects the case where this name has extra trailing components.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        QualifiedName expr = obj instanceof QualifiedName ? (QualifiedName)obj : null;
        if (expr == null) {
            return false;
        }

        Iterator<String> iterator = getComponents().iterator();
        for (String toBeCompared : expr.getComponents()) {
            if (!iterator.hasNext() || !toBeCompared.equals(iterator.next())) {
                return false;
            }
        }

        return !iterator.hasNext();
    }

    @Override
    public int hashCode() {
        return getFullName().hashCode();
    }

}
