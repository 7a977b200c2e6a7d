package com.telletix.data.util;

import java.time.ZonedDateTime;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A utility class for manipulating types
 */
public final class TypeUtils {

    /**
     * Holds both the boxed and the primitive class objects, so Integer.class and int.class both
     * count; String is not included.
     */
    private static final HashSet<Class<?>> WrapperTypes = getWrapperTypes();

    /**
     * Keyed by simple class name with case-insensitive lookup, so the package is ignored and
     * "integer" matches the same entry as "Integer".
     */
    private static Map<String, String> javaToDotNetTypeMap = Collections.unmodifiableMap(new TreeMap<String, String>(
            String.CASE_INSENSITIVE_ORDER) {
        {
            put("Short", "System.Int16");
            put("Integer", "System.Int32");
            put("int", "System.Int32");
            put("Long", "System.Int64");
            put("Byte", "System.Byte");
            put("Boolean", "System.Boolean");
            put("char", "System.char");
            put("String", "System.String");
            put("Float", "System.Float");
            put("Double", "System.Double");
            put("ZonedDateTime", "System.DateTime");
            // Calendar and ZonedDateTime both map to System.DateTime, while the reverse map
            // returns only ZonedDateTime.
            put("Calendar", "System.DateTime");
        }
    });

    /**
     * Case-insensitive like the forward map, so "system.int32" resolves to Integer.class; the "[]"
     * entries let array type names resolve too.
     */
    private static Map<String, Class<?>> dotNetToJavaTypeMap = Collections
            .unmodifiableMap(new TreeMap<String, Class<?>>(String.CASE_INSENSITIVE_ORDER) {
                {
                    put("System.Int16", Short.class);
                    put("System.Int32", Integer.class);
                    put("System.Int64", Long.class);
                    put("System.Byte", Byte.class);
                    put("System.Boolean", Boolean.class);
                    put("System.char", char.class);
                    put("System.String", String.class);
                    put("System.Float", Float.class);
                    put("System.Double", Double.class);
                    put("System.DateTime", ZonedDateTime.class);

                    put("System.Int16[]", Short[].class);
                    put("System.Int32[]", Integer[].class);
                    put("System.Int64[]", Long[].class);
                    put("System.Byte[]", Byte[].class);
                    put("System.Boolean[]", Boolean[].class);
                    put("System.char[]", char[].class);
                    put("System.String[]", String[].class);
                    put("System.Float[]", Float[].class);
                    put("System.Double[]", Double[].class);
                    put("System.DateTime[]", ZonedDateTime[].class);
                }
            });

    /**
     * Gets the .Net Type of the given java class
     *
     * @param clazz The Java class
     * @return The .Net type name
     */
    public static String getDotNetType(Class<?> clazz) {
        // Array classes give names like "Integer[]", which have no entry here, so they come back
        // unchanged; any unmapped class, such as Foo, returns "Foo".
        String simpleName = clazz.getSimpleName();
        if (javaToDotNetTypeMap.containsKey(simpleName))
            return javaToDotNetTypeMap.get(simpleName);

        return simpleName;
    }

    /**
     * Checks if the given .Net type is in dot net primitive type
     *
     * @param type .net type
     * @return true if type is primitive, else false
     */
    public static boolean isDotNetPrimitiveType(String type) {
        // Also true for the array names, such as "System.Int32[]", because the check uses the same
        // table.
        return dotNetToJavaTypeMap.containsKey(type);

    }

    /**
     * Checks if the type is a primitive type
     *
     * @param clazz The class to check
     * @return true if type is primitive, else false
     */
    public static boolean isPrimitiveType(Class<?> clazz) {
        return WrapperTypes.contains(clazz);
    }

    /**
     * Returns true if the object represents an array
     *
     * @param obj The object to check
     * @return true if the object is an array, else false
     */
    public static boolean isArray(Object obj) {
        // A null object is rejected with an exception rather than reported as false; the other
        // type checks below do the same.
        if (obj == null) {
            throw new IllegalArgumentException();
        }

        return obj.getClass().isArray();
    }

    /**
     * Returns true if the object represents an array of primitives
     *
     * @param obj The object to check
     * @return true if the object is an array of primitives, else false
     */
    public static boolean isArrayOfPrimitives(Object obj) {
        if (obj == null) {
            throw new IllegalArgumentException();
        }

        // Both int[] and Integer[] pass, because the component type is checked against the set of
        // boxed and primitive classes; String[] does not.
        return obj.getClass().isArray() && isPrimitiveType(obj.getClass().getComponentType());
    }

    /**
     * Returns true if the object represents a List
     *
     * @param object The object to check
     * @return true if the object is a List, otherwise false
     */
    public static boolean isList(Object object) {
        if (object == null) {
            throw new IllegalArgumentException();
        }

        // Uses the runtime class, so any List implementation, such as ArrayList, counts.
        return List.class.isAssignableFrom(object.getClass());
    }

    /**
     * Returns true if the object represents a Map
     *
     * @param object The object to check
     * @return true if the object is a Map, otherwise false
     */
    public static boolean isMap(Object object) {
        if (object == null) {
            throw new IllegalArgumentException();
        }

        return Map.class.isAssignableFrom(object.getClass());
    }

    /**
     * Returns true if the object represents a Collection
     *
     * @param object The object to check
     * @return true if the object is a Collection, otherwise false
     */
    public static boolean isCollection(Object object) {
        if (object == null) {
            throw new IllegalArgumentException();
        }

        return Collection.class.isAssignableFrom(object.getClass());
    }

    private static HashSet<Class<?>> getWrapperTypes() {
        HashSet<Class<?>> ret = new HashSet<>();
        ret.add(Boolean.class);
        ret.add(boolean.class);
        ret.add(Character.class);
        ret.add(char.class);
        ret.add(Byte.class);
        ret.add(byte.class);
        ret.add(Short.class);
        ret.add(short.class);
        ret.add(Integer.class);
        ret.add(int.class);
        ret.add(Long.class);
        ret.add(long.class);
        ret.add(Float.class);
        ret.add(float.class);
        ret.add(Double.class);
        ret.add(double.class);
        ret.add(Void.class);
        return ret;
    }

    /**
     * Returns null when the name has no entry; lookup ignores case.
     */
    public static Class<?> getJavaTypeForDotNetType(String type) {
        return dotNetToJavaTypeMap.get(type);
    }

}
