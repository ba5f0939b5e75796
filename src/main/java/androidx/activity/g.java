package androidx.activity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.core.TagValue;

/**
 * Small shared helpers: string joins, resource closing and the encoders' field descriptors.
 */
public final class g {
    private g() {
    }

    public static String j(String a, String b, String c) {
        return a + b + c;
    }

    /** Appends a and b to sb and gives its text. */
    public static String k(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    /** A descriptor under construction holding one property, keyed by its type. */
    public static Map<Class<?>, Object> l(Class<?> type, Object value) {
        Map<Class<?>, Object> properties = new HashMap<>();
        properties.put(type, value);
        return properties;
    }

    /** Nests a descriptor under the given tag. */
    public static TagValue n(Map<Class<?>, Object> inner, int tag) {
        return new TagValue(tag, inner);
    }

    /** The finished, read-only descriptor. */
    public static Map<Class<?>, Object> o(Map<Class<?>, Object> properties) {
        return Collections.unmodifiableMap(properties);
    }

    /** The error an encoder reports for a value of a type it has no encoder for. */
    public static RuntimeException d(Object value) {
        return new IllegalArgumentException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
    }

    public static void p(AutoCloseable resource) throws Exception {
        resource.close();
    }
}
