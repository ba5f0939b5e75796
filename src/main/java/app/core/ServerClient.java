/*
 * Talks to a management server over HTTP. The static signedHeaders builds HMAC-SHA256
 * authentication headers. request performs one exchange and returns the raw status and body. post
 * wraps request: any status outside 2xx becomes a NetworkException, and a 2xx body becomes a
 * JSONObject. postReport chains these and signs the same path it posts to, so the signature covers
 * the exact method, path, timestamp and bytes that are sent. The only state is the base URL, which
 * request joins directly to the path, so the URL should have no trailing slash and paths should
 * start with '/'.
 */
package app.core;

import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.mainui.NetworkException;

import org.json.JSONException;
import org.json.JSONObject;

/** HTTP client of the management server at the given base URL. */
public final class ServerClient {
    public final String server;

    public ServerClient(String server) {
        this.server = server;
    }

    /**
     * Signed headers of a request: the device id, the timestamp (seconds) and the hex HMAC-SHA256,
     * keyed with the secret, of method, path and ts (each followed by a newline) and then the body.
     */
    public static Map<String, String> signedHeaders(String id, String secret, String method, String path, byte[] body, long ts)
            throws InvalidKeyException, NoSuchAlgorithmException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // The MAC input is method, path and ts, each followed by a newline, then the raw body
        // bytes passed to doFinal; for ts 42, a POST to /x starts with "POST\n/x\n42\n". Any
        // change to this layout breaks the server's check.
        mac.update((method + "\n" + path + "\n" + ts + "\n").getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(body)) {
            // Formatter treats a negative byte as unsigned, so -1 becomes "ff"; each of the 32 MAC
            // bytes gives two digits, 64 characters in all.
            hex.append(String.format("%02x", b));
        }
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("X-Device-Id", id);
        headers.put("X-Timestamp", String.valueOf(ts));
        headers.put("X-Signature", hex.toString());
        return headers;
    }

    /** Sends one request; gives (status, body). A null body sends none. */
    public Pair<Integer, byte[]> request(String method, String path, byte[] body, Map<String, String> headers)
            throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(server + path).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                // Headers must be set before getOutputStream, because writing the body starts the
                // request.
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = conn.getResponseCode();
            // From status 400 up, the body is on the error stream, which can be null; in that case
            // the reply stays empty.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[8192];
                    // read returns -1 at end of stream, which stops the loop.
                    for (int n; (n = stream.read(buffer)) > 0; ) {
                        reply.write(buffer, 0, n);
                    }
                }
            }
            return new Pair<>(status, reply.toByteArray());
        } finally {
            conn.disconnect();
        }
    }

    /** POSTs the signed report. */
    public JSONObject postReport(String id, String secret, byte[] body, long ts)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException, JSONException {
        return post("/mobile/v1/report", body, signedHeaders(id, secret, "POST", "/mobile/v1/report", body, ts));
    }

    /**
     * POSTs JSON and gives the reply's JSON; an HTTP error throws NetworkException with the
     * server's message (the reply's text) and the status.
     */
    public JSONObject post(String path, byte[] body, Map<String, String> headers) throws IOException, JSONException {
        Pair<Integer, byte[]> res = request("POST", path, body, headers);
        String text = new String(res.second, StandardCharsets.UTF_8).trim();
        if (res.first < 200 || res.first >= 300) {
            // An empty error body still gives a message: status 503 with no text gives "HTTP 503".
            // A 3xx status also ends up here.
            throw new NetworkException(text.isEmpty() ? "HTTP " + res.first : text, res.first);
        }
        // A 2xx reply that is not a JSON object, including an empty one, throws JSONException.
        return new JSONObject(text);
    }
}
