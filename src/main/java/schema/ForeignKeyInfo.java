/*
 * One row of a foreign key listing: the key id, the position within the key, and the local and
 * referenced column names.
 */
package schema;

/**
 * One column pair of a foreign key; ordered by key id, then by its sequence in the key.
 */
public final class ForeignKeyInfo implements Comparable<ForeignKeyInfo> {
    public final int id;
    public final int sequence;
    public final String from;
    public final String to;

    public ForeignKeyInfo(int id, int sequence, String from, String to) {
        this.id = id;
        this.sequence = sequence;
        this.from = from;
        this.to = to;
    }

    @Override
    public int compareTo(ForeignKeyInfo other) {
        // Integer.compare cannot overflow the way subtraction can; example: ids 0 and 0 with
        // sequences 1 and 0 sort sequence 0 first.
        int byId = Integer.compare(id, other.id);
        return byId != 0 ? byId : Integer.compare(sequence, other.sequence);
    }
}
