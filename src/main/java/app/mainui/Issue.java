/*
 * Value record for one device issue: a key, an integer level, a severity string and a title, with
 * equality and hashing over all four. IssueComparator orders these records by level.
 */
package app.mainui;

import kotlin.jvm.internal.Intrinsics;

/**
 * A single issue found on the device.
 */
public final class Issue {

    public final String key;

    public final int level;

    public final String severity;

    public final String title;

    /**
     * The parameter order differs from the field order: level comes first, and the second
     * argument, alertId, is stored in key.
     */
    public Issue(int level, String alertId, String severity, String title) {
        this.key = alertId;
        this.level = level;
        this.severity = severity;
        this.title = title;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Issue)) {
            return false;
        }
        Issue issue = (Issue) other;
        if (!Intrinsics.areEqual(this.key, issue.key)) {
            return false;
        }
        if (this.level != issue.level) {
            return false;
        }
        if (!Intrinsics.areEqual(this.severity, issue.severity)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.title, issue.title)) {
            return false;
        }
        return true;
    }

    /**
     * The key hash is multiplied by 31, then level is added and multiplied by 31, then severity is
     * added and multiplied by 31, and the title hash is added last. Key, severity and title must
     * be non-null here.
     */
    public final int hashCode() {
        int keyHash = this.key.hashCode() * 31;
        int levelHash = (Integer.hashCode(this.level) + keyHash) * 31;
        int severityHash = (this.severity.hashCode() + levelHash) * 31;
        return this.title.hashCode() + severityHash;
    }

    public final String toString() {
        StringBuilder sb2 = new StringBuilder("Issue(key=");
        sb2.append(this.key);
        sb2.append(", level=");
        sb2.append(this.level);
        sb2.append(", severity=");
        sb2.append(this.severity);
        sb2.append(", title=");
        sb2.append(this.title);
        sb2.append(")");
        return sb2.toString();
    }
}
