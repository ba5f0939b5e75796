/*
 * Record of a flagged installed app holding id, name, reason, kind and family strings. describe()
 * turns kind, reason and family into one line of user-facing text. equals and hashCode cover all
 * five fields in declaration order.
 */
package app.mainui;

import app.core.Helpers;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * An installed app that was flagged.
 */
public final class FlaggedApp {

    public final String appId;

    public final String appName;

    public final String reason;

    public final String kind;

    public final String family;

    /**
     * @param family Shown in the description when not empty.
     */
    public FlaggedApp(String appId, String name, String reason, String kind, String family) {
        this.appId = appId;
        this.appName = name;
        this.reason = reason;
        this.kind = kind;
        this.family = family;
    }

    /**
     * Checks run in a fixed order: kind stalkerware first, then reason known_bad, then kind
     * spy_traits, and anything else gets the organisation message. So a stalkerware kind wins even
     * when reason is known_bad. In the first two cases a non-empty family appends Helpers.concat
     * of an opening parenthesis, the family and a closing parenthesis, while an empty family
     * appends nothing.
     */
    public final String describe() {
        String family;
        String kind = this.kind;
        if (kind.equals("stalkerware")) {
            family = this.family;
            return "Stalkerware"
                    + ((family.length() > 0)
                            ? Helpers.concat(" (", family, ")")
                            : "");
        } else if (this.reason.equals("known_bad")) {
            family = this.family;
            return "Monitoring app sold for watching another person"
                    + ((family.length() > 0)
                            ? Helpers.concat(" (", family, ")")
                            : "");
        } else {
            if (kind.equals("spy_traits")) {
                // Every ", " in family becomes " and ", with case not ignored. Example: family "x,
                // y" gives "Installed outside an app store and x and y". Here family is not
                // checked for emptiness.
                return "Installed outside an app store and "
                        .concat(StringsKt.replace(this.family, ", ", " and ", false));
            }
            return "Not allowed by your organisation";
        }
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FlaggedApp)) {
            return false;
        }
        FlaggedApp that = (FlaggedApp) other;
        if (!Intrinsics.areEqual(this.appId, that.appId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.appName, that.appName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.reason, that.reason)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.kind, that.kind)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.family, that.family)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Uses the same 31-multiplier chaining as Issue and Blocked, across id, name, reason, kind
        // and family in that order.
        int idHash = this.appId.hashCode() * 31;
        int nameHash = (this.appName.hashCode() + idHash) * 31;
        int reasonHash = (this.reason.hashCode() + nameHash) * 31;
        int kindHash = (this.kind.hashCode() + reasonHash) * 31;
        return this.family.hashCode() + kindHash;
    }

    public final String toString() {
        StringBuilder sb2 = new StringBuilder("FlaggedApp(id=");
        sb2.append(this.appId);
        sb2.append(", name=");
        sb2.append(this.appName);
        sb2.append(", reason=");
        sb2.append(this.reason);
        sb2.append(", kind=");
        sb2.append(this.kind);
        sb2.append(", family=");
        return Helpers.append(sb2, this.family, ")");
    }
}
