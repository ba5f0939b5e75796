/*
 * Runs DnsVpnService against the TunDevice shadow, whose peer channel acts as the far end of the
 * tunnel. Tests write raw IPv4/UDP DNS packets to the peer and read the replies back from it.
 * Covers toggling protection through VPN consent, the stop action, revocation and refused consent.
 * Blocked names must be answered locally with NXDOMAIN while others are forwarded to an
 * UpstreamResolver stub, and the event log, threat log, counter and notification are checked. The
 * blocklist loader's fallback for missing or bad files is also covered.
 */
package com.zenvilin.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zenvilin.stubs.TunDevice;
import com.zenvilin.stubs.UpstreamResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVpnService;

import app.core.BlockListLoader;
import app.core.ProtectionStarter;
import app.mainui.BlockedDomainStore;
import app.mainui.BlockedListStore;
import app.mainui.DomainFilter;
import tuples.BlockedEntry;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TunDevice.class)
public class ProtectionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preferences file where the service records protectionOn and blockedTotal.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("zenvilin", 0);

    @Before
    public void grantConsent() {
        ShadowVpnService.setPrepareResult(null);
    }

    /**
     * ProtectionStarter.start only sends the start intent; Robolectric does not run services, so
     * the intent is taken and used to build and start DnsVpnService here.
     */
    private ServiceController<DnsVpnService> start() {
        ProtectionStarter.start(app);
        return run(shadowOf(app).getNextStartedService());
    }

    private static ServiceController<DnsVpnService> run(Intent intent) {
        return Robolectric.buildService(DnsVpnService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void protectionTurnsOnAndOff() {
        // Off: the toggle asks for VPN consent first; once given, protection starts.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.toggleProtection();
        // The consent intent is captured first; the prepare result is then cleared so that, after
        // RESULT_OK, the start goes through.
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ShadowVpnService.setPrepareResult(null);
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);
        ServiceController<DnsVpnService> on = run(shadowOf(app).getNextStartedService());
        assertTrue(on.get().running);
        assertTrue(prefs.getBoolean("protectionOn", false));
        // On: the toggle sends the stop action.
        activity.toggleProtection();
        // The stop intent is delivered to the same running service as a second command, with
        // startId 2.
        on.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertFalse(on.get().running || prefs.getBoolean("protectionOn", true));
        assertTrue(shadowOf(on.get()).isStoppedBySelf());

        ServiceController<DnsVpnService> revoked = start();
        revoked.get().onRevoke();
        assertFalse(revoked.get().running || prefs.getBoolean("protectionOn", true));

        // Consent is withdrawn while protectionOn is still true: the started service refuses to
        // run, clears the flag and stops itself.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        prefs.edit().putBoolean("protectionOn", true).commit();
        ServiceController<DnsVpnService> refused = start();
        assertFalse(refused.get().running || prefs.getBoolean("protectionOn", true));
        assertTrue(shadowOf(refused.get()).isStoppedBySelf());
    }

    @Test
    public void tunnelAnswersBlockedNamesAndForwardsTheRest() throws Exception {
        // Notification permission is granted so the block notification can be posted and counted
        // below.
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        Files.write(new File(app.getFilesDir(), "blocklist.json").toPath(),
                "{\"etag\":\"e1\",\"domains\":[\"bad.example\"],\"organisation\":[\"Corp.Example.\"]}".getBytes());
        try (UpstreamResolver upstream = UpstreamResolver.start(Map.of("good.example", "192.0.2.7"))) {
            ServiceController<DnsVpnService> service = start();
            byte[] query = packet(0x1234, 40000, 53, 4, "bad.example");
            byte[] reply = exchange(query);
            // Addresses and ports swapped, ID kept, NXDOMAIN, the question echoed and nothing else.
            assertArrayEquals(Arrays.copyOfRange(query, 12, 16), Arrays.copyOfRange(reply, 16, 20));
            // Offsets follow packet's 20-byte IPv4 header plus the 8-byte UDP header: ports at 20
            // and 22, the DNS ID at 28 and flags at 30; everything from 32 onward must equal the
            // query.
            assertEquals(53, u16(reply, 20));
            assertEquals(40000, u16(reply, 22));
            assertEquals(0x1234, u16(reply, 28));
            assertEquals(0x8183, u16(reply, 30));
            assertArrayEquals(Arrays.copyOfRange(query, 32, query.length), Arrays.copyOfRange(reply, 32, reply.length));

            // A mixed-case subdomain of a listed domain is blocked as well.
            assertEquals(0x8183, u16(exchange(packet(7, 40001, 53, 4, "Ads.Bad.Example")), 30));
            assertEquals(0x8183, u16(exchange(packet(8, 40002, 53, 4, "x.corp.example")), 30));
            // Neither an IPv6 packet nor one to port 54 is answered: the next reply is the allowed query's.
            TunDevice.peer.write(ByteBuffer.wrap(packet(9, 40003, 53, 6, "bad.example")));
            TunDevice.peer.write(ByteBuffer.wrap(packet(10, 40003, 54, 4, "bad.example")));
            // The allowed name is forwarded upstream; the reply has flags 0x8180 and ends with the
            // four address bytes the stub was given for good.example.
            byte[] allowed = exchange(packet(11, 40004, 53, 4, "good.example"));
            assertEquals(11, u16(allowed, 28));
            assertEquals(0x8180, u16(allowed, 30));
            assertArrayEquals(new byte[] {(byte) 192, 0, 2, 7}, Arrays.copyOfRange(allowed, allowed.length - 4, allowed.length));

            File files = app.getFilesDir();
            // bad.example counts 2, from the first query and Ads.Bad.Example; the IPv6 and port-54
            // packets add nothing. blockedTotal is 3 once x.corp.example is added, and the threat
            // log holds one entry per list entry hit: bad.example and corp.example.
            Map events = BlockedDomainStore.COORDINATOR.getEventLog(new File(files, "blocked-events.json")).entries;
            assertEquals(2, ((BlockedEntry) events.get("bad.example")).count.intValue());
            assertEquals("organisation", ((BlockedEntry) events.get("corp.example")).list);
            assertEquals(2, new BlockedListStore(new File(files, "threat-log.json")).entries.size());
            assertEquals(3, prefs.getLong("blockedTotal", 0));
            // Notified once: the repeats fall within the per-domain hour and the one-minute window.
            assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
            // The service is destroyed inside the try block, so it stops before the upstream stub
            // is closed.
            service.destroy();
        }
    }

    @Test
    public void missingOrBadBlocklistGivesEmptyFilter() throws Exception {
        File file = new File(app.getFilesDir(), "blocklist.json");
        // A missing file still yields a filter, with an empty blocked set; bad JSON gives a null
        // first element and empty suffixes rather than an exception.
        assertTrue(((DomainFilter) BlockListLoader.load(file).second).blocked.isEmpty());
        Files.write(file.toPath(), "not json".getBytes());
        assertNull(BlockListLoader.load(file).first);
        assertTrue(((DomainFilter) BlockListLoader.load(file).second).blocked_suffixes.isEmpty());
    }

    /**
     * Sends one packet and waits up to 10 s for a single reply, so a packet the service drops
     * fails the test with a timeout. The result is trimmed to the received length.
     */
    private static byte[] exchange(byte[] packet) throws Exception {
        TunDevice.peer.write(ByteBuffer.wrap(packet));
        DatagramPacket reply = new DatagramPacket(new byte[1500], 1500);
        TunDevice.peer.socket().setSoTimeout(10000);
        TunDevice.peer.socket().receive(reply);
        return Arrays.copyOf(reply.getData(), reply.getLength());
    }

    /**
     * Reads a big-endian 16-bit value; masking each byte stops sign extension, so bytes 0x81 and
     * 0x83 give 0x8183 rather than a negative number.
     */
    private static int u16(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF);
    }

    /** An IPv4/UDP packet from 10.0.0.2 to 10.0.0.53 with one DNS question for name (type A). */
    private static byte[] packet(int id, int sourcePort, int port, int version, String name) {
        // The header starts with the query ID split into a high and a low byte; the rest of the
        // header is fixed.
        ByteArrayOutputStream dns = new ByteArrayOutputStream();
        dns.writeBytes(new byte[] {(byte) (id >> 8), (byte) id, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0});
        // Each label is written with a one-byte length prefix taken from its char count, so this
        // only suits ASCII labels shorter than 64 characters.
        for (String label : name.split("\\.")) {
            dns.write(label.length());
            dns.writeBytes(label.getBytes());
        }
        // A zero byte ends the name, then the question's type and class follow.
        dns.writeBytes(new byte[] {0, 0, 1, 0, 1});
        // 28 is the 20-byte IPv4 header plus the 8-byte UDP header. For "bad.example" the name
        // takes 13 bytes and the question 17, so the DNS part is 29 bytes and the whole packet 57.
        int length = 28 + dns.size();
        // The first byte puts version in the high nibble and a 5-word header length in the low
        // nibble; version 6 keeps this IPv4 layout, which the service must ignore. Protocol 17
        // marks UDP, and the checksums are left at zero.
        return ByteBuffer.allocate(length).put((byte) (version << 4 | 5)).put((byte) 0).putShort((short) length)
                .putInt(0).put((byte) 64).put((byte) 17).putShort((short) 0)
                .put(new byte[] {10, 0, 0, 2, 10, 0, 0, 53})
                .putShort((short) sourcePort).putShort((short) port).putShort((short) (8 + dns.size())).putShort((short) 0)
                .put(dns.toByteArray()).array();
    }
}
