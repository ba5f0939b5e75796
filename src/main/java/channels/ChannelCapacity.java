package channels;

/**
 * Channel capacities.
 */
public final class ChannelCapacity {
    /** The buffer of a BUFFERED channel: the system property channels.defaultBuffer, else 64. */
    public static final int DEFAULT = Integer.getInteger("channels.defaultBuffer", 64);

    private ChannelCapacity() {
    }
}
