/*
 * Holds capacity constants; the private constructor prevents instances.
 */
package channels;

/**
 * Channel capacities.
 */
public final class ChannelCapacity {
    /** The buffer of a BUFFERED channel. */
    public static final int DEFAULT = 64;

    private ChannelCapacity() {
    }
}
