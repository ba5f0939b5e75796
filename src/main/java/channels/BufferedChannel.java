/*
 * A Channel subclass whose public constructor accepts any overflow policy together with the
 * capacity.
 */
package channels;

/**
 * A channel with a buffer that drops a value, as onBufferOverflow says, instead of waiting.
 */
public final class BufferedChannel extends Channel {
    public BufferedChannel(int capacity, BufferOverflow onBufferOverflow) {
        super(capacity, onBufferOverflow);
    }
}
