/*
 * Gathers one-line helpers for string joining, closing a resource and building the encoders' field
 * descriptors. Descriptors are built in order: descriptor() starts a mutable map with one
 * property, nest() wraps it under a tag, and finish() returns a read-only view.
 */
package app.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Small shared helpers: string joins, resource closing and the encoders' field descriptors.
 */
public final class Helpers {
    private Helpers() {
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    /** Appends a and b to sb and gives its text. */
    public static String append(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    /** A descriptor under construction holding one property, keyed by its type. */
    public static Map<Class<?>, Object> descriptor(Class<?> type, Object value) {
        Map<Class<?>, Object> properties = new HashMap<>();
        properties.put(type, value);
        return properties;
    }

    /** Nests a descriptor under the given tag. */
    public static TagValue nest(Map<Class<?>, Object> inner, int tag) {
        return new TagValue(tag, inner);
    }

    /** The finished, read-only descriptor. */
    public static Map<Class<?>, Object> finish(Map<Class<?>, Object> properties) {
        // unmodifiableMap is a view, so later changes to the map passed in still show through.
        return Collections.unmodifiableMap(properties);
    }

    /** The error an encoder reports for a value of a type it has no encoder for. */
    public static RuntimeException noEncoderError(Object value) {
        // Returned, not thrown, so the caller writes throw; getCanonicalName gives null for
        // anonymous and local classes.
        return new IllegalArgumentException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
    }

    public static void close(AutoCloseable resource) throws Exception {
        resource.close();
    }
}
