/*
 * Value record for a blocked domain, the list name that matched it and a long timestamp, with
 * equals, hashCode and toString over all three fields. Two records are equal only when domain,
 * list and timestamp all match.
 */
package app.mainui;

import kotlin.jvm.internal.Intrinsics;

/**
 * A blocked domain, the list that matched it and when it was blocked.
 */
public final class Blocked {

    public final String domain;

    public final String list;

    public final long timestamp;

    public Blocked(String domain, String list, long timestamp) {
        this.domain = domain;
        this.list = list;
        this.timestamp = timestamp;
    }

    /**
     * Intrinsics.areEqual treats two nulls as equal, so equality tolerates null fields; hashCode
     * below, by contrast, calls hashCode on domain and list directly and needs them non-null.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Blocked)) {
            return false;
        }
        Blocked blocked = (Blocked) other;
        if (!Intrinsics.areEqual(this.domain, blocked.domain)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.list, blocked.list)) {
            return false;
        }
        if (this.timestamp != blocked.timestamp) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // The domain hash is multiplied by 31, then the list hash is added and multiplied by 31,
        // and finally the timestamp's Long hash is added.
        int domainHash = this.domain.hashCode() * 31;
        int listHash = (this.list.hashCode() + domainHash) * 31;
        return Long.hashCode(this.timestamp) + listHash;
    }

    public final String toString() {
        StringBuilder sb2 = new StringBuilder("Blocked(domain=");
        sb2.append(this.domain);
        sb2.append(", list=");
        sb2.append(this.list);
        // The printed label for the timestamp is at.
        sb2.append(", at=");
        sb2.append(this.timestamp);
        sb2.append(")");
        return sb2.toString();
    }
}
