/*
 * Packs one of several unrelated jobs into a Runnable: kind picks the branch in run, and target
 * and arg are cast to whatever that branch needs, so a wrong pairing fails with ClassCastException
 * at run time. The branches cover button layout updates, listener fan-out, typeface delivery,
 * serial-queue steps, work cancellation and stopping, and the DNS filtering loop of the VPN
 * service. That loop reads IPv4 packets from the tunnel descriptor and parses single-question DNS
 * queries. It answers blocked names with NXDOMAIN after logging and notifying, and hands allowed
 * ones to the service executor.
 */
package app.vpn;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.LinearLayout;

import app.core.AppStore;

import com.google.android.material.button.MaterialButton;
import com.zenvilin.mobile.DnsVpnService;

import exec.SerialQueue;

import app.core.DnsPackets;
import app.core.FileUtils;
import app.mainui.Blocked;
import app.mainui.BlockedDomainStore;
import app.mainui.BlockedListStore;
import app.mainui.DomainFilter;
import app.mainui.SecurityCoordinator;

import color.ColorMath;
import color.DnsQuery;

import tuples.BlockedEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;

import androidx.work.WorkManager;

// Runnable whose work is chosen by kind.
public final class DispatchTask implements Runnable {
    /**
     * Selects the branch of run: 0 to 7 have their own cases, and any other value falls to the
     * default, which stops work through a TokenScheduler.
     */
    public final int kind;
    /**
     * Object the branch acts on, such as a button, listener list, serial queue, WorkManager or the
     * VPN service; its type must match kind.
     */
    public final Object target;
    /**
     * Second operand of the branch, for example the Runnable to run, the UUID to cancel or the
     * tunnel descriptor.
     */
    public final Object arg;

    public DispatchTask(Object target, int kind, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    /**
     * Copies the registry's listeners while holding its lock and calls onExecuted with false on
     * each only after releasing it. Listeners can therefore register or unregister during the
     * callbacks without changing the list being walked, and the lock is not held across their
     * code.
     */
    private final void dispatchToListeners() {
        work.ListenerRegistry owner = (work.ListenerRegistry) this.target;
        String event = (String) this.arg;
        ArrayList list;
        synchronized (owner.lock) {
            list = new ArrayList(owner.listeners);
        }
        int size = list.size();
        int index = 0;
        while (index < size) {
            Object listener = list.get(index);
            index++;
            ((androidx.work.impl.ExecutionListener) listener).onExecuted(event, false);
        }
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // The params in the button's tag are applied once and then cleared, so a later run
                // with no new params only requests a layout.
                MaterialButton button = (MaterialButton) target;
                Runnable action = (Runnable) arg;
                int[] styleables = com.google.android.material.R.styleable.MaterialButton;
                // The action runs before the stored params are read, so params it puts in the tag
                // are applied in this same pass.
                action.run();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getTag();
                if (params != null) {
                    button.setLayoutParams(params);
                    button.setTag(null);
                }
                button.requestLayout();
                return;
            }
            case 1: {
                Iterable listeners = (List) target;
                Iterator it = listeners.iterator();
                // Each listener in turn receives the tracker's currentState as read at its call.
                tracking.StateTracker state = (tracking.StateTracker) arg;
                while (it.hasNext()) {
                    ((androidx.work.impl.constraints.ConstraintListener) it.next()).onConstraintChanged(state.currentState);
                }
                return;
            }
            case 2:
                ((ColorMath) target).onTypeface((Typeface) arg);
                return;
            case 3: {
                Runnable action = (Runnable) arg;
                SerialQueue lock = (SerialQueue) target;
                // scheduleNext sits in finally so the queue moves on to its next task even when
                // the action throws; the exception still propagates.
                try {
                    action.run();
                    return;
                } finally {
                    lock.scheduleNext();
                }
            }
            case 4: {
                WorkManager target = (WorkManager) this.target;
                String id = ((UUID) arg).toString();
                // The UUID is converted to its string form because cancelById takes the id as
                // text.
                workutils.WorkCancel.cancelById(target, id);
                return;
            }
            case 5: {
                SerialQueue lock = (SerialQueue) target;
                Runnable action = (Runnable) arg;
                // getClass() is called only for its side effect: a null queue throws
                // NullPointerException here, before the action runs.
                lock.getClass();
                try {
                    action.run();
                    return;
                } finally {
                    lock.scheduleNext();
                }
            }
            case 6: {
                DnsVpnService service = (DnsVpnService) target;
                ParcelFileDescriptor fd = (ParcelFileDescriptor) arg;
                DomainFilter filter = DnsVpnService.blockList;
                // Both streams wrap the same descriptor: reads deliver outgoing packets from the
                // tunnel and writes inject reply packets.
                FileInputStream input = new FileInputStream(fd.getFileDescriptor());
                FileOutputStream output = new FileOutputStream(fd.getFileDescriptor());
                // Each read fills this 32767-byte buffer with one packet; a longer packet arrives
                // cut short and then fails the total-length check below.
                byte[] buffer = new byte[32767];
                // running is checked before each read, so clearing it stops the loop once the
                // current packet is handled or a blocked read returns.
                while (service.running) {
                    int read;
                    try {
                        read = input.read(buffer);
                    } catch (Exception e) {
                        // A read failure always ends the loop; it is logged only while running is
                        // still set, so a failure during shutdown stays quiet.
                        if (service.running) Log.w("ZenviLinDns", "read: " + e);
                        return;
                    }
                    if (read <= 0) continue;
                    DnsQuery parsed;
                    // Parse the question inline: IPv4, UDP to port 53, a single
                    // question; parsed stays null on anything else.
                    reject:
                    {
                        // 40 bytes is the smallest possible query: a 20-byte IPv4 header, the
                        // 8-byte UDP header and the 12-byte DNS header.
                        if (read < 28 + 12) { parsed = null; break reject; }
                        byte[] packet = read == buffer.length ? buffer : Arrays.copyOf(buffer, read);
                        parsed = null;
                        if (((packet[0] >> 4) & 0xF) != 4) break reject;
                        // IHL counts 32-bit words, so a first byte of 0x45 gives 5 * 4 = 20 header
                        // bytes; anything under 20 is malformed.
                        int ihl = (packet[0] & 0xF) * 4;
                        if (ihl < 20 || read < ihl + 8 + 12) break reject;
                        // IP protocol 17 is UDP.
                        if ((packet[9] & 0xFF) != 17) break reject;
                        // The IPv4 total length; a value beyond the bytes read marks a truncated
                        // packet, and bytes past it are not treated as part of the query.
                        int ipLength = DnsPackets.readUInt16(2, packet);
                        if (ipLength > read || ipLength < ihl + 8 + 12) break reject;
                        // The destination port sits at offset 2 of the UDP header.
                        if (DnsPackets.readUInt16(ihl + 2, packet) != 53) break reject;
                        if ((DnsPackets.readUInt16(ihl + 10, packet) & 0x8000) != 0) break reject; // QR set
                        if (DnsPackets.readUInt16(ihl + 12, packet) != 1) break reject; // qdcount != 1
                        // The question section starts after the UDP header and the 12-byte DNS
                        // header, at 20 + 8 + 12 = 40 for a 20-byte IP header.
                        int pos = ihl + 8 + 12;
                        ArrayList labels = new ArrayList();
                        while (true) {
                            if (pos >= ipLength) break reject; // no 00 terminator
                            int labelLen = packet[pos] & 0xFF;
                            if (labelLen == 0) break;
                            // Length bytes above 63 are rejected, which also rejects compression
                            // pointers because those have the top two bits set; a label running
                            // past ipLength is rejected too.
                            if (labelLen > 63 || pos + 1 + labelLen > ipLength) break reject;
                            labels.add(new String(packet, pos + 1, labelLen, java.nio.charset.StandardCharsets.UTF_8));
                            pos += 1 + labelLen;
                            // More than 127 labels is rejected, which bounds the loop for long
                            // chains of short labels.
                            if (labels.size() > 127) break reject;
                        }
                        int tailStart = pos + 1;
                        // Four bytes must follow the terminating zero for QTYPE and QCLASS; a
                        // terminator at 60 gives tailStart 61 and needs ipLength of at least 65.
                        if (tailStart + 4 > ipLength) break reject;
                        DnsPackets.readUInt16(tailStart, packet); // qtype unused
                        String name = String.join(".", labels);
                        Locale locale = Locale.ROOT;
                        String lower = name.toLowerCase(locale);
                        // The stored packet is cut to ipLength, dropping bytes the IP header does
                        // not count.
                        byte[] truncated = Arrays.copyOf(packet, ipLength);
                        parsed = new DnsQuery(0);
                        parsed.packet = truncated;
                        parsed.headerLength = ihl;
                        parsed.name = lower;
                        break reject;
                    }
                    // Anything that is not such a query is dropped without an answer.
                    if (parsed == null) continue;
                    DomainFilter domainFilter = DnsVpnService.blockList;
                    String raw = (String) parsed.name;
                    domainFilter.getClass();
                    String normalized = raw.trim();
                    String lower = normalized.toLowerCase(Locale.ROOT);
                    // Trailing dots are stripped, so "example.com." is looked up as "example.com".
                    String domain = lower.replaceAll("\\.+$", "");
                    // Walk the suffix chain, one lookup per label.
                    while (true) {
                        // Lookups go from the full name to ever shorter suffixes: for
                        // "ads.example.com" the set is checked for "ads.example.com",
                        // "example.com", then "com". The first hit becomes domain; a miss on the
                        // last label, or an empty name, leaves domain null.
                        if (domain.length() > 0) {
                            if (domainFilter.blocked.contains(domain)) break;
                            int dot = domain.indexOf(46, 0);
                            if (dot >= 0) {
                                domain = domain.substring(dot + 1);
                                continue;
                            }
                        }
                        domain = null;
                        break;
                    }
                    if (domain != null) {
                        // Blocked: record the event, notify and answer with NXDOMAIN.
                        DomainFilter domainFilter2 = DnsVpnService.blockList;
                        domainFilter2.getClass();
                        // Membership in blocked_suffixes labels the block "organisation"; anything
                        // else is "threat".
                        String list = domainFilter2.blocked_suffixes.contains(domain) ? "organisation" : "threat";
                        // Time is kept in whole seconds, and the 60 and 3600 windows below are in
                        // seconds too.
                        long now = System.currentTimeMillis() / 1000;

                        // Event log.
                        BlockedDomainStore eventLog = service.eventLog;
                        if (eventLog == null) {
                            // A null event log throws Kotlin's uninitialized-property error naming
                            // "events", which ends the loop and the task.
                            Intrinsics.throwUninitializedPropertyAccessException("events");
                            throw null;
                        }
                        synchronized (eventLog) {
                            BlockedEntry prior = (BlockedEntry) eventLog.entries.get(domain);
                            // At most 500 distinct domains are kept. Domains already present keep
                            // counting and keep their first block time even when the map is full.
                            if (prior != null || eventLog.entries.size() < 500) {
                                Map map = eventLog.entries;
                                // A new domain starts at count 1 stamped with now; a prior count
                                // of 3 is stored as 4.
                                int count = prior != null ? prior.count.intValue() : 0;
                                map.put(domain, new BlockedEntry(count + 1, list, prior != null ? prior.timestamp.longValue() : now));
                                // The whole map is rewritten to its file on each counted block,
                                // still inside the lock; a write failure is ignored and the
                                // in-memory map keeps the update.
                                try {
                                    File file = eventLog.file;
                                    String json = eventLog.toJson().toString();
                                    FileUtils.writeText(file, json);
                                } catch (Exception unused) {
                                }
                            }
                        }
                        AppStore store = service.store;
                        if (store == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("store");
                            throw null;
                        }
                        // Running total of blocks kept in preferences; apply writes it
                        // asynchronously.
                        long total = store.prefs.getLong("blockedTotal", 0L) + 1;
                        store.prefs.edit().putLong("blockedTotal", total).apply();

                        // Threat log.
                        SecurityCoordinator coordinator = BlockedListStore.COORDINATOR;
                        AppStore store2 = service.store;
                        if (store2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("store");
                            throw null;
                        }
                        BlockedListStore log = coordinator.getThreatLog(new File(store2.context.getFilesDir(), "threat-log.json"));
                        synchronized (log) {
                            ArrayList entries = log.entries;
                            Blocked last = (Blocked) (entries.isEmpty() ? null : entries.get(0));
                            // A repeat of the newest entry within 60 seconds only refreshes its
                            // timestamp and keeps its original list label, so a burst of queries
                            // for one name yields one entry.
                            if (last != null && last.domain.equals(domain) && now - last.timestamp < 60) {
                                log.entries.set(0, new Blocked(last.domain, last.list, now));
                            } else {
                                log.entries.add(0, new Blocked(domain, list, now));
                            }
                            // The log is newest first and is trimmed from the end, so at most the
                            // 100 latest entries remain.
                            while (log.entries.size() > 100) {
                                ArrayList entries2 = log.entries;
                                entries2.remove(entries2.size() - 1);
                            }
                            try {
                                JSONArray array = new JSONArray();
                                Iterator it = log.entries.iterator();
                                while (it.hasNext()) {
                                    Object next = it.next();
                                    Blocked entry = (Blocked) next;
                                    // Each entry is saved as a three-element array of domain, list
                                    // label and timestamp in seconds.
                                    array.put(new JSONArray().put(entry.domain).put(entry.list).put(entry.timestamp));
                                }
                                File file2 = log.file;
                                String json2 = array.toString();
                                FileUtils.writeText(file2, json2);
                            } catch (Exception unused) {
                            }
                        }

                        // Notification, rate-limited per domain (once an hour) and
                        // globally (once a minute).
                        SecurityCoordinator notifier = SecurityCoordinator.instance;
                        synchronized (notifier) {
                            SharedPreferences sharedPreferences = service.getSharedPreferences("zenvilin-notified", 0);
                            // Both windows must have passed: at least 3600 seconds since this
                            // domain last notified, and 60 since any notification; a domain never
                            // notified reads 0 and passes.
                            if (now - sharedPreferences.getLong("d:".concat(domain), 0L) >= 3600 && now - sharedPreferences.getLong("lastBlocked", 0L) >= 60) {
                                // Timestamps are stored only when a notification is shown, so
                                // suppressed blocks do not push the windows forward.
                                sharedPreferences.edit().putLong("d:".concat(domain), now).putLong("lastBlocked", now).apply();
                                // Masking the hash to its low 12 bits gives 0 to 4095, so ids run
                                // from 1000 to 5095 and two domains can share an id.
                                int notifyId = (domain.hashCode() & 0xFFF) + 1000;
                                SecurityCoordinator coordinator2 = BlockedListStore.COORDINATOR;
                                String descriptor = list.equals("stalkerware") ? "Stalkerware" : list.equals("organisation") ? "Blocked by your organisation" : "Malicious site";
                                Locale locale = Locale.ROOT;
                                // The label is lowercased for the message, giving for example
                                // "(malicious site)".
                                String lowerCase = descriptor.toLowerCase(locale);
                                SecurityCoordinator.showNotification(service, "threats", notifyId, "Threat blocked", "ZenviLin blocked a connection to " + domain + " (" + lowerCase + ").", "threats");
                            }
                        }

                        // Answer locally with NXDOMAIN so nothing is forwarded upstream.
                        byte[] bytes = parsed.payload();
                        byte[] response = Arrays.copyOf(bytes, DnsPackets.messageLength(bytes));
                        // Byte 2 gets the QR bit (0x80) and keeps only the RD bit from the query,
                        // clearing opcode, AA and TC. Byte 3 becomes 0x83: recursion available
                        // with RCODE 3, NXDOMAIN.
                        response[2] = (byte) (128 | (response[2] & 1));
                        response[3] = -125;
                        // The answer, authority and additional counts are zeroed; the question
                        // count and the question stay as asked.
                        for (int index = 6; index < 12; index++) response[index] = 0;
                        // buildReply receives both the parsed query and the edited message to form
                        // the packet written back to the tunnel.
                        byte[] reply = DnsPackets.buildReply(parsed, response);
                        // Writes hold the output stream's monitor; the same stream is also handed
                        // to the background tasks for allowed queries.
                        synchronized (output) {
                            try { output.write(reply); } catch (Exception ignored) {}
                        }
                        continue;
                    }
                    try {
                        // Allowed queries go to the service executor as a kind-2 BackgroundTask
                        // with the output stream; if the executor rejects one, that query is
                        // dropped and the loop goes on.
                        service.executor.execute(new app.core.BackgroundTask(service, output, parsed, 2));
                    } catch (Exception ignored) {
                        // executor rejected
                    }
                }
                return;
            }
            case 7:
                dispatchToListeners();
                return;
            default: {
                scheduler.TokenScheduler target = (scheduler.TokenScheduler) this.target;
                String info = (String) arg;
                // The default branch passes the string arg to the launcher's stopWork.
                target.launcher.stopWork(info);
                return;
            }
        }
    }

    /**
     * Shortcut for kind 3 whose argument order is action first and queue second, unlike the main
     * constructor.
     */
    public DispatchTask(Runnable arg, SerialQueue target) {
        this.kind = 3;
        this.arg = arg;
        this.target = target;
    }
}
