/*
 * Wraps a built list in a read-only view; later changes to the builder still show.
 */
package app.core;

import java.util.Collections;
import java.util.List;

public final class ListConverter {
    private ListConverter() {
    }

    /** The built list, read-only. */
    public static List build(List builder) {
        return Collections.unmodifiableList(builder);
    }
}
