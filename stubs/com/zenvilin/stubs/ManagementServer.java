package com.zenvilin.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the organisation's management server, which the app enrolls with and reports to.
 * HTTP on loopback at a port it picks (url()):
 * POST /mobile/v1/enroll {"token"}: checks the enrollment token it was started with, gives
 * {"deviceId", "secret"}; GET /mobile/v1/blocklist: the blocklist, 304 for a matching If-None-Match;
 * POST /mobile/v1/report: stores the report and answers {"assessment", "reportEvery"}, the
 * assessment computed from the report by the plain rules in assess(). Both signed requests need
 * X-Device-Id, X-Timestamp (within 5 minutes) and X-Signature (hex HMAC-SHA256 with the device's
 * secret of method, path and timestamp, each followed by a newline, then the body), else 403
 * "unknown device" or 401. Errors are answered with their reason as plain text.
 */
public final class ManagementServer {
    public final String token;
    /** deviceId to secret; clearing it makes the devices unknown. */
    public final Map<String, String> devices = new ConcurrentHashMap<>();
    /** Served as is; its "etag" field is the ETag. */
    public volatile JSONObject blocklist;
    /** App ids known as stalkerware, to their family. */
    public final Map<String, String> knownBad = new HashMap<>();
    public volatile long reportEvery = 3600;
    /** Non-zero: reports are refused with this status. */
    public volatile int refuseReports;
    public final List<JSONObject> reports = new ArrayList<>();
    private final HttpServer http;

    public ManagementServer(String token, JSONObject blocklist) throws IOException {
        this.token = token;
        this.blocklist = blocklist;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/mobile/v1/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.equals("/mobile/v1/enroll")) {
                if (!token.equals(new JSONObject(new String(body, StandardCharsets.UTF_8)).optString("token"))) {
                    send(ex, 403, "invalid enrollment token");
                    return;
                }
                String id = "dev-" + hex(random(8)), secret = hex(random(32));
                devices.put(id, secret);
                send(ex, 200, new JSONObject().put("deviceId", id).put("secret", secret).toString());
                return;
            }
            String id = ex.getRequestHeaders().getFirst("X-Device-Id");
            String secret = id == null ? null : devices.get(id);
            if (secret == null) {
                send(ex, 403, "unknown device");
                return;
            }
            long ts = Long.parseLong(ex.getRequestHeaders().getFirst("X-Timestamp"));
            if (Math.abs(System.currentTimeMillis() / 1000 - ts) > 300
                    || !MessageDigest.isEqual(sign(secret, ex.getRequestMethod(), path, ts, body),
                            ex.getRequestHeaders().getFirst("X-Signature").getBytes(StandardCharsets.UTF_8))) {
                send(ex, 401, "bad signature");
            } else if (path.equals("/mobile/v1/blocklist")) {
                String etag = blocklist.optString("etag");
                ex.getResponseHeaders().set("ETag", etag);
                if (etag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
                    ex.sendResponseHeaders(304, -1);
                    ex.close();
                } else {
                    send(ex, 200, blocklist.toString());
                }
            } else if (path.equals("/mobile/v1/report") && refuseReports != 0) {
                send(ex, refuseReports, "refused");
            } else if (path.equals("/mobile/v1/report")) {
                JSONObject report = new JSONObject(new String(body, StandardCharsets.UTF_8));
                synchronized (reports) {
                    reports.add(report);
                }
                send(ex, 200, new JSONObject().put("assessment", assess(report)).put("reportEvery", reportEvery).toString());
            } else {
                send(ex, 404, "not found");
            }
        } catch (Exception e) {
            send(ex, 400, "bad request: " + e);
        }
    }

    /** One issue per problem of the posture and per known-bad app; risk and label from the highest level. */
    private JSONObject assess(JSONObject report) throws Exception {
        JSONObject p = report.optJSONObject("posture");
        p = p != null ? p : new JSONObject();
        JSONArray issues = new JSONArray(), flagged = new JSONArray();
        issue(issues, p.optBoolean("jailbroken"), "rooted", 10, "The system may be rooted or modified");
        issue(issues, p.has("passcode") && !p.optBoolean("passcode"), "no_screen_lock", 9, "No screen lock");
        issue(issues, p.has("encrypted") && !p.optBoolean("encrypted"), "not_encrypted", 7, "Storage is not encrypted");
        issue(issues, p.optBoolean("usbDebugging"), "usb_debugging", 6, "USB debugging is on");
        issue(issues, p.optInt("userCaCount") > 0, "user_ca", 5, "User-installed CA certificates");
        issue(issues, "open".equals(p.optString("wifiSecurity")) || "wep".equals(p.optString("wifiSecurity")),
                "insecure_wifi", 5, "Insecure Wi-Fi");
        issue(issues, p.optBoolean("developerOptions"), "developer_options", 3, "Developer options are on");
        JSONArray apps = report.optJSONArray("apps");
        for (int i = 0; apps != null && i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            String family = knownBad.get(app.optString("id"));
            if (family == null) continue;
            flagged.put(new JSONObject().put("id", app.optString("id")).put("name", app.optString("name"))
                    .put("reason", "known_bad").put("kind", "stalkerware").put("family", family));
            issue(issues, true, "app_" + app.optString("id"), 10, "Stalkerware: " + app.optString("name"));
        }
        int top = 0;
        for (int i = 0; i < issues.length(); i++) top = Math.max(top, issues.getJSONObject(i).getInt("level"));
        return new JSONObject().put("risk", top * 10).put("riskLabel", label(top)).put("issues", issues).put("flaggedApps", flagged)
                .put("integrity", p.optBoolean("jailbroken") ? "failed" : report.has("attestation") ? "ok" : "unknown");
    }

    private static void issue(JSONArray issues, boolean found, String id, int level, String title) throws Exception {
        if (found) issues.put(new JSONObject().put("alertId", id).put("level", level).put("severity", label(level)).put("title", title));
    }

    private static String label(int level) {
        return level >= 10 ? "Critical" : level >= 8 ? "High" : level >= 5 ? "Medium" : level > 0 ? "Low" : "Healthy";
    }

    private static byte[] sign(String secret, String method, String path, long ts, byte[] body) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        mac.update((method + "\n" + path + "\n" + ts + "\n").getBytes(StandardCharsets.UTF_8));
        return hex(mac.doFinal(body)).getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] random(int n) {
        byte[] b = new byte[n];
        new SecureRandom().nextBytes(b);
        return b;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
