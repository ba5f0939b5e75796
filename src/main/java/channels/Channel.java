/*
 * Holds a channel's capacity and overflow policy. The public constructor always uses SUSPEND;
 * other policies come only through subclasses.
 */
package channels;

/**
 * A channel whose sender waits while the buffer is full (capacity 0: until a receiver takes the value).
 */
public class Channel {
    /** The channels' defaults object. */
    public static final Object MARKER = ChannelDefaults.INSTANCE;

    /**
     * Fixed at construction; ChannelCapacity.DEFAULT gives the buffered size.
     */
    public final int capacity;
    public final BufferOverflow onBufferOverflow;

    public Channel(int capacity) {
        this(capacity, BufferOverflow.SUSPEND);
    }

    protected Channel(int capacity, BufferOverflow onBufferOverflow) {
        this.capacity = capacity;
        this.onBufferOverflow = onBufferOverflow;
    }
}
