/*
 * Bundles a tunnel packet with its IPv4 header length and query name, and cuts out the DNS
 * message.
 */
package color;

/** A DNS query read from the tunnel: its IPv4 packet, the IPv4 header length and the lower-cased name. */
public final class DnsQuery {
    public byte[] packet;
    public int headerLength;
    public String name;

    public DnsQuery(int headerLength) {
        this.headerLength = headerLength;
    }

    /** The DNS message: what follows the IPv4 and 8-byte UDP headers. */
    public byte[] payload() {
        // With a 20-byte header the message starts at byte 28; packet must be set before this
        // call.
        return java.util.Arrays.copyOfRange(packet, headerLength + 8, packet.length);
    }
}
