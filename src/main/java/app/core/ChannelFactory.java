/*
 * Picks a channel type from a capacity code and an overflow policy. In most cases a SUSPEND policy
 * gives a Channel and any other policy gives a BufferedChannel. The capacity codes -1 and
 * Integer.MAX_VALUE are the exceptions, and -2 and 0 each have their own rules.
 */
package app.core;

import channels.BufferOverflow;
import channels.BufferedChannel;
import channels.Channel;
import channels.ChannelCapacity;
import channels.ChannelDefaults;

public abstract class ChannelFactory {
    public static Channel createChannel(int capacity, BufferOverflow onBufferOverflow, int flags) {
        BufferOverflow bufferOverflow;
        // The 2 bit of flags forces SUSPEND and overrides whatever policy was passed in.
        if ((flags & 2) != 0) {
            bufferOverflow = BufferOverflow.SUSPEND;
        } else {
            bufferOverflow = onBufferOverflow;
        }
        // With code -2, SUSPEND gets a Channel sized by ChannelCapacity.DEFAULT, and any other
        // policy gets a one-slot BufferedChannel.
        if (capacity == -2) {
            if (bufferOverflow == BufferOverflow.SUSPEND) {
                Object marker = Channel.MARKER;
                ChannelDefaults.INSTANCE.getClass();
                int defaultCapacity = ChannelCapacity.DEFAULT;
                return new Channel(defaultCapacity);
            }
            return new BufferedChannel(1, bufferOverflow);
        }
        // Code -1 accepts only SUSPEND, which is then replaced by a one-slot BufferedChannel using
        // DROP_OLDEST.
        if (capacity == -1) {
            if (bufferOverflow != BufferOverflow.SUSPEND) {
                throw new IllegalArgumentException("CONFLATED capacity cannot be used with non-default onBufferOverflow");
            }
            return new BufferedChannel(1, BufferOverflow.DROP_OLDEST);
        }
        // Capacity 0 with a policy other than SUSPEND is raised to one slot.
        if (capacity == 0) {
            if (bufferOverflow == BufferOverflow.SUSPEND) {
                return new Channel(0);
            }
            return new BufferedChannel(1, bufferOverflow);
        }
        // Integer.MAX_VALUE gives a Channel whatever the policy is.
        if (capacity == Integer.MAX_VALUE) {
            return new Channel(Integer.MAX_VALUE);
        }
        if (bufferOverflow == BufferOverflow.SUSPEND) {
            return new Channel(capacity);
        }
        return new BufferedChannel(capacity, bufferOverflow);
    }
}
