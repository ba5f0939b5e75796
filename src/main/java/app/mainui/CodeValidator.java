/*
 * Validates enrollment input. normalize turns a server text into an http or https URL, or null,
 * and isValid checks a token against regex.
 */
package app.mainui;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Pattern;

/** Checks the server address and the enrollment token a user or a code gives. */
public final class CodeValidator {
    /** An enrollment token: 8 to 200 letters, digits, '.', '_' or '-'. */
    public static final Pattern regex = Pattern.compile("[A-Za-z0-9._-]{8,200}");

    /**
     * The server as an http(s) URL without trailing slashes, or null when it is none; a bare host
     * gets https://.
     */
    public static String normalize(String server) {
        String text = server.trim();
        if (!text.contains("://")) {
            text = "https://" + text;
        }
        try {
            URI uri = new URI(text);
            // getHost is null when the text names no host, for example a text that is only a
            // scheme.
            if (uri.getHost() == null || !("https".equals(uri.getScheme()) || "http".equals(uri.getScheme()))) {
                return null;
            }
        } catch (URISyntaxException e) {
            return null;
        }
        // Strips every trailing slash, so ServerClient can append a path starting with '/' without
        // doubling the slash.
        while (text.endsWith("/")) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    public static boolean isValid(String token) {
        // matches requires the whole token to fit the pattern, so 7 characters or any space fails.
        return regex.matcher(token).matches();
    }
}
