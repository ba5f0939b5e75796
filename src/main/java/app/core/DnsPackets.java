/*
 * Reads fields of DNS messages and wraps a resolver's answer into the IPv4/UDP packet written back
 * into the tunnel, taking addresses and ports from the query's original packet.
 */
package app.core;

import java.nio.ByteBuffer;

import color.DnsQuery;

/** Byte-level helpers for the DNS packets that pass through the tunnel. */
public final class DnsPackets {
    private DnsPackets() {}

    /** The big-endian unsigned 16-bit value at offset. */
    public static int readUInt16(int offset, byte[] bytes) {
        // Bytes 0x01 and 0x02 give 258; masking with 0xFF stops negative bytes from
        // sign-extending.
        return ((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF);
    }

    /** Length of the 12-byte header plus the first question (name, QTYPE and QCLASS). */
    public static int messageLength(byte[] message) {
        int pos = 12;
        while (message[pos] != 0) {
            // Each label is a length byte followed by that many bytes; for the name "a" (1, 'a',
            // 0) the loop stops at offset 14 and the result is 19.
            pos += (message[pos] & 0xFF) + 1;
        }
        return pos + 1 + 4;
    }

    /**
     * The IPv4/UDP packet that carries dns back to the query's sender: addresses and ports are the
     * query's, swapped. The UDP checksum is left 0 (none), which IPv4 allows.
     */
    public static byte[] buildReply(DnsQuery query, byte[] dns) {
        byte[] packet = query.packet;
        int ihl = query.headerLength;
        int total = 20 + 8 + dns.length;
        ByteBuffer buffer = ByteBuffer.allocate(total);
        // 0x45 is IPv4 with a 20-byte header; the zero int clears identification, flags and
        // fragment offset; then come TTL 64, protocol 17 (UDP) and a checksum slot filled in
        // below, followed by the swapped addresses and ports.
        buffer.put((byte) 0x45).put((byte) 0).putShort((short) total)
                .putInt(0)
                .put((byte) 64).put((byte) 17).putShort((short) 0)
                .put(packet, 16, 4).put(packet, 12, 4)
                .put(packet, ihl + 2, 2).put(packet, ihl, 2)
                .putShort((short) (8 + dns.length)).putShort((short) 0)
                .put(dns);
        byte[] reply = buffer.array();
        int sum = 0;
        // The header checksum is the ones' complement of the 16-bit ones' complement sum of the 20
        // header bytes, taken while bytes 10 and 11 are still zero; the loop folds carries back
        // in.
        for (int i = 0; i < 20; i += 2) sum += readUInt16(i, reply);
        while ((sum >> 16) != 0) sum = (sum & 0xFFFF) + (sum >> 16);
        reply[10] = (byte) (~sum >> 8);
        reply[11] = (byte) ~sum;
        return reply;
    }
}
