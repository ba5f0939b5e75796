/*
 * Turns an enrollment link into an Enrollment after checking the scheme, the host, both query
 * parameters and their formats.
 */
package app.mainui;

import android.net.Uri;

/**
 * The enrollment link, also the text of the enrollment QR code:
 * zenvilin://enroll?server=https%3A%2F%2Fmdm.example.org&token=TOKEN
 */
public final class EnrollmentCodec {
    /** The enrollment the text names, or null when it is no valid enrollment link. */
    public static Enrollment parse(String text) {
        Uri uri = Uri.parse(text.trim());
        if (!"zenvilin".equals(uri.getScheme()) || !"enroll".equals(uri.getHost())) {
            return null;
        }
        // getQueryParameter decodes percent-encoding, so the server value arrives as plain text.
        String server = uri.getQueryParameter("server");
        String token = uri.getQueryParameter("token");
        if (server == null || token == null) {
            return null;
        }
        // A bare host in the link becomes an https URL here; an invalid server or a malformed
        // token gives null.
        server = CodeValidator.normalize(server);
        if (server == null || !CodeValidator.isValid(token)) {
            return null;
        }
        return new Enrollment(server, token);
    }
}
