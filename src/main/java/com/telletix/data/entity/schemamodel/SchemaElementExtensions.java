/*
 * Converts between schema elements and their internal forms in both directions. toDictionary turns
 * internals into outer elements under one shared parent and gathers them into a
 * SchemaElementDictionary. toInternals maps outer elements back to their internals.
 */
package com.telletix.data.entity.schemamodel;

import com.telletix.data.util.Enumerable;
import com.telletix.data.util.Func;

public abstract class SchemaElementExtensions {

    /**
     * The private constructor on an abstract class leaves the static methods as the only way to
     * use this type.
     */
    private SchemaElementExtensions() { }

    public static <T extends SchemaElement> SchemaElementDictionary<T> toDictionary (
            Iterable<SchemaElement.Internal<T>> internals, final SchemaElement parent) {

        Enumerable<T> items = Enumerable.fromIterable(internals)
                .select(new Func<SchemaElement.Internal<T>, T>() {
                    @Override
                    public T process(SchemaElement.Internal<T> i) {
                        // Every internal is given the same parent, so all resulting elements share
                        // it.
                        return i.getOuterSchemaElement(parent);
                    }
                });

        return new SchemaElementDictionary<T>(items);
    }

    public static <T extends SchemaElement, R extends SchemaElement.InternalBase> Iterable<R>
            toInternals(Iterable<T> elements) {

        Enumerable<R> res = Enumerable.fromIterable(elements)
                .select(new Func<T, R>() {
                    @Override
                    public R process(T e) {
                        // Each element's internal is cast to R without a check, so the caller
                        // picks R to match the elements passed in.
                        return (R) e.getInternalElement();
                    }
                });

        return res;
    }

}
