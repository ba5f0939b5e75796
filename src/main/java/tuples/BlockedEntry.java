/*
 * Immutable record of one blocked domain, with its three values boxed.
 */
package tuples;

/** One domain's row in the event log: blocks not yet reported, the list that matched, first block time. */
public final class BlockedEntry {
    public final Integer count;
    public final String list;
    public final Long timestamp;

    /**
     * Takes primitives and boxes them, so an entry built here never has null fields.
     */
    public BlockedEntry(int count, String list, long timestamp) {
        this.count = count;
        this.list = list;
        this.timestamp = timestamp;
    }
}
