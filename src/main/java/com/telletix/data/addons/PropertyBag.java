/*
 * Holds string-keyed values in a map that orders and matches keys ignoring case, so keys differing
 * only in case, even when copied in, share one entry.
 */
package com.telletix.data.addons;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.Map;
import java.util.TreeMap;

@XStreamAlias("propertyBag")
public class PropertyBag extends TreeMap<String, Object> {
    private static final long serialVersionUID = -1311309548356787499L;

    public PropertyBag() {
        super(String.CASE_INSENSITIVE_ORDER);
    }

    public PropertyBag(Map<String, Object> otherMap) {
        super(String.CASE_INSENSITIVE_ORDER);
        this.putAll(otherMap);
    }
}
