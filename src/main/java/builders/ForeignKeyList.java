/*
 * A raw ArrayList subclass that adds only an initial-capacity constructor.
 */
package builders;

import java.util.ArrayList;

/**
 * The foreign key rows being collected.
 */
public final class ForeignKeyList extends ArrayList {
    public ForeignKeyList(int initialCapacity) {
        super(initialCapacity);
    }
}
