package com.zenvilin.stubs;

import android.net.ConnectivityManager;
import android.net.LinkProperties;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Stand-in for the network's DNS resolver, where the app forwards allowed queries: UDP port 53 on
 * a loopback address 127.53.x.y it picks, answering from the table it is given (name to IPv4
 * address) with one A record, and NXDOMAIN for names not in the table. start() makes it the
 * active network's DNS server through Robolectric's ConnectivityManager shadow.
 */
public final class UpstreamResolver implements AutoCloseable {
    public final InetAddress address;
    private final DatagramSocket socket;
    private final Map<String, String> table;

    private UpstreamResolver(Map<String, String> table) throws IOException {
        this.table = table;
        DatagramSocket bound = null;
        for (int attempt = 0; bound == null; attempt++) {
            ThreadLocalRandom random = ThreadLocalRandom.current();
            InetAddress candidate = InetAddress.getByAddress(new byte[] {127, 53, (byte) random.nextInt(256), (byte) (1 + random.nextInt(254))});
            try {
                bound = new DatagramSocket(new InetSocketAddress(candidate, 53));
            } catch (BindException taken) {
                // Another run holds this address: pick another (port 53 needs root).
                if (attempt == 20) throw taken;
            }
        }
        socket = bound;
        address = socket.getLocalAddress();
        Thread thread = new Thread(this::serve, "upstream-dns");
        thread.setDaemon(true);
        thread.start();
    }

    public static UpstreamResolver start(Map<String, String> table) throws IOException {
        UpstreamResolver resolver = new UpstreamResolver(table);
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        LinkProperties properties = new LinkProperties();
        properties.addDnsServer(resolver.address);
        Shadows.shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), properties);
        return resolver;
    }

    private void serve() {
        byte[] buffer = new byte[512];
        while (!socket.isClosed()) {
            try {
                DatagramPacket query = new DatagramPacket(buffer, buffer.length);
                socket.receive(query);
                byte[] reply = answer(buffer);
                socket.send(new DatagramPacket(reply, reply.length, query.getSocketAddress()));
            } catch (IOException closed) {
                return;
            }
        }
    }

    /** Header and question echoed, then the A record (name as a pointer to the question's). */
    private byte[] answer(byte[] query) throws IOException {
        StringBuilder name = new StringBuilder();
        int pos = 12;
        while (query[pos] != 0) {
            if (name.length() > 0) name.append('.');
            name.append(new String(query, pos + 1, query[pos], "US-ASCII"));
            pos += query[pos] + 1;
        }
        int questionEnd = pos + 5;
        String ip = table.get(name.toString().toLowerCase());
        ByteBuffer reply = ByteBuffer.allocate(questionEnd + 16);
        reply.put(query, 0, questionEnd);
        reply.put(2, (byte) (0x80 | (query[2] & 1)));
        reply.put(3, (byte) (ip == null ? 0x83 : 0x80));
        // NSCOUNT and ARCOUNT are zeroed and the reply ends after the question, so an EDNS OPT
        // record in the query is never echoed. A resolver that supports EDNS returns one.
        reply.putShort(6, (short) (ip == null ? 0 : 1)).putInt(8, 0);
        if (ip == null) return java.util.Arrays.copyOf(reply.array(), questionEnd);
        // The record is always type A, class IN, with TTL 60, whatever type the question asked. A
        // standard DNS resolver answers an AAAA or other query with records of that type.
        reply.putShort((short) 0xC00C).putShort((short) 1).putShort((short) 1).putInt(60).putShort((short) 4)
                .put(InetAddress.getByName(ip).getAddress());
        return reply.array();
    }

    @Override
    public void close() {
        socket.close();
    }
}
