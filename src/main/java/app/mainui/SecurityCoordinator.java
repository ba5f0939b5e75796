/*
 * Keeps the device in step with the server. reportDevice reads the enrollment from AppStore,
 * refreshes the blocklist through syncBlocklist, then sends posture, installed apps and blocked
 * events. It applies the reply by saving the assessment, raising notifications through
 * notifyFindings and showNotification, and rescheduling when the interval changes. Event and
 * threat stores are cached per absolute file path in static maps, so each file has one shared
 * store.
 */
package app.mainui;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Pair;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.zenvilin.mobile.DnsVpnService;
import com.zenvilin.mobile.MainActivity;
import com.zenvilin.mobile.R;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.core.AssessmentParser;
import app.core.AppStore;
import app.core.AttestationProvider;
import app.core.ServerClient;
import app.core.BlockListLoader;
import app.core.DeviceIntegrity;
import app.core.FileUtils;
import app.core.InstalledAppsCollector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Syncs the blocklist, reports the device to the server and posts security notifications. */
public final class SecurityCoordinator {

    /**
     * These are two separate instances: MainActionRunnable reports through defaultInstance, and
     * reportDevice passes findings to instance. Because the methods lock on their own object,
     * calls on different instances are not serialized against each other.
     */
    public static final SecurityCoordinator instance = new SecurityCoordinator();
    public static final SecurityCoordinator defaultInstance = new SecurityCoordinator();

    /** Downloads the blocklist unless the server reports it unchanged, and installs it. */
    public static void syncBlocklist(
            AppStore state, ServerClient client, String id, String token)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException, JSONException {
        // The first element of the saved pair is the ETag, sent back as If-None-Match so the
        // server can answer 304; a null or empty ETag adds no header.
        Pair saved = BlockListLoader.load(state.blocklistFile());
        String etag = (String) saved.first;
        // Seconds since the epoch, used for signing; the signed body is empty because this GET
        // sends none.
        long ts = System.currentTimeMillis() / 1000;
        
        Map<String, String> headers = new LinkedHashMap<>(
            ServerClient.signedHeaders(id, token, "GET", "/mobile/v1/blocklist", new byte[0], ts));
        if (etag != null && etag.length() != 0) {
            headers.put("If-None-Match", etag);
        }
        
        Pair res = client.request("GET", "/mobile/v1/blocklist", null, headers);
        int status = ((Number) res.first).intValue();
        byte[] body = (byte[]) res.second;
        
        JSONObject json = null;
        // 304 means unchanged: the body is not parsed and the method returns with the current list
        // left in place. An error status throws NetworkException with the server's message; any
        // other status must carry a JSON body, or JSONException is thrown.
        if (status >= 400) throw new NetworkException(new String(body, StandardCharsets.UTF_8), status);
        if (status != 304) {
            json = new JSONObject(new String(body, StandardCharsets.UTF_8));
        }
        
        if (json == null) return;
        
        File file = state.blocklistFile();
        // The JSON is written to a sibling .tmp file and renamed over the real one. If that rename
        // fails, the target is deleted and the rename is attempted once more.
        File tmpFile = new File(file.getPath() + ".tmp");
        String jsonString = json.toString();
        FileUtils.writeText(tmpFile, jsonString);
        if (!tmpFile.renameTo(file)) {
            file.delete();
            tmpFile.renameTo(file);
        }
        
        // The list is reloaded from disk rather than taken from the parsed JSON, so the VPN
        // service gets whatever BlockListLoader builds from the file just written.
        Pair res2 = BlockListLoader.load(state.blocklistFile());
        DomainFilter list = (DomainFilter) res2.second;
        DnsVpnService.blockList = list;
    }

    /** Notifies once about each new risky app or serious issue in the assessment. */
    public synchronized void notifyFindings(Context ctx, Assessment result) {
        android.content.SharedPreferences p = ctx.getSharedPreferences("zenvilin-notified", 0);
        Set emptySet = Collections.emptySet();
        Set<String> ids = p.getStringSet("findings", emptySet);
        if (ids == null) ids = emptySet;
        
        // Collects every key still present in this assessment. It replaces the stored set at the
        // end, so a finding that disappears and later comes back is notified again.
        java.util.HashSet<String> current = new java.util.HashSet<String>();
        
        for (FlaggedApp app : (List<FlaggedApp>) result.flaggedApps) {
            String key = "app:" + app.appId;
            current.add(key);
            if (ids.contains(key)) continue;
            // Masking with 0xFFF keeps the low 12 bits, 0 to 4095 even for negative hashes, so IDs
            // fall between 2000 and 6095. For example, a hash of 4097 gives 1 and ID 2001. A key
            // always maps to the same ID, so reposting replaces the notification.
            int nid = 2000 + (key.hashCode() & 0xFFF);
            String label = app.appName;
            if (label.length() == 0) label = app.appId;
            showNotification(ctx, "security", nid, "Risky app found: " + label, app.describe() + ". Open ShieldMate to remove it.", "threats");
        }
        
        for (Issue issue : (List<Issue>) result.issues) {
            // Only issues of level 9 or more are used, and keys starting with app_ are skipped;
            // skipped issues never enter the remembered set.
            if (issue.level < 9) continue;
            if (issue.key.startsWith("app_")) continue;
            String key = "issue:" + issue.key;
            current.add(key);
            if (ids.contains(key)) continue;
            int nid = 3000 + (key.hashCode() & 0xFFF);
            showNotification(ctx, "security", nid, "Security problem: " + issue.title, issue.severity, "health");
        }
        
        p.edit().putStringSet("findings", current).apply();
    }

    /** Returns the shared store for the given file, creating it on first use. */
    public synchronized BlockedDomainStore getEventLog(File file) {
        // The cache is a static map keyed by absolute path, so two File objects naming the same
        // file share one store. The lock stops two concurrent first calls on this instance from
        // creating two stores.
        HashMap instances = BlockedDomainStore.INSTANCES;
        String absolutePath = file.getAbsolutePath();
        Object store = instances.get(absolutePath);
        if (store == null) {
            store = new BlockedDomainStore(file);
            instances.put(absolutePath, store);
        }
        return (BlockedDomainStore) store;
    }

    /** Returns the shared store for the given file, creating it on first use. */
    public synchronized BlockedListStore getThreatLog(File file) {
        HashMap instances = BlockedListStore.INSTANCES;
        String absolutePath = file.getAbsolutePath();
        Object store = instances.get(absolutePath);
        if (store == null) {
            store = new BlockedListStore(file);
            instances.put(absolutePath, store);
        }
        return (BlockedListStore) store;
    }

    /** Sends the device report and applies the server's reply. */
    public synchronized SyncResult reportDevice(Context ctx) {
        try {
            AppStore state = new AppStore(ctx);
            String server = state.prefs.getString("server", null);
            String id = state.prefs.getString("deviceId", null);
            String token = state.secret();
            // If the server, the device id or the secret is missing, the device counts as not
            // enrolled and nothing is sent.
            if (server == null || id == null || token == null) {
                return SyncResult.NOT_ENROLLED;
            }

            ServerClient client = new ServerClient(server);
            // A blocklist failure skips the whole report: its NetworkException or IOException
            // reaches the catch blocks below, and a JSONException escapes through sneakyThrow.
            try {
                // Refresh the blocklist first.
                syncBlocklist(state, client, id, token);
                
                BlockedDomainStore eventLog = BlockedDomainStore.COORDINATOR.getEventLog(
                        new File(state.context.getFilesDir(), "blocked-events.json"));
                // This same array goes to acknowledge, and only after the server accepted the
                // report.
                JSONArray events = eventLog.toJsonWithDetails();
                // This single timestamp, in seconds, signs the report, goes into the attestation
                // and is stored as the last report time, even when the retry sends a later one.
                long ts = System.currentTimeMillis() / 1000;
                JSONArray apps = InstalledAppsCollector.buildInstalledAppsJson(ctx, state.appHashesFile());
                JSONObject report =
                        new JSONObject()
                                .put("appVersion", "0.2.0")
                                .put("posture", DeviceIntegrity.collectDeviceInfo(ctx))
                                .put("apps", apps)
                                .put("events", events);
                
                // Apps marked sideloaded are copied, as id and name only, into their own file; if
                // writing that file fails, the error is ignored and the report still goes out.
                JSONArray sideloaded = new JSONArray();
                int len = apps.length();
                for (int i = 0; i < len; i++) {
                    JSONObject obj = apps.getJSONObject(i);
                    if (!obj.optBoolean("sideloaded")) obj = null;
                    if (obj == null) continue;
                    
                    sideloaded.put(
                            new JSONObject()
                                    .put("id", obj.getString("id"))
                                    .put("name", obj.getString("name")));
                }
                
                try {
                    FileUtils.writeText(state.sideloadedFile(), sideloaded.toString());
                } catch (Exception ignored) {}
                
                JSONObject attestation = AttestationProvider.attest(id, ts);
                if (attestation != null) {
                    report.put("attestation", attestation);
                }
                
                JSONObject response;
                try {
                    String reportStr = report.toString();
                    byte[] body = reportStr.getBytes(StandardCharsets.UTF_8);
                    response = client.postReport(id, token, body, ts);
                } catch (IOException e) {
                    // A refusal is final; otherwise retry once with a fresh attestation.
                    if (e instanceof NetworkException) throw e;
                    // Waits 1.5 seconds, then signs again with a fresh timestamp and attestation.
                    // A second failure is not caught here and goes to the outer catch blocks.
                    Thread.sleep(1500L);
                    long retryTs = System.currentTimeMillis() / 1000;
                    report.remove("attestation");
                    JSONObject retryAttestation = AttestationProvider.attest(id, retryTs);
                    if (retryAttestation != null) {
                        report.put("attestation", retryAttestation);
                    }
                    String reportStr = report.toString();
                    byte[] body = reportStr.getBytes(StandardCharsets.UTF_8);
                    response = client.postReport(id, token, body, retryTs);
                }
                
                eventLog.acknowledge(events);
                state.setLastReport(ts);
                state.setLastResult("ok");
                
                // The assessment is written to assessment.json. If saving fails, the error is
                // ignored and notifications are still raised.
                JSONObject assessment = response.optJSONObject("assessment");
                if (assessment != null) {
                    try {
                        File assessmentFile = new File(state.context.getFilesDir(), "assessment.json");
                        FileUtils.writeText(assessmentFile, assessment.toString());
                    } catch (Exception ignored) {}
                    instance.notifyFindings(ctx, AssessmentParser.parse(assessment));
                }
                
                // Falls back to the stored value, or 3600 if none is stored. For example, with
                // 3600 stored and a reply of 900, 900 is saved and reports are rescheduled; an
                // equal or missing value changes nothing.
                long every = response.optLong("reportEvery",
                    state.prefs.getLong("reportEvery", 3600L));
                if (every != state.prefs.getLong("reportEvery", 3600L)) {
                    state.prefs.edit().putLong("reportEvery", every).apply();
                    ReportScheduler.schedule(ctx, false);
                }
                return SyncResult.OK;
            } catch (NetworkException e) {
                // NetworkException is a subclass of IOException, so this catch has to stay before
                // the IOException one.
                state.setLastResult("refused: " + e.getMessage());
                if (e.code == 403) {
                    String msg = e.getMessage();
                    String check = msg != null ? msg : "";
                    // A 403 whose message starts with unknown device is treated as removal: the
                    // local enrollment is forgotten and REMOVED is returned.
                    if (check.startsWith("unknown device")) {
                        state.forgetEnrollment();
                        return SyncResult.REMOVED;
                    }
                }
                // Status 500 to 599 and 429 return RETRY. Every other refusal, such as 400 or a
                // 403 with another message, returns OK and is recorded only in the last result
                // text.
                return (500 <= e.code && e.code < 600) || e.code == 429
                        ? SyncResult.RETRY
                        : SyncResult.OK;
                        
            }
            catch (IOException w) {
                // Any other I/O failure, such as a lost connection, is recorded and returns RETRY.
                state.setLastResult("no connection: " + w.getMessage());
                return SyncResult.RETRY;
            }
        } catch (Throwable thrown) {
            // Everything else, including JSONException, InterruptedException from the retry pause
            // and runtime errors, is rethrown unchanged without being declared.
            throw sneakyThrow(thrown);
        }
    }

    public static void showNotification(Context context, String channelId, int id, String title, String text, String tab) {
        // On API 33 and later, nothing is posted unless POST_NOTIFICATIONS is granted, and the
        // method returns silently.
        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") != 0) {
            return;
        }
        
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setSmallIcon(R.drawable.ic_notify);
        builder.setColor(context.getColor(R.color.ga_navy));
        builder.setContentTitle(title);
        builder.setContentText(text);
        
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(text);
        builder.setStyle(style);
        
        Intent intent = new Intent(context, MainActivity.class)
            .putExtra("tab", tab)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The notification ID is also the request code, so each notification keeps its own
        // PendingIntent with its own tab extra.
        PendingIntent pending = PendingIntent.getActivity(context, id, intent, 201326592);
        builder.setContentIntent(pending);
        builder.setAutoCancel(true);
        
        builder.setPriority(channelId.equals("security") ? 1 : 0);
        
        Notification notification = builder.build();
        
        try {
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            // A SecurityException from notify is swallowed, so the notification is dropped without
            // any error.
            manager.notify(id, notification);
        } catch (SecurityException ignored) {}
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as it is. The
        // RuntimeException return type only exists so that callers can write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
