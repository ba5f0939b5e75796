/*
 * Runs one piece of background work chosen by mode, with inputs passed as untyped objects that
 * each branch casts to what it needs. Forwarding sends a DNS query from the tunnel to the
 * underlying network's resolvers and writes the wrapped answer to the tunnel's output stream. The
 * health branch gathers device state, preferences and the saved sideloaded list, builds the rows,
 * and hands only the view work to the UI thread. Enrollment calls Enroller and shows its result on
 * the UI thread.
 */
package app.core;

import android.text.format.DateUtils;
import android.widget.LinearLayout;
import app.mainui.ActionState;
import app.mainui.Assessment;
import app.mainui.SettingsIntentSupplier;
import com.zenvilin.mobile.MainActivity;
import com.zenvilin.mobile.R;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Background work of the app, chosen by mode: 2 forwards an allowed DNS query upstream, 3 builds
 * the health checks, 4 enrolls the device.
 */
public final class BackgroundTask implements Runnable {
    /**
     * Selects the branch in run(); only 2 and 3 are matched, and any other value enrolls.
     */
    public final int mode;
    /**
     * The type and meaning of owner, first and second depend on mode, as the comment above each
     * branch lists; a mismatch throws ClassCastException when the branch casts.
     */
    public final Object owner;
    public final Object first;
    public final Object second;

    public BackgroundTask(Object owner, Object first, Object second, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (mode) {
            case 2:
                forward();
                break;
            case 3:
                showHealth();
                break;
            default:
                enroll();
        }
    }

    // Mode 2 (service, output, DnsQuery).
    private void forward() {
        com.zenvilin.mobile.DnsVpnService service = (com.zenvilin.mobile.DnsVpnService) owner;
        java.io.OutputStream output = (java.io.OutputStream) first;
        color.DnsQuery query = (color.DnsQuery) second;
        // The underlying network's DNS servers, read again when older than a minute. This app is
        // outside its own tunnel, so its active network is the underlying one.
        long now = System.currentTimeMillis();
        // The list and its timestamp live on the service, so every forward shares the cached
        // servers; an empty list is read again on each query.
        if (service.dnsServers.isEmpty() || now - service.dnsServersReadAt > DateUtils.MINUTE_IN_MILLIS) {
            android.net.ConnectivityManager cm = service.getSystemService(android.net.ConnectivityManager.class);
            android.net.LinkProperties props = cm.getLinkProperties(cm.getActiveNetwork());
            // With no active network or no link properties the list is empty, the loop below sends
            // nothing, and the query gets no reply.
            service.dnsServers = props != null ? props.getDnsServers() : java.util.Collections.emptyList();
            service.dnsServersReadAt = now;
        }
        byte[] payload = query.payload();
        // Servers are tried in order; the first answer goes back into the tunnel.
        for (Object server : service.dnsServers) {
            try (java.net.DatagramSocket socket = new java.net.DatagramSocket()) {
                socket.connect((java.net.InetAddress) server, 53);
                // Each server gets up to five seconds, so a query can wait five seconds times the
                // number of servers before it is dropped.
                socket.setSoTimeout(5000);
                socket.send(new java.net.DatagramPacket(payload, payload.length));
                // 65507 bytes is the largest UDP payload over IPv4 (65535 minus the 20-byte IP and
                // 8-byte UDP headers), so no answer is cut short, and buildReply's total stays
                // within 65535.
                java.net.DatagramPacket answer = new java.net.DatagramPacket(new byte[65507], 65507);
                socket.receive(answer);
                // copyOf trims the buffer to the bytes actually received before they are wrapped
                // in a packet addressed back to the query's sender.
                byte[] reply = DnsPackets.buildReply(query, java.util.Arrays.copyOf(answer.getData(), answer.getLength()));
                // The worker and other forwards write to the same stream.
                synchronized (output) {
                    output.write(reply);
                }
                // If every server fails or times out, the loop ends without writing anything.
                return;
            } catch (Exception e) {
                // No answer from this server: the next one is tried.
            }
        }
    }

    // Mode 3 (activity, assessment, healthList).
    private void showHealth() {
        MainActivity activity = (MainActivity) owner;
        Assessment assessment = (Assessment) first;
        LinearLayout healthList = (LinearLayout) second;
        JSONObject posture;
        // Without the device's state every device check reads as unknown.
        try {
            posture = DeviceIntegrity.collectDeviceInfo(activity);
        } catch (Exception e) {
            posture = new JSONObject();
        }
        // A key the device could not read stays null: unknown, shown apart from on and off.
        Boolean lock = posture.has("passcode") ? posture.optBoolean("passcode") : null;
        Boolean encrypted = posture.has("encrypted") ? posture.optBoolean("encrypted") : null;
        // Unlike lock and encryption, these default to false when the key is missing, so an empty
        // posture shows USB debugging and developer options as off.
        boolean usb = posture.optBoolean("usbDebugging");
        boolean developer = posture.optBoolean("developerOptions");
        String wifi = posture.optString("wifiSecurity", null);
        String patch = posture.optString("patchLevel", "");
        Boolean patchRecent;
        // A security patch older than 90 days counts as out of date.
        try {
            Date patchDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(patch);
            // A patch 30 days old is within 90 days and reads true, and one 91 days old reads
            // false; an empty or unparsable string throws and reads as unknown.
            patchRecent = System.currentTimeMillis() - patchDate.getTime() <= 90L * DateUtils.DAY_IN_MILLIS;
        } catch (Exception e) {
            patchRecent = null;
        }
        // The server's verdict stays "unknown" until a report was assessed; a rooted device fails.
        String verdict = assessment.integrity;
        // A jailbroken flag always wins; otherwise "unknown" gives null, "ok" gives true and any
        // other verdict gives false.
        Boolean intact = posture.optBoolean("jailbroken") ? Boolean.FALSE
                : verdict.equals("unknown") ? null : Boolean.valueOf(verdict.equals("ok"));
        int sideloaded;
        // The sideloaded-app list is written at each report; before the first one it is unknown.
        try {
            // Only the number of entries is used; a missing or malformed file falls to -1.
            sideloaded = new JSONArray(FileUtils.readText(activity.store.sideloadedFile())).length();
        } catch (Exception e) {
            sideloaded = -1;
        }
        boolean on = activity.store.prefs.getBoolean("protectionOn", false);
        String pending = activity.getString(R.string.attention_pending_text);
        String unknown = "Not available on this device";
        // All nine rows are built before switching to the UI thread, and each carries the
        // SettingsIntentSupplier index of its own action, 0 to 8 in row order.
        ArrayList<ActionState> rows = new ArrayList<>();
        rows.add(new ActionState("Protection", on,
                on ? "Dangerous sites are blocked" : "Dangerous sites are not blocked",
                activity.getString(on ? R.string.turn_off : R.string.turn_on),
                new SettingsIntentSupplier(activity, 0)));
        rows.add(new ActionState("Screen lock", lock,
                lock == null ? unknown : lock ? "A PIN, pattern or password is set" : "Anyone holding the device can open it",
                "Set up", new SettingsIntentSupplier(activity, 1)));
        rows.add(new ActionState("Encryption", encrypted,
                encrypted == null ? unknown : encrypted ? "Stored data is encrypted" : "Stored data is not encrypted",
                "Settings", new SettingsIntentSupplier(activity, 2)));
        rows.add(new ActionState("System update", patchRecent,
                "Android " + posture.optString("osVersion") + ", security patch " + (patch.length() > 0 ? patch : "unknown"),
                "Check", new SettingsIntentSupplier(activity, 3)));
        // The value passed is whether the row is good, so USB debugging and developer options pass
        // the negation and show red when on.
        rows.add(new ActionState("USB debugging", !usb,
                usb ? "A connected computer can control the device" : "Off",
                "Settings", new SettingsIntentSupplier(activity, 4)));
        rows.add(new ActionState("Developer options", !developer,
                developer ? "Settings meant for app developers are on" : "Off",
                "Settings", new SettingsIntentSupplier(activity, 5)));
        rows.add(new ActionState("Device integrity", intact,
                intact == null ? pending : intact ? "The system is unmodified" : "The system may be rooted or modified",
                "Settings", new SettingsIntentSupplier(activity, 6)));
        // Only "secured" counts as good; any other reported value shows as a problem.
        rows.add(new ActionState("Wi-Fi", wifi == null ? null : Boolean.valueOf(wifi.equals("secured")),
                wifi == null ? "Not connected to Wi-Fi, or its security is unknown"
                        : wifi.equals("secured") ? "The network is secured" : "The network is open or uses weak WEP security",
                "Wi-Fi", new SettingsIntentSupplier(activity, 7)));
        // With sideloaded at 0 the row is good; at 3 it reads "3 apps were installed from outside
        // an app store" and is marked as a problem; at -1 it is pending.
        rows.add(new ActionState("Unknown sources", sideloaded < 0 ? null : Boolean.valueOf(sideloaded == 0),
                sideloaded < 0 ? pending : sideloaded == 0 ? "Every app comes from an app store"
                        : sideloaded + " apps were installed from outside an app store",
                "Settings", new SettingsIntentSupplier(activity, 8)));
        activity.runOnUiThread(() -> {
            // Clearing first lets the section be rebuilt on every call without stacking duplicate
            // rows.
            healthList.removeAllViews();
            healthList.addView(activity.createSectionHeader(R.string.health_title));
            for (int index = 0; index < rows.size(); ++index) {
                ActionState row = rows.get(index);
                // Dividers go between rows only, so nine rows get eight.
                if (index > 0) {
                    healthList.addView(activity.createDivider());
                }
                // Unknown (null) is grey with the clock icon, apart from on (green) and off.
                int icon = row.enabled == null ? R.drawable.ic_schedule
                        : row.enabled ? R.drawable.ic_check_circle : R.drawable.ic_error;
                int color = activity.getColor(row.enabled == null ? R.color.ga_grey
                        : row.enabled ? R.color.ga_green_dark : R.color.ga_high);
                healthList.addView(activity.createFindingView(icon, color, row.name, row.detail, row.hint, row.action));
            }
        });
    }

    // Mode 4 (activity, server, token).
    private void enroll() {
        MainActivity activity = (MainActivity) owner;
        // Enroller.enroll does its network request on this thread and gives null on success or the
        // reason for the failure.
        String failure = Enroller.enroll(activity, (String) first, (String) second);
        activity.runOnUiThread(new app.mainui.EnrollResultRunnable(activity, failure));
    }
}
