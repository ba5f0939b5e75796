/*
 * Holds a field's tag number and an optional nested descriptor map keyed by class; the
 * one-argument constructor leaves inner null.
 */
package app.core;

import java.util.Map;

/**
 * A field's tag number, with the descriptor nested under it (null for an innermost tag).
 */
public final class TagValue implements FieldTag {
    public final int tag;
    public final Map<Class<?>, Object> inner;

    public TagValue(int tag) {
        this(tag, null);
    }

    public TagValue(int tag, Map<Class<?>, Object> inner) {
        this.tag = tag;
        this.inner = inner;
    }

    @Override
    public int tag() {
        return tag;
    }
}
