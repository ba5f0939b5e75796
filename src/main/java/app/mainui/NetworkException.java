package app.mainui;

import java.io.IOException;

/**
 * An I/O failure that carries a code.
 */
public final class NetworkException extends IOException {

    /**
     * Callers can read this without parsing the message.
     */
    public final int code;

    /**
     * @param message A message explaining the failure.
     * @param code The code carried with the failure.
     */
    public NetworkException(String message, int code) {
        super(message);
        this.code = code;
    }
}
