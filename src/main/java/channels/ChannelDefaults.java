/*
 * A singleton with a private constructor, so INSTANCE can be compared by identity.
 */
package channels;

/**
 * The one object standing for the channels' defaults (Channel.MARKER).
 */
public final class ChannelDefaults {
    public static final ChannelDefaults INSTANCE = new ChannelDefaults();

    private ChannelDefaults() {
    }
}
