/*
 * Value type that pairs a server address with a token and compares instances by both fields.
 */
package app.mainui;

import kotlin.jvm.internal.Intrinsics;

/** Server address and token of an enrollment. */
public final class Enrollment {

    public final String server;
    public final String token;

    public Enrollment(String server, String token) {
        this.server = server;
        this.token = token;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Enrollment)) return false;
        Enrollment that = (Enrollment) other;
        // Intrinsics.areEqual handles nulls, so equals also works when either field is null.
        if (!Intrinsics.areEqual(this.server, that.server)) return false;
        return Intrinsics.areEqual(this.token, that.token);
    }

    @Override
    public final int hashCode() {
        // Computes server hash times 31 plus token hash, so it needs both fields non-null. Because
        // it uses the same two fields as equals, equal objects always get equal hashes.
        return this.token.hashCode() + (this.server.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Enrollment(server=" + this.server + ", token=" + this.token + ")";
    }
}
